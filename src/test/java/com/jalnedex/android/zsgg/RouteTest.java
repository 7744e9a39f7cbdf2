/*
 * Robolectric tests for finding a bus line, picking its direction, the line detail screen with
 * live buses and predictions, favourites and the arrival alarm. Each test starts real activities,
 * acts on their views, then checks toasts, started intents, UserSession values and SQLite or
 * FinalDb rows. The static helpers text, row, shown and image read single views and are also
 * imported by StationTest and TransferTest. UserSession and the static Constants fields are shared
 * state, so a test sets them before opening the screen that reads them.
 */
package com.jalnedex.android.zsgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.axlc.AxlcActivity;
import com.jalnedex.android.zsgg.ui.axlc.AxlcActivity1;
import com.jalnedex.android.zsgg.ui.axlc.XlInfoActivity;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.ui.services.XlcxServices;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.db.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Route search, directions, line detail with live buses, arrival alarm. */
public class RouteTest extends AppTest {

	/**
	 * Casts the found view to TextView, so an id that names another kind of view throws
	 * ClassCastException, and an id not in the tree throws NullPointerException.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row straight from the adapter with no recycled view. The row is never attached or
	 * laid out, so its texts and images can be read but its sizes stay zero. Use shown when sizes
	 * matter.
	 */
	static View row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list);
	}

	/** The row as the list shows it on the screen, scrolled to it. */
	static View shown(Activity activity, int position) {
		// Scrolls the list to the row, then settles so the list lays out its children before one
		// is read.
		ListView list = activity.findViewById(R.id.listview);
		list.setSelection(position);
		settle();
		// A ListView keeps only its visible rows as children, so the child index is counted from
		// the first visible row. For example, position 3 with first visible position 2 gives child
		// 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static int image(View root, int id) {
		ImageView view = root.findViewById(id);
		// Gives 0 when the ImageView has no drawable. Otherwise it gives the resource id
		// Robolectric recorded when the drawable was created, which can be compared with an
		// R.drawable id.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Opens the line detail of 202 direction 1, as the directions screen does. */
	static ZpXlDetail detail(Intent intent) {
		new UserSession(RuntimeEnvironment.getApplication()).setxlstatus("202", "1");
		return start(ZpXlDetail.class, intent);
	}

	@Test
	public void searchOpensDirectionsAndHistoryReopensTheLine() {
		// The same scenario runs on both search screens, and each screen must pass every step.
		for (Class<? extends Activity> screen : java.util.Arrays.asList(AxlcActivity.class, AxlcActivity1.class)) {
			Activity search = start(screen);
			AutoCompleteTextView name = search.findViewById(R.id.xlName);
			assertEquals(3, name.getAdapter().getCount());
			click(search, R.id.buttonlayout2);
			// An empty name is refused at once, so the toast can be read without waiting. The
			// unknown name below is answered later, which is why that check waits.
			assertEquals("路线名不能为空！", toast());
			name.setText("999");
			click(search, R.id.buttonlayout2);
			waitFor(() -> "没有找到该线路！".equals(toast()));
			name.setText("202");
			click(search, R.id.buttonlayout2);
			// After a successful search the field is cleared. Waiting for this means the
			// directions intent has been started by the time it is read.
			waitFor(() -> name.getText().length() == 0);
			Intent directions = shadowOf(search).getNextStartedActivity();
			assertEquals("202", directions.getStringExtra("xlId"));

			XlInfoActivity info = start(XlInfoActivity.class, directions);
			assertEquals("首末班:06:10-20:30", text(row(info, 0), R.id.endname));
			((ListView) info.findViewById(R.id.listview)).performItemClick(null, 1, 1);
			assertEquals(ZpXlDetail.class.getName(), next(info));
			assertEquals("2", new UserSession(info).getxlstatus()[1]);

			// Reopening the search screen shows history, with the line just opened as row 0.
			search = start(screen);
			assertEquals("宿迁汽车客运东站→宿城新区客运站", text(row(search, 0), R.id.stationName));
			((ListView) search.findViewById(R.id.listview)).performItemClick(null, 0, 0);
			assertEquals(ZpXlDetail.class.getName(), next(search));
			assertEquals("202", new UserSession(search).getxlstatus()[0]);
			((ListView) search.findViewById(R.id.listview)).getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
			// A long click opens a confirm dialog, and confirming deletes the row. The settle lets
			// the list refresh before the count is checked.
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
			settle();
			assertEquals(0, ((ListView) search.findViewById(R.id.listview)).getAdapter().getCount());
		}
	}

	@Test
	public void historyKeepsOneRowPerDirectionAndAtMostTwenty() {
		SqliteUtil db = new SqliteUtil(RuntimeEnvironment.getApplication());
		// Fills T_LINE with 20 history rows, r0 to r19, timed 00:00:10 to 00:00:29, so the history
		// is full before the screen adds to it.
		for (int i = 0; i < 20; i++) {
			Map<String, String> row = new HashMap<>();
			row.put("line_id", "0");
			row.put("route_name", "r" + i);
			row.put("route_id", "r" + i);
			row.put("origin_terminus", "a" + i);
			row.put("status", "1");
			row.put("time", "2026-01-01 00:00:" + (10 + i));
			db.insert("T_LINE", row);
		}
		XlInfoActivity info = start(XlInfoActivity.class, new Intent().putExtra("route_name", "202").putExtra("xlId", "202"));
		((ListView) info.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		((ListView) info.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		String[] cols = { "route_id" };
		// Ordered by id, so index 0 is the oldest row.
		List<Map<String, Object>> rows = db.doQuery("T_LINE", cols, null, null, null, null, "id");
		// Trace: 20 seeded rows plus the new 202 row makes 21, and the oldest row, r0, is dropped.
		// The second click on the same direction adds no second row. That leaves 20 rows, from r1
		// to 202.
		assertEquals(20, rows.size());
		assertEquals("r1", rows.get(0).get("route_id"));
		assertEquals("202", rows.get(19).get("route_id"));
		// An empty xlId must end in the no-data toast instead of a list.
		info = start(XlInfoActivity.class, new Intent().putExtra("route_name", "99").putExtra("xlId", ""));
		assertEquals("未加载到数据！", toast());
	}

	@Test
	public void lineDetailShowsStationsLiveBusesAndPredictions() {
		ZpXlDetail detail = detail(new Intent().putExtra("route_name", "幸福路口"));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.route_name).startsWith("宿城新区客运站开往宿迁汽车客运东站"));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.systemTime).startsWith("系统时间:"));
		// Station numbers shown are 1-based: row 5 shows "6".
		assertEquals("6", text(row(detail, 5), R.id.textNumber));
		assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.layoutstart).getVisibility());
		assertEquals(View.VISIBLE, row(detail, 5).findViewById(R.id.layoutstop).getVisibility());
		// The prediction arrives after the screen opens, so the test waits for the station name
		// before reading the time.
		waitFor(() -> "市政府".equals(text(detail.getWindow().getDecorView(), R.id.arrivename)));
		assertEquals("08:05:30", text(detail.getWindow().getDecorView(), R.id.arrivetime));

		// Creating XlcxServices and then settling is what brings the live bus into row 3, with its
		// speed text and yellow arrow.
		Robolectric.buildService(XlcxServices.class).create();
		settle();
		assertEquals("1辆行驶中,车速25公里/小时", text(row(detail, 3), R.id.status));
		assertEquals(R.drawable.arrow_yellow, image(row(detail, 3), R.id.imagedirection));
		View bus = shown(detail, 3);
		// This is checked on the laid-out row from shown, because rows built by row have zero
		// width. Both the station name and the status must get some width.
		assertTrue(bus.findViewById(R.id.zdName).getWidth() > 0 && bus.findViewById(R.id.status).getWidth() > 0);
		assertEquals(R.drawable.number8, image(row(detail, 1), R.id.imageview2));
		assertEquals(R.drawable.number2, image(row(detail, 1), R.id.imageview4));

		((ListView) detail.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		waitFor(() -> "暂无车辆到站信息".equals(text(detail.getWindow().getDecorView(), R.id.recored)));
		// Once marked as logged in, the volume-down key must not finish the detail screen, and the
		// session line must stay 202.
		Constants.notLoggedIn = false;
		detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(detail.isFinishing());
		assertEquals("202", new UserSession(detail).getxlstatus()[0]);
	}

	@Test
	public void favouriteNeedsLoginThenAddsTheRoute() {
		ZpXlDetail detail = detail(new Intent());
		// When not logged in, the favourite button opens LoginActivity and leaves "xlsc" in
		// Constants.settings.
		click(detail, R.id.tspjBtn);
		assertEquals(LoginActivity.class.getName(), next(detail));
		assertEquals("xlsc", Constants.settings);
		Constants.notLoggedIn = false;
		// A user with id 1 is stored, and the detail is reopened so the next click sees the
		// logged-in state.
		new UserSession(detail).setUser(new com.jalnedex.android.zsgg.entity.User() {
			{
				setUserId("1");
			}
		});
		detail = detail(new Intent());
		click(detail, R.id.tspjBtn);
		assertEquals("收藏成功！", toast());
		// A second click on the same route must be refused as already saved.
		click(detail, R.id.tspjBtn);
		assertEquals("该线路已收藏！", toast());
	}

	@Test
	public void alarmIsSavedForTheSelectedStationOnlyOnce() {
		ZpXlDetail detail = detail(new Intent());
		View row = row(detail, 4);
		// Pressing the alarm icon and confirming before any station is selected gives only a
		// toast.
		row.findViewById(R.id.clickclcok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertEquals("请先选择站点，设置等车站！", toast());

		((ListView) detail.findViewById(R.id.listview)).performItemClick(null, 4, 4);
		tap(shown(detail, 4).findViewById(R.id.clickclcok));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("响铃", text(dialog.getWindow().getDecorView(), R.id.xlmsSPN));
		tap(dialog.findViewById(R.id.confirm_btn));
		FinalDb db = FinalDb.create(detail);
		List<Ring> rings = db.findAll(Ring.class);
		assertEquals(1, rings.size());
		// Row position 4 is saved as station id "5", one more than the row position.
		assertEquals("5", rings.get(0).getStationId());
		assertEquals("幸福路口", rings.get(0).getDcxName());
		assertEquals(R.drawable.alam, image(row(detail, 4), R.id.img_alam));

		new UserSession(detail).setxlstatus("1", "1");
		ZpXlDetail other = start(ZpXlDetail.class);
		((ListView) other.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		row(other, 1).findViewById(R.id.clickclcok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// A second alarm is refused while one is already stored, because the limit is one.
		assertEquals("闹铃最多设置1条，可到预约响铃模块长按闹铃信息删除，重新添加！", toast());
		row(other, 1).findViewById(R.id.clickclcok).performClick();
		// After cancel in the dialog, the Ring table must be empty and Constants.mediaPlayer must
		// be null.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.cansole));
		assertTrue(db.findAll(Ring.class).isEmpty());
		assertNull(Constants.mediaPlayer);
	}
}
