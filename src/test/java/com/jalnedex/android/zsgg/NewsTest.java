/*
 * Covers the paged news list with opening and deleted items, the news page with its agree count,
 * an anonymous reply, and the notices list with a failed request. setNews writes news_id into the
 * "news" preferences; the news page and reply screen both read that value. Paging is triggered by
 * laying the window out tall and reporting an idle scroll. Server data is edited in place to
 * remove news or empty lists.
 */
package com.jalnedex.android.zsgg;

import static com.jalnedex.android.zsgg.RouteTest.row;
import static com.jalnedex.android.zsgg.RouteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnedex.android.zsgg.ui.news.InforDetailsActivity;
import com.jalnedex.android.zsgg.ui.news.NewsActivity;
import com.jalnedex.android.zsgg.ui.news.NewsInsert;
import com.jalnedex.android.zsgg.ui.pushmessage.Announcement;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** News list, news page, news reply, notices. */
public class NewsTest extends AppTest {

	/**
	 * commit writes synchronously, so the id is stored before the next screen starts.
	 */
	private static void setNews(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("news", Context.MODE_PRIVATE).edit().putString("news_id", id).commit();
	}

	@Test
	public void newsPagesAndOpeningAnItem() throws Exception {
		NewsActivity news = start(NewsActivity.class);
		ListView list = news.findViewById(R.id.listview);
		// The first page holds 11 of the 12 news items, newest first, so row 0 is item 12.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("公交新闻12", text(row(news, 0), R.id.title));
		View root = news.getWindow().getDecorView();
		// A 4000-high layout brings the last row on screen, so the idle scroll loads the last item
		// and row 11 shows item 1.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
		news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("公交新闻1", text(row(news, 11), R.id.title));

		list.performItemClick(null, 0, 0);
		settle();
		// Opening row 0 must pass item 12's details URL and store 12 as the current news id.
		Intent page = shadowOf(news).getNextStartedActivity();
		assertEquals(server.url() + "android/newsinfo/details?news_id=12", page.getStringExtra("url"));
		assertEquals("12", news.getSharedPreferences("news", Context.MODE_PRIVATE).getString("news_id", ""));
		// The server keeps news in id order, with index 4 holding item 5 below, so removing index
		// 0 deletes item 1, which row 11 shows.
		server.data.getJSONArray("news").remove(0);
		list.performItemClick(null, 11, 11);
		settle();
		assertEquals("该新闻已被删除！", toast());
	}

	@Test
	public void noNewsShowsTheServersMessage() throws Exception {
		server.data.put("news", new JSONArray());
		start(NewsActivity.class);
		assertEquals("没有更多新闻！", toast());
	}

	@Test
	public void newsPageShowsAndAddsTheAgreeCount() throws Exception {
		// Item 5 starts with 5 agrees. One click must show 6, disable the button and store 6 on
		// the server.
		setNews("5");
		InforDetailsActivity page = start(InforDetailsActivity.class, new Intent().putExtra("url", server.url() + "android/newsinfo/details?news_id=5"));
		assertEquals(server.url() + "android/newsinfo/details?news_id=5", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("5", text(page.getWindow().getDecorView(), R.id.commentsBtn));
		click(page, R.id.commentsBtn);
		assertEquals("6", text(page.getWindow().getDecorView(), R.id.commentsBtn));
		assertFalse(page.findViewById(R.id.commentsBtn).isEnabled());
		assertEquals("6", server.data.getJSONArray("news").getJSONObject(4).getString("agree"));
		// An id the server has no item for hides the agree button.
		setNews("99");
		page = start(InforDetailsActivity.class, new Intent().putExtra("url", "about:blank"));
		assertEquals(View.GONE, page.findViewById(R.id.commentsBtn).getVisibility());
	}

	@Test
	public void anonymousReply() throws Exception {
		setNews("3");
		// With no user in the session the reply is signed as anonymous, and an empty reply is
		// refused with a toast.
		NewsInsert reply = start(NewsInsert.class);
		assertEquals("评论人：匿名", text(reply.getWindow().getDecorView(), R.id.name));
		click(reply, R.id.publishedBtn);
		assertEquals("内容不能为空！", toast());
		((EditText) reply.findViewById(R.id.content)).setText("准点");
		// Two typed characters leave 148 shown, which matches a 150-character limit.
		assertEquals("148字", text(reply.getWindow().getDecorView(), R.id.txt_show));
		click(reply, R.id.publishedBtn);
		assertEquals("评论成功！", toast());
		// A posted reply returns RESULT_OK and finishes. The stored comment has an empty userId
		// and newsId 3 from the preferences.
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		assertTrue(reply.isFinishing());
		assertEquals("", server.data.getJSONArray("comments").getJSONObject(0).getString("userId"));
		assertEquals("3", server.data.getJSONArray("comments").getJSONObject(0).getString("newsId"));
	}

	@Test
	public void noticesAndAFailedRequest() {
		Announcement notices = start(Announcement.class);
		assertEquals("通知公告", text(notices.getWindow().getDecorView(), R.id.title));
		assertEquals("元旦公交运营安排", text(row(notices, 0), R.id.title));
		// The server data holds two notices.
		assertEquals(2, ((ListView) notices.findViewById(R.id.listview)).getAdapter().getCount());
		click(notices, R.id.backBtn);
		assertTrue(notices.isFinishing());
		// With the server stopped, the notices request must fail with the connection toast.
		server.stop();
		start(Announcement.class);
		assertEquals("无法连接到远程服务器,请检查网络！", toast());
	}
}
