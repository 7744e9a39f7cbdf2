/*
 * Shows the recent route-search history from the local T_LINE table and offers autocomplete over
 * all route names fetched from the server. A search matches the typed name to a route id and
 * queries on a background thread through testDal. A Handler then opens XlInfoActivity on success
 * or shows the returned message. Tapping a history row opens ZpXlDetail with extras taken from
 * stored Ring records. A long press asks for confirmation, and mHandler then deletes that row.
 * onResume reloads both lists, so rows added by XlInfoActivity appear when the user returns here.
 */
package com.jalnedex.android.zsgg.ui.axlc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.TestDal;
import com.jalnedex.android.zsgg.dal.xllbDal;
import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.axlc.impl.XlcxImpl;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.db.FinalDb;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按路线查
 */
@SuppressLint("HandlerLeak")
public class AxlcActivity1 extends BaseActivity implements XlcxImpl {

	/**
	 * Fetches the full route-name list that feeds the autocomplete field.
	 */
	private xllbDal dal;
	/**
	 * Server route list; isSeleXlName searches it by ROUTE_NAME to find ROUTE_ID. It stays empty
	 * until the name request succeeds, so a search made before then resolves to an empty ROUTE_ID.
	 */
	private List<Map<String, Object>> xllist = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;
	/**
	 * Written by the background runnable and read by handler after message 0. The handler reads
	 * the keys "success" and "msg".
	 */
	Map<String, String> map;
	@SetView(id = R.id.xlName)
	AutoCompleteTextView xlName;
	@SetView(id = R.id.listview, itemClick = "onViewItemClick", itemLongClick = "onViewItemLongClick")
	ListView listview;
	@SetView(id = R.id.buttonlayout2, itemClick = "")
	LinearLayout xllayout;
	/**
	 * History rows backing the list view; click, long-click and delete positions all index into
	 * this list.
	 */
	List<Map<String, Object>> returnlist = new ArrayList<Map<String, Object>>();
	@SetView(id = R.id.title)
	TextView title;
	@SetView(click = "onViewClick", id = R.id.xlBtn)
	Button xlBtn;
	@SetView(click = "onViewClick", id = R.id.zdBtn)
	Button zdBtn;
	@SetView(click = "onViewClick", id = R.id.hcBtn)
	Button hcBtn;
	@SetView(click = "onViewClick", id = R.id.buttonlayout2)
	LinearLayout xlcxBtn;
	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;
	private ProgressDialog dialog;
	private Context mContext;
	/**
	 * Set by isSeleXlName just before each search and read by the runnable and handler; it is ""
	 * when the typed name matches no server entry.
	 */
	private String ROUTE_ID = "";
	SqliteUtil sqliteUtil;
	UserSession userSession;
	FinalDb findDb;
	TestDal testDal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.xl_activity);
		dal = new xllbDal(this);
		sqliteUtil = new SqliteUtil(this);
		userSession = new UserSession(this);
		testDal = new TestDal(this);
		mContext = this;
		// Used only by isXlName to read stored Ring records.
		findDb = FinalDb.create(this);
		title.setText("按路线查");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both loads run here rather than in onCreate, so returning from another screen refreshes
		// the history and route names.
		InitAllXlName();
		loadData();
	}

	/**
	 * Builds a new adapter over returnlist, then refills the list with T_LINE rows whose line_id
	 * is "0", newest first. XlInfoActivity writes its history rows with line_id "0", so they
	 * appear here.
	 */
	private void loadData() {
		returnlist.clear();
		adapter = new SimpleAdapter(AxlcActivity1.this, returnlist,
				R.layout.xl_history, new String[] { "route_name",
						"origin_terminus" }, new int[] { R.id.routeName,
						R.id.stationName });
		listview.setAdapter(adapter);
		returnlist.addAll(sqliteUtil.doQuery("T_LINE", new String[] {
				"line_id", "route_name", "origin_terminus", "route_id",
				"status", "time" }, "line_id=?", new String[] { "0" }, null,
				null, "time desc"));
		adapter.notifyDataSetChanged();
	}

	/** 加载所有的路线名称 */
	private void InitAllXlName() {
		// On success, the "routeNameList" array from the JSON reply replaces xllist and is bound
		// to the autocomplete field.
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(
				AxlcActivity1.this, false) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				String json = (String) result;
				xllist = DataConvert.toConvertObjectList(json, "routeNameList");
				AxlcActivity1.this.setAdapter(xllist);
			}

			@Override
			public void onFailure(Throwable throwable, String message) {
				try {
					super.onFailure(throwable, message);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				} finally {
					// The loading footer is removed whether or not the superclass failure handler
					// throws.
					listview.removeFooterView(commonUtil.loadingLayout);
				}
				listview.removeFooterView(commonUtil.loadingLayout);
			}

		};

		dal.doQueryAllXlName(callBack);
	}

	/**
	 * Only handler dismisses this dialog, so it stays open until message 0 arrives or the user
	 * touches outside it.
	 */
	private void doloadData() {
		dialog = ProgressDialog.show(mContext, "正在查询...", "请稍候.....");
		dialog.setCanceledOnTouchOutside(true);
		new Thread(runnable).start();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(100);
				String route_name = xlName.getText().toString();

				String route_id = ROUTE_ID;
				// The result map, or null, is handed to the UI thread through message 0.
				map = testDal.doQuery(route_id, route_name);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * On "success" equal to "true", passes the typed name and ROUTE_ID to XlInfoActivity and then
	 * clears the field. Otherwise it shows the server's "msg". A null map is reported as a
	 * connection failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialog.dismiss();
				if (map != null) {
					if (map.get("success").equals("true")) {

						Intent intent = new Intent(AxlcActivity1.this,
								XlInfoActivity.class);
						intent.putExtra("route_name", xlName.getText()
								.toString());
						intent.putExtra("xlId", ROUTE_ID);
						startActivity(intent);

						xlName.setText("");
					} else {
						showToast(map.get("msg"), false);
					}
				} else {
					try {
						showToast("无法连接到远程服务器,请检查网络！", false);
					} catch (Exception e) {
						showToast("无法连接到远程服务器,请检查网络！", false);
					}
				}
			}
		}

	};

	/** 显示所有路线名称 */
	private void setAdapter(List<Map<String, Object>> list) {

		// The dropdown shows each entry's ROUTE_NAME. This reuses the adapter field, which
		// loadData also assigns.
		adapter = new SimpleAdapter(this, list,
				R.layout.simple_dropdown_item, new String[] { "ROUTE_NAME" },
				new int[] { R.id.text1 });
		xlName.setAdapter(adapter);
		xlName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the chosen name into the field. Clearing focusability drops the current
				// focus, and re-enabling touch focus lets a later tap focus the field again.
				TextView tv = (TextView) view.findViewById(R.id.text1);
				xlName.setText(tv.getText().toString());
				xlName.setFocusable(false);
				xlName.setFocusableInTouchMode(true);
			}

		});

	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		case R.id.buttonlayout2:
			// An empty name is rejected. Otherwise ROUTE_ID must be resolved before doloadData,
			// because the runnable reads it.
			if (xlName.getText().toString().equals("")) {
				showToast("路线名不能为空！", false);
			} else {
				isSeleXlName();
				doloadData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onViewItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		super.onViewItemClick(parent, v, position, id);
		Intent intent = new Intent(this, ZpXlDetail.class);
		// isXlName fills the ZpXlDetail extras, and the row's route_id and status are stored in
		// the session before launch.
		isXlName(position, intent);
		userSession.setxlstatus(returnlist.get(position).get("route_id")
				.toString(), returnlist.get(position).get("status").toString());
		startActivity(intent);

	}

	@Override
	public void onViewItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		super.onViewItemLongClick(parent, v, position, id);
		// mHandler receives position as msg.what and uses it as the row index to delete.
		dialogUtil.showConfirmDialog("删除提示", "确定要删除吗？", mHandler, position);
	}

	/** 选中了路线名 */
	@Override
	public void isXlName(int position, Intent intent) {
		// Every Ring whose route id equals the row's route_id overwrites the extras, so the last
		// match wins; with no match the intent gets none of them.
		List<Ring> ringlist = findDb.findAll(Ring.class);
		for (Ring r : ringlist) {
			if (r.getRouteid().equals(returnlist.get(position).get("route_id"))) {
				intent.putExtra("model", r.getLineId());
				intent.putExtra("route_name", r.getDcxName());
				intent.putExtra("id", r.getId() + "");
			}
		}
	}

	/** 是否选中了路线 */
	private void isSeleXlName() {
		// Takes the first entry whose ROUTE_NAME equals the typed text exactly. For example,
		// typing "20" does not match "202", so ROUTE_ID becomes "".
		int number = 0;
		for (int i = 0; i < xllist.size(); i++) {
			if (xllist.get(i).containsKey("ROUTE_NAME")
					&& xllist.get(i).get("ROUTE_NAME")
							.equals(xlName.getText().toString())) {
				ROUTE_ID = xllist.get(i).get("ROUTE_ID").toString();
				number++;
				break;
			}
		}
		if (number == 0) {
			ROUTE_ID = "";
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Deletes every history row with the same route_id and status, then reloads the list
			// so positions match the table again.
			sqliteUtil.doDelete(
					"T_LINE",
					"route_id=? and status=?",
					new String[] {
							returnlist.get(msg.what).get("route_id").toString(),
							returnlist.get(msg.what).get("status").toString() });
			loadData();
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting:
			// Opens the SMS composer with no recipient and a preset message body.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			mIntent.putExtra("sms_body", "宿迁掌上公交正式上线，欢迎广大乘客下载使用！");
			startActivity(mIntent);
			break;
		case R.id.exit:
			dialogUtil.showQuitDialogFromXML(getString(R.string.dialog_title),
					getString(R.string.dialog_msg));
			break;
		case R.id.logo:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		}
		// Returns false for every item, including the handled ones.
		return false;
	}

}
