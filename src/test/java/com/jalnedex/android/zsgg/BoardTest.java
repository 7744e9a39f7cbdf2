/*
 * Drives the related-routes list, the line-info screen and two station boards against the server's
 * route 202, direction 1, which the @Before stores as the session's current line. ask fetches one
 * server answer with that same route and direction, so a test can fill Constants.gpslist or hand
 * raw JSON to a screen before starting it. Rows are read through RouteTest's row, text and image
 * helpers, alert dialogs are confirmed through yes, and saved reminders are checked in FinalDb's
 * Ring table.
 */
package com.jalnedex.android.zsgg;

import static com.jalnedex.android.zsgg.RouteTest.image;
import static com.jalnedex.android.zsgg.RouteTest.row;
import static com.jalnedex.android.zsgg.RouteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnedex.android.zsgg.ui.axlc.XgxlActivity;
import com.jalnedex.android.zsgg.ui.axlc.XlcxActivity1;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.ui.zpms.ZpDetail;
import com.jalnedex.android.zsgg.ui.zpms.ZpDetails;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.db.FinalDb;
import com.jalnedex.nox.android.http.http.FinalHttp;
import com.jalnedex.nox.android.json.DataConvert;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Related routes, line info with alarm pickers, the two station boards. */
public class BoardTest extends AppTest {

	/**
	 * JUnit runs AppTest's startServer before this subclass method, so the session value set here
	 * survives the reset of the shared state.
	 */
	@Before
	public void onRoute202() {
		new UserSession(RuntimeEnvironment.getApplication()).setxlstatus("202", "1");
	}

	/**
	 * Sends route_id 202 and direction 1 to server.url() plus "android/" plus the action and
	 * returns the raw answer body as a string.
	 */
	private String ask(String action) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("route_id", "202");
		p.put("direction", "1");
		return FinalHttp.requestSync(server.url() + "android/" + action, p);
	}

	/**
	 * Ids such as title or seName sit outside the list, so text lookups start from the whole decor
	 * view.
	 */
	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Presses the positive button of the latest AlertDialog, then settles so any request it starts
	 * has answered before the next assertion.
	 */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void relatedRoutesOpenTheLineInfo() {
		// The title and first row come from the route 202 set in the @Before; clicking row 0 must
		// start XlcxActivity1, and back must finish the list.
		XgxlActivity related = start(XgxlActivity.class);
		assertEquals("202相关线路", text(root(related), R.id.title));
		assertEquals("202路(宿城新区客运站 -> 宿迁汽车客运东站)", text(row(related, 0), R.id.txtzhanName));
		((ListView) related.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		assertEquals(XlcxActivity1.class.getName(), next(related));
		click(related, R.id.backBtn);
		assertTrue(related.isFinishing());
	}

	@Test
	public void lineInfoShowsLiveMarkersAndSavesTheOneAlarm() throws Exception {
		// A vehicle arrived at stop 6 is added to the server data, and the gps answer is copied
		// into Constants.gpslist before the screen starts, so the markers asserted below reflect
		// it.
		server.data.getJSONArray("vehicles").put(new JSONObject().put("route", "202").put("direction", "1").put("stop", 6)
				.put("arrived", true).put("speed", "0").put("status", "1").put("time", "08:09:00"));
		Constants.gpslist = DataConvert.toConvertObjectList(ask("gps"), "gps");
		// opened for the route's first stop, which no reminder can take: the picker starts on the next one
		XlcxActivity1 info = start(XlcxActivity1.class, new Intent().putExtra("route_name", "宿城新区客运站"));
		assertEquals("(宿城新区客运站 ->宿迁汽车客运东站)", text(root(info), R.id.seName));
		assertTrue(text(root(info), R.id.time).startsWith("每辆车间隔时间:10分钟"));
		// Rows 1 and 5 show an arrived marker with the red drawable, while row 3 shows a departing
		// one with the yellow drawable on its left side.
		assertEquals("1辆到达", text(row(info, 1), R.id.endstationtext));
		assertEquals(R.drawable.red, image(row(info, 1), R.id.endstaion));
		assertEquals("1辆开往", text(row(info, 3), R.id.bluestationtext));
		assertEquals(R.drawable.yellow, image(row(info, 3), R.id.bluestartionleft));
		assertEquals("1辆到达", text(row(info, 5), R.id.endstationtext));

		// The first tspjBtn click reveals the picker and the second asks for confirmation;
		// confirming saves a Ring for the picked station on route 202.
		assertEquals(View.GONE, info.findViewById(R.id.layouts).getVisibility());
		click(info, R.id.tspjBtn);
		assertEquals(View.VISIBLE, info.findViewById(R.id.layouts).getVisibility());
		click(info, R.id.tspjBtn);
		yes();
		Ring ring = FinalDb.create(info).findAll(Ring.class).get(0);
		assertEquals("人民医院", ring.getDcxName());
		assertEquals("202", ring.getRouteid());

		// Switching the session to route 1 and saving again must hit the one-reminder limit, which
		// is reported in a toast.
		new UserSession(info).setxlstatus("1", "1");
		info = start(XlcxActivity1.class);
		click(info, R.id.tspjBtn);
		click(info, R.id.tspjBtn);
		yes();
		assertEquals("闹铃最多设置1条，可到预约响铃模块长按闹铃信息删除，重新添加！", toast());

		// The status extra carries the saved Ring's id. Every shown dialog is searched rather than
		// only the latest, because the screen may show more than one.
		info = start(XlcxActivity1.class, new Intent().putExtra("status", String.valueOf(ring.getId())));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& "202路,人民医院站,距离1站提醒".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
	}

	@Test
	public void stationBoardFromJson() throws Exception {
		Constants.gpslist = DataConvert.toConvertObjectList(ask("gps"), "gps");
		// The route answer goes in as the json extra; with no extra, or with a failure answer, the
		// board must show an empty list.
		ZpDetail board = start(ZpDetail.class, new Intent().putExtra("json", ask("route")).putExtra("status", "响铃"));
		assertEquals("路线:202", text(root(board), R.id.xlName));
		assertEquals("方向 :宿迁汽车客运东站", text(root(board), R.id.endName));
		AdapterView<?> stations = board.findViewById(R.id.listview);
		assertEquals(6, stations.getChildCount());
		assertEquals("1辆到达", text(stations.getChildAt(1), R.id.starttext));
		// A single line means the label fits its row on the 480dp-wide screen.
		assertEquals(1, ((android.widget.TextView) stations.getChildAt(1).findViewById(R.id.starttext)).getLineCount());
		assertEquals(View.VISIBLE, stations.getChildAt(1).findViewById(R.id.liner_bus_dz).getVisibility());
		assertEquals("1辆开往", text(stations.getChildAt(3), R.id.end_text));
		assertEquals(View.GONE, stations.getChildAt(0).findViewById(R.id.liner_bus_zt).getVisibility());
		board = start(ZpDetail.class);
		assertEquals(0, ((AdapterView<?>) board.findViewById(R.id.listview)).getAdapter().getCount());
		board = start(ZpDetail.class, new Intent().putExtra("json", "{\"success\":\"false\",\"msg\":\"没有找到该线路！\"}"));
		assertEquals(0, ((AdapterView<?>) board.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void liveBoardPredictsAndSavesTheReminder() {
		// ZpDetails loads its stations itself; picking row 5 makes it the waiting station, and the
		// prediction appears only after the next settle.
		ZpDetails board = start(ZpDetails.class);
		AdapterView<?> stations = board.findViewById(R.id.listview);
		assertEquals(6, stations.getAdapter().getCount());
		assertEquals("未设置到站提醒", text(root(board), R.id.notficationinfo));
		stations.performItemClick(stations.getChildAt(5), 5, 5);
		assertEquals("等车站:宿迁汽车客运东站", toast());
		settle();
		assertEquals("到达宿迁汽车客运东站", text(root(board), R.id.route_stations));
		assertEquals("5分0秒", text(root(board), R.id.times));
		// Confirming the reminder dialog saves a Ring whose station id is 6, one more than the row
		// index 5.
		click(board, R.id.bottom_cam_gztx);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals("响铃/距离1站提醒/宿迁汽车客运东站", text(root(board), R.id.notficationinfo));
		assertEquals("6", FinalDb.create(board).findAll(Ring.class).get(0).getStationId());
		// Picking row 1 must hide the route_stations text again.
		stations.performItemClick(stations.getChildAt(1), 1, 1);
		settle();
		assertFalse(board.findViewById(R.id.route_stations).isShown());

		// A fresh board restores the saved reminder. Saving it again must not raise the
		// one-reminder limit, and the stored station stays 6.
		board = start(ZpDetails.class);
		assertEquals("响铃/距离1站提醒/宿迁汽车客运东站", text(root(board), R.id.notficationinfo));
		assertEquals("5分0秒", text(root(board), R.id.times));
		click(board, R.id.bottom_cam_gztx);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		assertFalse(toast().startsWith("闹铃最多设置1条"));
		assertEquals("6", FinalDb.create(board).findAll(Ring.class).get(0).getStationId());
		// a row with a bus, reused for the origin, which has none
		stations = board.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, stations.getChildAt(1).findViewById(R.id.liner_bus_dz).getVisibility());
		assertEquals(View.GONE, stations.getAdapter().getView(0, stations.getChildAt(1), stations).findViewById(R.id.liner_bus_dz).getVisibility());
	}
}
