/*
 * Lists the bus routes that serve the station named by the "zdName" extra and shows a clock
 * running on server time. onCreate requests the routes once; loadData parses the "routes" array,
 * builds a prediction text for each row, and adds the rows to the YListView. The loading footer is
 * removed on success, on an empty result and on failure. onResume fetches the server time and
 * starts a runnable that redraws the clock every second from the offset between server time and
 * local time. Tapping a route stores its id and direction in UserSession, adds the ids of any
 * matching Ring record, and opens ZpXlDetail.
 */
package com.jalnedex.android.zsgg.ui.azdc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.ZdcxDal;
import com.jalnedex.android.zsgg.dal.xllbDal;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 按站点查具体页面
 */
@SuppressLint("HandlerLeak")
public class ZdActivity extends BaseActivity implements XlcxImpl {

	/**
	 * Used here only to request the server time.
	 */
	private xllbDal dal;
	@SetView(id = R.id.listview, itemClick = "onViewItemClick")
	YListView listview;
	@SetView(id = R.id.backBtn, click = "onViewClick")
	Button backBtn;
	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.systemTime)
	TextView systemTime;
	/**
	 * Replaced wholesale by each parse; isXlName looks up route_id in it by list position.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Counts started requests: the list is reset only when it is 0, and the no-data toast appears
	 * only when it is 1.
	 */
	private int pageNum = 0;

	ProgressDialog dialog;
	FinalDb finalDb;
	String jsons = "";
	private ZdcxDal zddal;
	
	Date systemtime;//系统时间
	Date localtime;//当前时间
	UserSession userSession;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zdxl_activity);
		zddal = new ZdcxDal(this);
		dal = new xllbDal(this);
		userSession = new UserSession(this);
		finalDb = FinalDb.create(this);
		title.setText("路线列表");
		loadingData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		doQuerySystime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		timehandler.removeCallbacks(runnable);
	}
	
	/**
	 * 读取Finaldb,判断线路名称
	 */
	@Override
	public void isXlName(int position,Intent intent) {
		// Scans every stored Ring. When several share the route_id, the last one's extras
		// overwrite the earlier ones; when none match, no model or id extra is added.
		List<Ring> ringlist = finalDb.findAll(Ring.class);
		for (Ring r : ringlist) {
			if (r.getRouteid().equals(data.get(position).get("route_id"))) {
				intent.putExtra("model", r.getLineId());
				intent.putExtra("id", r.getId() + "");
			}
		}
	}
	
	/**
	 * 点击页面事件
	 */
	@Override
	public void onViewItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		super.onViewItemClick(parent, v, position, id);
		Intent intent = new Intent(this, ZpXlDetail.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extra named route_name carries the station name taken from this screen's own intent.
		intent.putExtra("route_name", getIntent().getStringExtra("zdName"));
		isXlName(position,intent);
		// Reads from the list view's items, which are the same maps added in loadData, so route_id
		// and direction match the tapped row.
		userSession.setxlstatus(listview.getItem(position).get("route_id").toString(), listview.getItem(position).get("direction").toString());
		startActivity(intent);
	}
	
	/**
	 * 获取服务器系统时间
	 */
	private void doQuerySystime() {
		AjaxCallBack<String> callBack = new AjaxCallBack<String>(this,false) {
			@Override
			public void onStart() {
				super.onStart();
			
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Map<String, String> map = DataConvert.toMap(result);
				String msg = map.get("success");
				// Only a "true" success value starts the clock; otherwise no time is shown.
				if (msg.equals("true")) {
					try {
						// Local time is taken straight after the server time, so the gap between
						// them gives the clock offset.
						systemtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(map.get("sysTime"));
						localtime = new Date();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					timehandler.post(runnable);
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				super.onFailure(error, msg);
			}
		};
		dal.doQuerySystemTime(callBack);
	}

	/**
	 * Has no message handling; it only schedules the clock runnable on the main thread.
	 */
	private Handler timehandler = new Handler() {

	};
	

	/**
	 * 显示与更新当前时间
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			// Shows now minus localtime plus systemtime. For example, server 10:00:05 received at
			// local 09:59:55 and drawn at local 10:00:00 displays 10:00:10.
			systemTime.setText(new SimpleDateFormat("HH:mm:ss")
					.format(new Date(new Date().getTime() - localtime.getTime() + systemtime.getTime())));
			// Reschedules itself, so one post keeps the clock ticking every second until onPause.
			timehandler.postDelayed(runnable, 1000);
		}

	};
	
	/**
	 * 获取网络数据
	 */
	private void loadingData() {

		AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>(this,false) {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first request clears the list, adds the loading footer, and binds
				// route_name, origin_terminus and prediction to the row views.
				if (pageNum == 0) {
					listview.clearData();
					listview.addFooterView(commonUtil
							.addFootBar(R.layout.publicloadingprogress));
					listview.setDataSource(R.layout.zdxl_item, new String[] {
							"route_name", "origin_terminus","prediction" }, new int[] {
							R.id.xlName, R.id.startname,R.id.endname });
				}
				pageNum++;
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				String json = (String) result;
				loadData(json);
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				try{
					super.onFailure(error, msg);
					showToast("无法连接到远程服务器,请检查网络！",false);
				}catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！",false);
				}finally{
					// The footer is removed whether or not the failure handling throws.
					listview.removeFooterView(commonUtil.loadingLayout);
				}

			}
		};
		String zdName = getIntent().getStringExtra("zdName");
		// A name made only of spaces sends an empty string; any other name is sent untrimmed.
		if (!zdName.trim().equals("")) {
			zddal.doQueryXl(zdName, ajaxCallBack);
		} else {
			zddal.doQueryXl("", ajaxCallBack);
		}
	}

	/**
	 * 加载数据
	 * @param json 网络json
	 */
	private void loadData(String json) {
		if (json != null && !json.equals("")) {
			data = DataConvert.toConvertObjectList(json, "routes");
			// The success flag is read from the first parsed route entry; an empty routes array
			// leaves only the top-level fields, with no route_id.
			if (data.get(0).get("success").equals("true") && data.get(0).get("route_id") != null) {
				jsons = json;
				listview.removeFooterView(commonUtil.loadingLayout);
				for (Map<String, Object> m : data) {
					m.put("route_name", m.get("route_name"));
					m.put("route_id",m.get("route_id"));
					m.put("origin_terminus",m.get("origin_terminus"));
					// When ispredicted is "1", the text joins the last arrival time, the last
					// station and the predicted time; any other value gives a fixed no-prediction
					// text.
					if(m.get("ispredicted").equals("1")){
						m.put("prediction","最近的车辆于"+Html.fromHtml("<font color=red>"+m.get("lastarrivetime")+"</font>")+"到达"+Html.fromHtml("<font color=red>"+m.get("lastarrivestation")+"</font>")+",预计最快于"+Html.fromHtml("<font color=red>"+m.get("predicttime")+"</font>")+"到达本站");
					}else{
						m.put("prediction","当前无预计到站时间");
					}
					m.put("direction",m.get("direction"));
					listview.addItem(m);
				}
			}
			else{
				if (pageNum == 1)
					showToast("对不起,无符合要求数据！",false);
				listview.removeFooterView(commonUtil.loadingLayout);
			}
		}
		// Runs even for a null or empty response, so the list always redraws.
		listview.notifyDataSetChanged();
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.backBtn:
			finish();
			break;

		}

	}

}
