/*
 * Robolectric tests for transfer planning. HcaActivity checks the origin and destination names and
 * starts HcunderfinedActivity with the two names. That screen lists schemes, and picking one opens
 * HcxfDetailActivity with its steps. The tests also cover empty, whitespace-only and ambiguous
 * names, and a stopped server. Extra routes are added to the server's data, through the server
 * field, to get a trip of over an hour and a trip with no scheme.
 */
package com.jalnedex.android.zsgg;

import static com.jalnedex.android.zsgg.RouteTest.image;
import static com.jalnedex.android.zsgg.RouteTest.row;
import static com.jalnedex.android.zsgg.RouteTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnedex.android.zsgg.ui.hcfa.HcaActivity;
import com.jalnedex.android.zsgg.ui.hcfa.HcunderfinedActivity;
import com.jalnedex.android.zsgg.ui.hcfa.HcxfDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Transfer query, schemes, scheme steps. */
public class TransferTest extends AppTest {

	/**
	 * Fills both fields, then presses search. Toasts and started intents are read after this
	 * returns.
	 */
	private static void query(HcaActivity hc, String from, String to) {
		((EditText) hc.findViewById(R.id.qdsearch_edit)).setText(from);
		((EditText) hc.findViewById(R.id.zdsearch_edit)).setText(to);
		click(hc, R.id.buttonlayout1);
	}

	private static String field(HcaActivity hc, int id) {
		return ((EditText) hc.findViewById(id)).getText().toString();
	}

	@Test
	public void queryToSchemesToSteps() {
		HcaActivity hc = start(HcaActivity.class);
		query(hc, "火车站", "体育馆");
		Intent schemes = shadowOf(hc).getNextStartedActivity();
		assertEquals("体育馆", schemes.getStringExtra("destination_name"));
		// The origin field is cleared once the scheme list is started.
		assertEquals("", field(hc, R.id.qdsearch_edit));

		HcunderfinedActivity list = start(HcunderfinedActivity.class, schemes);
		View first = row(list, 0);
		assertEquals(Arrays.asList("1路→8路", "起点", "火车站 ", "全长3000米  ", "约 10", "分钟"), texts(first));
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		HcxfDetailActivity steps = start(HcxfDetailActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("1路→8路", text(steps.getWindow().getDecorView(), R.id.routeName));
		ListView rows = steps.findViewById(R.id.listview);
		// The four steps are the start, the ride on 1路, a bus step, and the destination.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals(R.drawable.icon_from, image(row(steps, 0), R.id.icon_img));
		assertEquals("在火车站乘坐1路,经过3站,到达宿迁学院", text(row(steps, 1), R.id.textxl));
		assertEquals(R.drawable.icon_bus, image(row(steps, 2), R.id.icon_img));
		assertEquals("体育馆", text(row(steps, 3), R.id.textxl));
		assertEquals(R.drawable.icon_to, image(row(steps, 3), R.id.icon_img));
	}

	@Test
	public void emptyAndAmbiguousNamesAndAFailedRequest() throws Exception {
		HcaActivity hc = start(HcaActivity.class);
		query(hc, "", "体育馆");
		assertEquals("起点不能为空！", toast());
		// A destination of only a space counts as empty.
		query(hc, "火车站", " ");
		assertEquals("终点不能为空！", toast());
		query(hc, "人民", "体育馆");
		assertEquals("起点不明确,请重新输入！", toast());
		// An ambiguous origin opens a picker with two names. Choosing item 1 writes 人民广场 into the
		// origin field.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, picker.getListView().getAdapter().getCount());
		shadowOf(picker).clickOnItem(1);
		assertEquals("人民广场", field(hc, R.id.qdsearch_edit));
		query(hc, "人民广场", "宿迁");
		assertEquals("终点不明确,请重新输入！", toast());
		// An ambiguous destination empties the destination field.
		assertEquals("", field(hc, R.id.zdsearch_edit));
		query(hc, "火星", "火车站");
		assertEquals("没有找到换乘方案！", toast());
		// With the server stopped, the same valid query must end in the connection error toast.
		server.stop();
		query(hc, "火车站", "体育馆");
		assertEquals("无法连接到远程服务器,请检查网络！", toast());
	}

	@Test
	public void durationOverAnHourAndNoScheme() throws Exception {
		// Builds one direction with 32 stops, 长途0 to 长途31, and adds it as routes 9 to 18, each
		// with interval 30. This gives a trip long enough to show hours.
		JSONArray stations = new JSONArray();
		for (int i = 0; i < 32; i++) {
			stations.put("长途" + i);
		}
		JSONObject dir = new JSONObject().put("origin", "长途0").put("terminus", "长途31").put("firstSummer", "06:00")
				.put("lastSummer", "20:00").put("firstWinter", "06:00").put("lastWinter", "20:00").put("stations", stations);
		for (int i = 9; i < 19; i++) {
			server.data.getJSONArray("routes").put(new JSONObject().put("id", "" + i).put("name", "" + i).put("interval", "30")
					.put("directions", new JSONObject().put("1", dir)));
		}
		HcunderfinedActivity list = start(HcunderfinedActivity.class,
				new Intent().putExtra("origin_name", "长途0").putExtra("destination_name", "长途31"));
		assertEquals("约 1小时2", text(row(list, 0), R.id.textxl5));
		// ten schemes come in one answer: no loading footer stays
		assertEquals(0, ((ListView) list.findViewById(R.id.listview)).getFooterViewsCount());
		// Only direction "1", from 长途0 to 长途31, exists, so the reverse trip gets no scheme and the
		// no-data toast.
		start(HcunderfinedActivity.class, new Intent().putExtra("origin_name", "长途31").putExtra("destination_name", "长途0"));
		assertEquals("未加载数据！", toast());
	}
}
