/*
 * Robolectric tests for the station screens. A station name is searched, the list of matching
 * stations is opened, and a match is picked, which writes history. The history is then reopened
 * and cleared. The routes serving a station are listed with or without a predicted arrival. The
 * T_STATION history is checked directly through SqliteUtil. Intents that AzdcActivity starts feed
 * ZdxlListActivity, and its clicks feed ZdActivity.
 */
package com.jalnedex.android.zsgg;

import static com.jalnedex.android.zsgg.RouteTest.row;
import static com.jalnedex.android.zsgg.RouteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.axlc.AxlcActivity;
import com.jalnedex.android.zsgg.ui.azdc.AzdcActivity;
import com.jalnedex.android.zsgg.ui.azdc.ZdActivity;
import com.jalnedex.android.zsgg.ui.azdc.ZdxlListActivity;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Station search, station matches, routes at a station. */
public class StationTest extends AppTest {

	/**
	 * The match list fills after the activity starts, so this waits until the adapter holds more
	 * than one row before handing the list back.
	 */
	private static ZdxlListActivity matches(Intent intent) {
		ZdxlListActivity list = start(ZdxlListActivity.class, intent);
		waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount() > 1);
		return list;
	}

	@Test
	public void searchListsMatchesAndHistoryReopensTheStation() {
		AzdcActivity search = start(AzdcActivity.class);
		AutoCompleteTextView name = search.findViewById(R.id.zdName);
		// The suggestion adapter must hold ten entries before anything is typed.
		assertEquals(10, name.getAdapter().getCount());
		click(search, R.id.buttonlayout3);
		assertEquals("站点名不能为空！", toast());
		name.setText("不存在");
		click(search, R.id.buttonlayout3);
		// An unknown name is answered later, so the toast is awaited. The empty name above is
		// refused at once.
		waitFor(() -> "没有找到相关站点！".equals(toast()));
		// A partial name is enough to search, and success opens ZdxlListActivity.
		name.setText("人民");
		click(search, R.id.buttonlayout3);
		waitFor(() -> name.getText().length() == 0);
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals(ZdxlListActivity.class.getName(), found.getComponent().getClassName());

		ZdxlListActivity list = matches(found);
		assertEquals("人民广场", text(row(list, 1), R.id.textzd));
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		// Clicking a match passes its name as the zdName extra.
		assertEquals("人民广场", shadowOf(list).getNextStartedActivity().getStringExtra("zdName"));

		search = start(AzdcActivity.class);
		ListView history = search.findViewById(R.id.listview);
		assertEquals("人民广场", text(row(search, 0), R.id.stationName));
		history.performItemClick(null, 0, 0);
		assertEquals(ZdActivity.class.getName(), next(search));
		// xlBtn must lead to AxlcActivity, and hcBtn to MainActivity1.
		click(search, R.id.xlBtn);
		assertEquals(AxlcActivity.class.getName(), next(search));
		click(search, R.id.hcBtn);
		assertEquals(MainActivity1.class.getName(), next(search));
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Lets the list refresh after the delete before its count is read.
		settle();
		assertEquals(0, ((ListView) search.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void historyKeepsOneRowPerStationAndAtMostTwenty() {
		SqliteUtil db = new SqliteUtil(RuntimeEnvironment.getApplication());
		// Fills T_STATION with 20 rows, s0 to s19, timed 00:00:10 to 00:00:29, so the history is
		// full.
		for (int i = 0; i < 20; i++) {
			Map<String, String> row = new HashMap<>();
			row.put("line_id", "1");
			row.put("zdname", "s" + i);
			row.put("time", "2026-01-01 00:00:" + (10 + i));
			db.insert("T_STATION", row);
		}
		// The json extra gives the match list two stations directly. One of them, s5, is already
		// in the history.
		Intent found = new Intent().putExtra("json", "{\"success\":\"true\",\"stationSearch\":[{\"STATION_NAME\":\"市政府\"},{\"STATION_NAME\":\"s5\"}]}");
		ZdxlListActivity list = matches(found);
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		List<Map<String, Object>> rows = db.doQuery("T_STATION", new String[] { "zdname" }, null, null, null, null, "id");
		// Trace: adding 市政府 makes 21 rows, so s0 is dropped. Picking s5 removes its old row and
		// adds it again at the end, so the count stays 20. The order becomes s1…s4, s6…s19, 市政府,
		// s5.
		assertEquals(20, rows.size());
		assertEquals("s1", rows.get(0).get("zdname"));
		assertEquals("市政府", rows.get(18).get("zdname"));
		assertEquals("s5", rows.get(19).get("zdname"));
	}

	@Test
	public void routesAtAStationWithAndWithoutPrediction() {
		ZdActivity station = start(ZdActivity.class, new Intent().putExtra("zdName", "人民广场"));
		// Row 0 has a prediction, with the last arrival time and place. Row 1 has none and shows
		// the no-prediction text.
		assertTrue(text(row(station, 0), R.id.endname).startsWith("最近的车辆于08:05:30到达市政府,预计最快于"));
		assertEquals("宿迁汽车客运东站→宿城新区客运站", text(row(station, 1), R.id.startname));
		assertEquals("当前无预计到站时间", text(row(station, 1), R.id.endname));
		// The clock must read as hours, minutes and seconds, two digits each.
		assertTrue(text(station.getWindow().getDecorView(), R.id.systemTime).matches("\\d\\d:\\d\\d:\\d\\d"));
		((ListView) station.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		Intent detail = shadowOf(station).getNextStartedActivity();
		assertEquals(ZpXlDetail.class.getName(), detail.getComponent().getClassName());
		// Clicking row 1 sends the station name as the route_name extra and stores direction "2"
		// in the session.
		assertEquals("人民广场", detail.getStringExtra("route_name"));
		assertEquals("2", new UserSession(station).getxlstatus()[1]);
		start(ZdActivity.class, new Intent().putExtra("zdName", "无此站"));
		// A station with no routes ends in this toast.
		assertEquals("对不起,无符合要求数据！", toast());
		// the clock stops while the screen is paused
		ActivityController<ZdActivity> paused = Robolectric.buildActivity(ZdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZdActivity.class).putExtra("zdName", "人民广场")).setup();
		settle();
		TextView clock = paused.get().findViewById(R.id.systemTime);
		paused.pause();
		// The clock is cleared after the pause. If it were still ticking, two seconds of looper
		// time would write it again, so an empty text shows that the timer stopped.
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", clock.getText().toString());
	}
}
