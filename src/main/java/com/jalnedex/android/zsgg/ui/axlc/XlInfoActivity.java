/*
 * Loads the directions of the route chosen in AxlcActivity1, using the "route_name" and "xlId"
 * extras, and lists each direction with its start station and first and last bus times. Tapping a
 * direction records it in the T_LINE history, which AxlcActivity1 reads, keeping the table near
 * twenty rows. It also stores the route id and direction in UserSession and opens ZpXlDetail with
 * the direction and route id.
 */
package com.jalnedex.android.zsgg.ui.axlc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.xllbDal;
import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.axlc.impl.XlcxImpl;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.db.FinalDb;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线信息
 */
@SuppressLint("HandlerLeak")
public class XlInfoActivity extends BaseActivity implements XlcxImpl {

	xllbDal xldal;
	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;
	@SetView(id = R.id.listview, itemClick = "onViewItemClick")
	YListView listView;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.titlesq)
	TextView titlesq;
	/**
	 * Scratch map used to build one history row per tap; it is cleared after the insert.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * While 0, onStart resets the list, footer and row layout before the request; it is
	 * incremented on every request start.
	 */
	private int pageNum = 0;
	SqliteUtil sqliteUtil;
	UserSession userSession;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	FinalDb findDb;

	/** 加载数据 */
	private void loadingData() {
		AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>(this,
				false) {
			@Override
			public void onStart() {
				super.onStart();
				if (pageNum == 0) {
					listView.clearData();
					listView.removeFooterView(commonUtil.loadingLayout);
					listView.addFooterView(commonUtil
							.addFootBar(R.layout.publicloadingprogress));
					listView.setDataSource(R.layout.zdxl_item, new String[] {
							"route_name", "origin_terminus", "end_time" },
							new int[] { R.id.xlName, R.id.startname,
									R.id.endname });
				}
				pageNum++;
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				loadData((String) result);
			}

			@Override
			public void onFailure(Throwable throwable, String message) {
				try {
					super.onFailure(throwable, message);
					showToast(message, false);
				} catch (Exception e) {
					showToast("数据加载失败！", false);
				}
			}

		};

		String route_name = "";
		String route_id = "";

		// Missing extras become "", so the comparisons below never see null.
		if (getIntent().getStringExtra("route_name") == null) {
			route_name = "";
		} else {
			route_name = getIntent().getStringExtra("route_name");
		}

		if (getIntent().getStringExtra("xlId") == null) {
			route_id = "";
		} else {
			route_id = getIntent().getStringExtra("xlId");
		}

		// The route id is sent only with a non-empty name. For example, xlId "" (typed name not in
		// the server list) means the query goes by name alone.
		if (!route_name.equals("") && !route_id.equals("")) {
			xldal.doQueryRoute(ajaxCallBack, route_id, route_name);
		} else {
			xldal.doQueryRoute(ajaxCallBack, "", route_name);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.zdinfo_activity);
		xldal = new xllbDal(this);
		sqliteUtil = new SqliteUtil(this);
		userSession = new UserSession(this);
		findDb = FinalDb.create(this);
		title.setText(getIntent().getStringExtra("route_name") + "路线信息");
		loadingData();
	}

	@Override
	public void isXlName(int position, Intent intent) {
		List<Ring> ringlist = findDb.findAll(Ring.class);
		for (Ring r : ringlist) {
			if (r.getRouteid().equals(list.get(position).get("route_id"))) {
				intent.putExtra("model", r.getLineId());
			}
		}
	}

	/**
	 * Parses the "routes" array, and the first element's "success" flag decides the whole result.
	 * Each row gets the intent's route name and an "end_time" label; first_winter "06:00" and
	 * last_winter "18:00" give "首末班:06:00-18:00".
	 */
	public void loadData(String json) {

		list = DataConvert.toConvertObjectList(json, "routes");

		if (list.get(0).get("success").equals("true")) {
			listView.removeFooterView(commonUtil.loadingLayout);
			for (Map<String, Object> m : list) {
				m.put("route_name",
						getIntent().getStringExtra("route_name") == null ? ""
								: getIntent().getStringExtra("route_name"));
				m.put("route_id", m.get("route_id"));
				m.put("origin_terminus", m.get("origin_terminus"));
				m.put("end_time", "首末班:" + m.get("first_winter") + "-"
						+ m.get("last_winter"));
				m.put("direction", m.get("direction"));
				listView.addItem(m);

			}
		} else {
			showToast("未加载到数据！", false);
			listView.removeFooterView(commonUtil.loadingLayout);
		}
		listView.notifyDataSetChanged();

	}

	/**
	 * 插入历史信息
	 * 
	 * @param map
	 */
	private void InsertHisotry(Map<String, String> map) {
		// Rows already recorded for this route and direction.
		List<Map<String, Object>> list = sqliteUtil.doQuery("T_LINE",
				new String[] { "line_id", "route_name" },
				"route_id=? and status=?",
				new String[] { map.get("route_id"), map.get("status") }, null,
				null, null);
		String id = sqliteUtil.findMaxId("T_LINE");
		// All history rows; more than 19 means the table is at its cap.
		List<Map<String, Object>> lists = sqliteUtil.doQuery("T_LINE",
				new String[] { "line_id", "route_name" }, null, null, null,
				null, null);
		// At the cap, an existing duplicate is replaced; otherwise the row whose id findMaxId
		// returns is deleted first, so 20 rows plus a new route stay 20. Below the cap, any
		// duplicate is removed and the row inserted, so each route and direction appears once with
		// the newest time.
		if (lists != null && lists.size() > 19) {
			if (list.size() > 0) {
				sqliteUtil.doDelete("T_LINE", "route_id=? and status=?",
						new String[] { map.get("route_id"), map.get("status") });
			} else {
				sqliteUtil.doDelete("T_LINE", "id=?", new String[] { id });
			}
			sqliteUtil.insert("T_LINE", map);
		} else {
			if (list != null && list.size() > 0) {
				sqliteUtil.doDelete("T_LINE", "route_id=? and status=?",
						new String[] { map.get("route_id"), map.get("status") });
				sqliteUtil.insert("T_LINE", map);
			} else {
				sqliteUtil.insert("T_LINE", map);
			}
		}
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onViewItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// line_id "0" is the value AxlcActivity1 filters on. The direction is stored as status,
		// matching the key used when history rows are deleted.
		map.put("line_id", "0");
		map.put("route_name", getIntent().getStringExtra("route_name"));
		map.put("route_id", listView.getItem(position).get("route_id")
				.toString());
		map.put("origin_terminus", listView.getItem(position)
				.get("origin_terminus").toString());
		map.put("status", listView.getItem(position).get("direction")
				.toString());
		// This format sorts as text in time order, which AxlcActivity1's "time desc" ordering
		// relies on.
		map.put("time", dataFormat.format(new Date()));
		InsertHisotry(map);
		map.clear();
		userSession.setxlstatus(listView.getItem(position).get("route_id")
				.toString(), listView.getItem(position).get("direction")
				.toString());
		userSession.setshow("");
		Intent intent = new Intent(this, ZpXlDetail.class);
		intent.putExtra("direction", listView.getItem(position)
				.get("direction").toString());
		intent.putExtra("route_id", listView.getItem(position).get("route_id")
				.toString());
		// Adds "model" from any Ring whose route id matches.
		isXlName(position, intent);
		startActivity(intent);
	}

}
