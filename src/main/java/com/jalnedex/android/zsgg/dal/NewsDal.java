/*
 * News requests keyed by news_id, a paged news list, and the notice list that Announcement loads
 * by default; every request is sent asynchronously and its reply goes to the caller's callback.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 公交新闻与通知公告
 */
public class NewsDal extends BaseDal {
	public NewsDal(Context context) {
		super(context);
	}

	/** 第 page 页（从 0 起，每页 10 条） */
	public void doQuery(String page, AjaxCallBack<?> callBack) {
		send("news", callBack, "page", page);
	}

	public void isExistsNews(String newsId, AjaxCallBack<?> callBack) {
		send("newsExists", callBack, "news_id", newsId);
	}

	/** 点赞数 */
	public void doClickQuery(String newsId, AjaxCallBack<?> callBack) {
		send("agreeCount", callBack, "news_id", newsId);
	}

	public void doAgreeNews(String newsId, AjaxCallBack<?> callBack) {
		send("agree", callBack, "news_id", newsId);
	}

	/** 评论；userId 为空表示匿名 */
	public void doQueryInsert(String userId, String content, String newsId, AjaxCallBack<?> callBack) {
		send("comment", callBack, "userId", userId, "content", content, "news_id", newsId);
	}

	public void doQueryNotice(AjaxCallBack<?> callBack) {
		send("notices", callBack);
	}
}
