/*
 * Covers the favourites folder, the favourites list with its pages, open and delete actions, and
 * the complaints list, all as logged-in user 1. The @Before stores that user in UserSession and
 * clears Constants.notLoggedIn after AppTest has set it back to true. count reads the adapter size
 * of the screen's listview. Server data is changed in place during a test to make a request fail
 * or to add rows.
 */
package com.jalnedex.android.zsgg;

import static com.jalnedex.android.zsgg.RouteTest.row;
import static com.jalnedex.android.zsgg.RouteTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalnedex.android.zsgg.entity.User;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.gjsc.GjscActivity;
import com.jalnedex.android.zsgg.ui.gjsc.GjsclbActivity;
import com.jalnedex.android.zsgg.ui.pjts.PjtsListActivity;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Favourites list, favourites folder, complaints list. */
public class FavouriteTest extends AppTest {

	@Before
	public void logIn() {
		User user = new User();
		user.setUserId("1");
		new UserSession(RuntimeEnvironment.getApplication()).setUser(user);
		Constants.notLoggedIn = false;
	}

	private static int count(Activity activity) {
		return ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount();
	}

	@Test
	public void addListCountOpenAndDelete() throws Exception {
		// A tspjBtn tap on the route detail screen from RouteTest adds the favourite on the
		// server.
		click(RouteTest.detail(new Intent()), R.id.tspjBtn);
		assertEquals("收藏成功！", toast());
		GjscActivity folder = start(GjscActivity.class);
		assertEquals("1条", text(row(folder, 1), R.id.jltext));
		assertEquals("0条", text(row(folder, 0), R.id.jltext));
		((ListView) folder.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		Intent list = shadowOf(folder).getNextStartedActivityForResult().intent;
		assertEquals(GjsclbActivity.class.getName(), list.getComponent().getClassName());
		shadowOf(folder).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("countRoute", 0));
		assertEquals("0条", text(row(folder, 1), R.id.jltext));

		GjsclbActivity favourites = start(GjsclbActivity.class);
		assertEquals("202路(宿城新区客运站 ->宿迁汽车客运东站)", text(row(favourites, 0), R.id.route_name));
		assertEquals("首末班车:06:10 -20:30", text(row(favourites, 0), R.id.dongjititle));
		ListView rows = favourites.findViewById(R.id.listview);
		// The server's copy gets a different id, so the delete request names an id the server
		// lacks. The toast then reports the favourite as gone and the list keeps its row until the
		// id is restored.
		JSONObject saved = server.data.getJSONArray("favourites").getJSONObject(0);
		String id = saved.getString("id");
		saved.put("id", "gone");
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		settle();
		assertEquals("该收藏已不存在！", toast());
		assertEquals(1, count(favourites));
		saved.put("id", id);
		// The item click opens a choice dialog, and choice 1 must start ZpXlDetail with the second
		// field of the session's line status set to "2".
		rows.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		assertEquals(ZpXlDetail.class.getName(), next(favourites));
		assertEquals("2", new UserSession(favourites).getxlstatus()[1]);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		settle();
		assertEquals("删除成功！", toast());
		assertEquals(0, server.data.getJSONArray("favourites").length());
		assertEquals(0, count(favourites));
		favourites.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity1.class.getName(), next(favourites));
	}

	@Test
	public void favouritesPageAndEmptyList() throws Exception {
		// With no favourites the screen shows the no-data toast.
		start(GjsclbActivity.class);
		assertEquals("对不起,无符合要求数据！", toast());
		String[] routes = { "202", "1", "8" };
		// Twelve favourites are added for user 1, with routes cycling 202, 1, 8.
		for (int i = 0; i < 12; i++) {
			server.data.getJSONArray("favourites").put(new JSONObject().put("id", String.valueOf(i + 1)).put("userId", "1").put("routeId", routes[i % 3]));
		}
		GjsclbActivity favourites = start(GjsclbActivity.class);
		assertEquals(11, count(favourites));
		View root = favourites.getWindow().getDecorView();
		// Laying the window out 480 by 4000 brings the list's last row on screen, so the idle
		// scroll callback loads the next page and the count goes from 11 to 12.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
		favourites.onScrollStateChanged(favourites.findViewById(R.id.listview), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(12, count(favourites));
	}

	@Test
	public void complaintRecordsNewestFirstOrNone() throws Exception {
		PjtsListActivity records = start(PjtsListActivity.class);
		assertEquals("投诉评价", text(records.getWindow().getDecorView(), R.id.title));
		assertEquals("表扬：1路司机热情", text(row(records, 0), R.id.title));
		assertEquals(2, count(records));
		// An empty complaints array must give the no-data toast.
		server.data.put("complaints", new org.json.JSONArray());
		start(PjtsListActivity.class);
		assertEquals("对不起,无符合要求数据！", toast());
	}
}
