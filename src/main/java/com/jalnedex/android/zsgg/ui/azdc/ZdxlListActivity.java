/*
 * Shows a list of bus stations parsed from the JSON string in the intent extra "json", and records
 * each tapped station in a local history table before opening ZdActivity. onCreate hides the
 * secondary title and calls initView, which shows a loading footer and starts a worker thread.
 * After one second that thread sends message 0 to mHandler, whose loadData fills the list on the
 * UI thread. An item tap goes through inserthistory, which keeps T_STATION bounded, and then opens
 * the detail screen with the station name.
 */
package com.jalnedex.android.zsgg.ui.azdc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKSearch;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.ZdcxDal;
import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.util.BMapApiApp;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ZdxlListActivity extends BaseActivity {
	@SetView(id = R.id.listview, itemClick = "onViewItemClick")
	YListView listview;
	SqliteUtil sqliteUtil;
	ZdcxDal dal;
	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.titlesq)
	TextView titlesq;

	@SetView(id = R.id.backBtn, click = "onViewClick")
	Button backBtn;
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	List<MKPoiInfo> mkpointInfo = new ArrayList<MKPoiInfo>();
	List<Map<String, Object>> list;
	private MKSearch mkSearch;
	private MKLocationManager mkl = null;
	BMapApiApp app;

	private GeoPoint myGeoPoint;
	private int pageNum = 0;
	// 浏览记录（线路、站点名、时间）
	Map<String, String> map = new HashMap<String, String>();
	private Context mContext;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Runs on a background thread so the one-second pause does not block the UI; the message is
	 * then handled by mHandler on the thread that created it.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				mHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = getIntent().getStringExtra("json");
				loadData(json);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zdinfo_activity);
		mContext = this;
		titlesq.setVisibility(View.GONE);
		title.setText("站点");
		dal = new ZdcxDal(this);
		sqliteUtil = new SqliteUtil(this);
		initView();
	}

	private void initView() {
		// 设置加载效果
		listview.clearData();
		// The loading footer stays visible until loadData removes commonUtil.loadingLayout, which
		// each of its branches does.
		listview.addFooterView(commonUtil.addFootBar(R.layout.publicloadingprogress));
		// Each row binds the key "img" to R.id.img and "STATION_NAME" to R.id.textzd, so loadData
		// must put both keys in every item.
		listview.setDataSource(R.layout.zdinfo_item, new String[] { "img", "STATION_NAME"}, new int[] { R.id.img, R.id.textzd });
		new Thread(runnable).start();
	}

	@Override
	public void onViewItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		super.onViewItemClick(arg0, v, position, arg3);
		Intent intent = new Intent(ZdxlListActivity.this, ZdActivity.class);
		intent.putExtra("zdName", listview.getItem(position).get("STATION_NAME").toString());
		// The shared map field is reused on every click; the same three keys are overwritten, so
		// no value from an earlier click survives.
		map.put("line_id", "1");
		map.put("zdName", listview.getItem(position).get("STATION_NAME").toString());
		map.put("time", dateFormat.format(new Date()));
		inserthistory(map);
		startActivity(intent);
	}

	/**
	 * Keeps T_STATION as a history of at most 20 rows with one row per station name. With 20 or
	 * more rows it frees a slot first: the existing row for this station if there is one,
	 * otherwise the row whose id findMaxId returns. Below that size, an existing row for the
	 * station is deleted and re-inserted so it becomes the newest, and a new station is simply
	 * inserted. Example: 20 rows and the station is absent, so one row is deleted by id and one is
	 * inserted, leaving 20.
	 */
	private void inserthistory(Map<String, String> map) {
		List<Map<String, Object>> list = sqliteUtil.doQuery("T_STATION", new String[] { "line_id", "zdname" }, "zdname=?", new String[] { map.get("zdName") }, null, null, null);
		String id = sqliteUtil.findMaxId("T_STATION");
		List<Map<String, Object>> lists = sqliteUtil.doQuery("T_STATION", new String[] { "line_id", "zdname" }, null, null, null, null, null);
		
		if (lists != null && lists.size() > 19) {
			if (list.size() > 0) {
				sqliteUtil.doDelete("T_STATION", "zdName=?", new String[] { map.get("zdName") });
			} else {
				sqliteUtil.doDelete("T_STATION", "id=?", new String[] { id });
			}
			sqliteUtil.insert("T_STATION", map);
		} else if (list != null && list.size() > 0) {
			sqliteUtil.doDelete("T_STATION", "zdName=?", new String[] { map.get("zdName") });
			sqliteUtil.insert("T_STATION", map);
		} else {
			sqliteUtil.insert("T_STATION", map);
		}
	}

	private void loadData(String json) {
		if (json != null && !json.equals("")) {
			list = DataConvert.toConvertObjectList(json, "stationSearch");
			// Only the first element's "success" value decides whether the whole list is shown;
			// each element is then added with the bus icon under "img".
			if (list.get(0).get("success").equals("true")) {
				listview.removeFooterView(commonUtil.loadingLayout);
				for (Map<String, Object> m : list) {
					m.put("img", R.drawable.icon_bus_);
					m.put("STATION_NAME", m.get("STATION_NAME"));
					listview.addItem(m);
				}
			} else {
				// The list is loaded once, while pageNum is still 0.
				if (pageNum == 0) {
					showToast("未加载到数据！", false);
				}
				listview.removeFooterView(commonUtil.loadingLayout);
			}
		} else {
			listview.removeFooterView(commonUtil.loadingLayout);
		}
		// Runs on every path so the list redraws after the footer is removed, even when no items
		// were added.
		listview.notifyDataSetChanged();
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
}
