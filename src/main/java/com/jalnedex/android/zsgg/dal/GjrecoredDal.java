/*
 * Two reads keyed only by user id, the favourite count and the complaint records, each answered
 * through the caller's callback.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 收藏夹统计与投诉评价记录
 */
public class GjrecoredDal extends BaseDal {
	public GjrecoredDal(Context context) {
		super(context);
	}

	/** 收藏的线路数 */
	public void getRecored(String userId, AjaxCallBack<?> callBack) {
		send("favouriteCount", callBack, "userId", userId);
	}

	/** 投诉评价记录 */
	public void getPjts(String userId, AjaxCallBack<?> callBack) {
		send("complaints", callBack, "userId", userId);
	}
}
