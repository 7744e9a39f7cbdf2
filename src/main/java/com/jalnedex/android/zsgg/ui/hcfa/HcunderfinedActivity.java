/*
 * Lists the transfer schemes the server returns for the origin and destination names in the
 * Intent, and opens HcxfDetailActivity for a tapped row. onCreate starts one query. On the first
 * call, the callback's onStart prepares the list and the loading footer. onSuccess hands the raw
 * answer to loadData, which keeps it in jsons and turns each scheme into a row. Rows are added in
 * the order of data, so a tapped position indexes both the list and the parsed schemes. The detail
 * screen gets the whole answer plus that position and parses it again.
 */
package com.jalnedex.android.zsgg.ui.hcfa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.baidu.mapapi.MKSearch;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.HccxDal;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HcunderfinedActivity extends BaseActivity {

	@SetView(id = R.id.listview, itemClick = "onViewItemClick")
	YListView listview;
	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;

	Map<String, Object> map;
	List<Map<String, Object>> data;

	ZdySimpleAdapter zdySimpleAdapter;
	Context mContext;
	MKSearch mkSearch;
	HccxDal hcdal;
	/**
	 * Counts the requests started; onStart raises it before the answer arrives, so it is 1 while
	 * the first answer is handled.
	 */
	private int pageNum = 0;
	/**
	 * Raw text of the last answer, passed to the detail screen so it can rebuild the chosen
	 * scheme.
	 */
	private String jsons = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcfa_activity);
		mContext = this;
		hcdal = new HccxDal(this);
		data = new ArrayList<Map<String, Object>>();
		loadingData();
	}

	@Override
	public void onViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onViewItemClick(parent, view, position, id);
		Intent intent = new Intent(HcunderfinedActivity.this,
				HcxfDetailActivity.class);
		// The position travels as text and is parsed back to an int by the detail screen, which
		// picks the same scheme out of jsons.
		intent.putExtra("position", position + "");
		intent.putExtra("json", jsons);
		intent.putExtra("routeName", listview.getItem(position).get("route")
				.toString());
		intent.putExtra("origin_name", getIntent().getStringExtra("origin_name"));
		intent.putExtra("destination_name", getIntent().getStringExtra("destination_name"));
		// The distance comes from the parsed scheme rather than the display row, because the row's
		// textxl4 value already wraps it in 全长 and 米.
		intent.putExtra("distance", data.get(position).get("distance")
				.toString());
		intent.putExtra("duration",
				listview.getItem(position).get("duration").toString());
		startActivity(intent);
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

	/**
	 * Builds the display rows from one answer. Each row copies the route and adds the origin name,
	 * the distance in meters and a duration text; textxl6 holds the unit shown after the duration.
	 */
	private void loadData(String json) {
		jsons = json;
		if (DataConvert.toObjectMap(json).get("success").equals("true")) {
			data = DataConvert.toConvertObjectList(json, "schemes");
			// All schemes come in one answer and no further page is asked for, so the loading
			// footer is removed.
			listview.removeFooterView(commonUtil.loadingLayout);
			for (int i = 0; i < data.size(); i++) {

				map = new HashMap<String, Object>();
				map.put("img", R.drawable.icon_a);
				map.put("route", data.get(i).get("route"));
				map.put("textxl2", "起点");
				map.put("start_name", getIntent().getStringExtra("origin_name") + " ");
				map.put("textxl4", "全长" + data.get(i).get("distance") + "米  ");
				// The duration arrives in seconds. For 5400, hour is 1 and min is 30, giving 约
				// 1小时30; for 1500, hour is 0 and min is 25, giving 约 25. Leftover seconds under a
				// minute are dropped.
				int s = Integer.parseInt(data.get(i).get("duration").toString());
				long hour = s / 3600;// 计算所用小时
				long min = (s % 3600) / 60;
				if (hour >= 1l) {
					map.put("duration", "约 " + hour + "小时" + min);
				} else {
					map.put("duration", "约 " + min);
				}
				map.put("textxl6", "分钟");
				listview.addItem(map);
			}
		} else {
			// pageNum is already 1 when the first answer is handled, because onStart raised it, so
			// the empty toast shows only then; the footer is removed in either case.
			if (pageNum == 1) {
				showToast("未加载数据！", false);
			}
			listview.removeFooterView(commonUtil.loadingLayout);
		}

		listview.notifyDataSetChanged();
	}

	private void loadingData() {
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this, false) {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first request clears the list, adds the loading footer and binds the
				// seven row keys to the item views.
				if (pageNum == 0) {
					listview.clearData();
					// 加载提示条
					listview.addFooterView(commonUtil
							.addFootBar(R.layout.publicloadingprogress));
					listview.setDataSource(R.layout.hcfa_activity_item,
							new String[] { "img", "route", "textxl2",
									"start_name", "textxl4", "duration",
									"textxl6" }, new int[] { R.id.img,
									R.id.textxl1, R.id.textxl2, R.id.textxl3,
									R.id.textxl4, R.id.textxl5, R.id.textxl6 });
				}
				pageNum++;
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);

				loadData((String) result);

			}

			@Override
			public void onFailure(Throwable error, String message) {
				try {
					super.onFailure(error, message);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				} finally {
					// The footer is removed in finally, so it goes away whatever the calls above
					// do.
					listview.removeFooterView(commonUtil.loadingLayout);
				}
			}
		};

		Intent intent = getIntent();
		if (intent != null) {
			String origin_name = intent.getStringExtra("origin_name");
			String destination_name = intent.getStringExtra("destination_name");
			// If either name is missing, the query is sent with two empty strings instead.
			if(origin_name!=null&&destination_name!=null){
				hcdal.doQuery(origin_name, destination_name, callBack);
			}else{
				hcdal.doQuery("", "", callBack);
			}
				
		}
	}

	/**
	 * 变底色的ListBox
	 **/
	class ZdySimpleAdapter extends SimpleAdapter {

		public ZdySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * position % 2 picks the background, so even rows are white and odd rows use ghcolor: 0
		 * white, 1 ghcolor, 2 white.
		 */
		private int[] colors = new int[] { R.color.white, R.color.ghcolor };

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			view.setBackgroundResource(colors[position % 2]);
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
