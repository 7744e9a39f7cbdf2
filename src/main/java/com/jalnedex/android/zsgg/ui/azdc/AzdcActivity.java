/*
 * Station lookup screen. On creation it asks the server for every station name and fills the
 * autocomplete box with them. Each time it resumes it reloads the locally stored station history
 * from the T_STATION table into the list. Pressing the search area queries the typed name on a
 * background thread, then posts message 0 so the result is handled on the UI thread: it either
 * opens ZdxlListActivity with the returned JSON or shows the server's message. Tapping a history
 * row opens ZdActivity for that station, and a long press asks for confirmation before a second
 * handler deletes the row and reloads the list.
 */
package com.jalnedex.android.zsgg.ui.azdc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.dal.TestDal;
import com.jalnedex.android.zsgg.dal.ZdcxDal;
import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.axlc.AxlcActivity;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询主体界面
 */
public class AzdcActivity extends  BaseActivity  {
	
	/**
	 * The SetView annotation binds item taps and long presses to the methods it names; row
	 * positions from those callbacks index into returnlist.
	 */
	@SetView(id = R.id.listview,itemClick="onViewItemClick",itemLongClick="onViewItemLongClick") 
	ListView listview;
	@SetView(id = R.id.zdName) AutoCompleteTextView zdName;
	@SetView(id = R.id.backBtn,click="onViewClick") Button backBtn;
	@SetView(id = R.id.title) TextView title;
	@SetView(id = R.id.zdBtn,click="onViewClick") Button zdBtn;
	@SetView(id = R.id.xlBtn,click="onViewClick") Button xlBtn;
	@SetView(id = R.id.buttonlayout3,click="onViewClick") LinearLayout relayout1;
	@SetView(id = R.id.hcBtn,click="onViewClick") Button hcBtn;				
	private Context mContext;
	private ZdcxDal zddal;
	private List<Map<String,Object>> zdlist = new ArrayList<Map<String,Object>>();
	/**
	 * Holds the result of the last background query; the worker thread writes it and
	 * doQueryXlHostory reads it, where null leads to the network-error toast.
	 */
	Map<String,String> map;
	ProgressDialog dialog;
	SqliteUtil sqliteUtil;
	/**
	 * Backs the history adapter, so it must stay in step with what the list shows, because click
	 * positions are looked up in it.
	 */
	List<Map<String, Object>> returnlist = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;
	TestDal testDal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_activity);
		zddal = new ZdcxDal(this);
		sqliteUtil = new SqliteUtil(this);
		testDal = new TestDal(this);
		mContext = this;
		title.setText("按站点查");
	    // Depends on zddal being created above; the names arrive asynchronously and reach the
	    // autocomplete box only in the success callback.
	    InitAllZdName();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the list match the table each time the screen comes back
		// to the foreground.
		loadData();
	}
	
	/**
	 * 加载历史记录数据
	 */
	private void loadData() {
		returnlist.clear();
		adapter = new SimpleAdapter(this, returnlist, R.layout.xl_history,
				new String[] { "zdname" }, new int[] { R.id.stationName });
		listview.setAdapter(adapter);
		// Reads only rows whose line_id is "1", newest first by the time column; the adapter shows
		// only the zdname column.
		returnlist.addAll(sqliteUtil.doQuery("T_STATION", new String[] {
				"line_id","zdname" }, "line_id=?",
				new String[] { "1" }, null, null, "time desc"));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 *异步执行事件,显示等待框
	 */
	private void doload() {
		// Must be shown before the thread starts, because doQueryXlHostory dismisses it; touching
		// outside cancels the dialog but not the running query.
		dialog = ProgressDialog.show(mContext, "正在查询...", "请稍候.....");
		dialog.setCanceledOnTouchOutside(true);
		new Thread(runnable).start();
	}
	
	/**
	 * 异步加载所有站点名称
	 */
	private void InitAllZdName() {
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this,false) {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				String json = (String) result;
				// Parses the "stationNameList" array into a list of maps; setAdapter reads each
				// entry's STATION_NAME.
				zdlist = DataConvert.toConvertObjectList(json,
						"stationNameList");
				setAdapter(zdlist);
			}
			@Override
			public void onFailure(Throwable error, String msg) {
			    // The same toast is shown even if the base failure handling throws, so the user
			    // always sees the message.
			    try{
			    	super.onFailure(error, msg);
			    	showToast("无法连接到远程服务器,请检查网络！",false);
			    }catch(Exception e){
			    	showToast("无法连接到远程服务器,请检查网络！",false);
			    }
			}
		};
		zddal.doQueryAllZdName(callBack);
	}
	
	
	/**
	 * 查询站点数据，判断是否查出数据
	 */
	private void doQueryXlHostory() {
	
		// Runs on the UI thread through mhanlder and closes the dialog that doload opened.
		dialog.dismiss();
		if(map!=null){
			// The success flag is compared as the string "true"; on success the "json" value is
			// passed to the next screen unparsed.
			if(map.get("success").equals("true")){
				Intent intent = new Intent(this, ZdxlListActivity.class);
				intent.putExtra("json", map.get("json"));
				startActivity(intent);
				zdName.setText("");
			}else{
				showToast(map.get("msg"),false);
			}
		}else{
			try{
				showToast("无法连接到远程服务器,请检查网络！",false);
			}catch(Exception e){
				showToast("无法连接到远程服务器,请检查网络！",false);
			}
		}
	}
	
	/**
	 * 判断显示站点数据
	 */
	private void setAdapter(List<Map<String, Object>> list) {
		// Copies each entry's STATION_NAME into an array; for example, two entries give a two-name
		// array. An empty list leaves any earlier autocomplete adapter in place.
		String[] simplelist = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			simplelist[i] = list.get(i).get("STATION_NAME").toString();
		}
		if (list.size() > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.simple_dropdown_item, simplelist);
			zdName.setAdapter(adapter);
		}
	}
	
	/**
	 * 设置菜单跳转事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.logo:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.setting:
			// Opens the SMS composer with a prefilled body made of the down_msg string followed by
			// a download address.
			Uri smsToUri = Uri.parse("smsto:");  
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
			mIntent.putExtra("sms_body", getString(R.string.down_msg)+Constants.SERVER + "download/sqzsgg.apk");  
			startActivity(mIntent);
			break;
		case R.id.exit:
			dialogUtil.showQuitDialogFromXML(getString(R.string.dialog_title), getString(R.string.dialog_msg));
			break;
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.backBtn:
			finish();
			break;
		case R.id.hcBtn:
			startActivity(new Intent(this,MainActivity1.class));
			break;
		case R.id.xlBtn:
			startActivity(new Intent(this,AxlcActivity.class));
			break;
		// 按站点查
		case R.id.buttonlayout3:
			// Checks the raw text, so a name of only spaces passes here and is trimmed to an empty
			// string in the worker before it is queried.
			if (zdName.getText().toString().equals("")) {
				showToast("站点名不能为空！",false);
			} else {
				doload();
			}
			break;

		}

	}

	
	/**
	 * 点击历史站点，弹出站点信息页面
	 */
	@Override
	public void onViewItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		super.onViewItemClick(parent, v, position, id);
		Intent intent = new Intent(this, ZdActivity.class);
		// Passes the stored station name as the "zdName" extra, which ZdActivity reads to run its
		// route query.
		intent.putExtra("zdName", returnlist.get(position).get("zdname").toString());
		startActivity(intent);
	}
	
	/**
	 * 后台按站点名查询
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(100);
				// This blocking call runs off the UI thread; the result is stored in map before
				// the message is sent, so the handler reads the new value.
				map = testDal.doQueryZd(zdName.getText().toString()
						.trim());
				mhanlder.sendEmptyMessage(0);

			} catch (Exception e) {
				// If the query throws, no message is sent, so doQueryXlHostory does not run and
				// the progress dialog stays open until it is touched outside.
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and can
	 * update views.
	 */
	private  Handler mhanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				doQueryXlHostory();
			}
		};
	};
	
	/**
	 * 删除数据
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.what carries the list position passed to showConfirmDialog; for example, a long
			// press on row 2 gives what = 2. Every T_STATION row with that station name is
			// deleted, and then the list is rebuilt.
			sqliteUtil.doDelete("T_STATION", "zdname=?", new String[]{returnlist.get(msg.what).get("zdname").toString()});
			loadData();
		};
	};
	
	/**
	 * 点击历史站点，长按显示删除
	 */
	@Override
	public void onViewItemLongClick(AdapterView<?> parent, View v,int position, long id) {
		super.onViewItemLongClick(parent, v, position, id);
		// The position is handed on as the message code that mHandler uses to find the row.
		dialogUtil.showConfirmDialog("删除提示", "确定要删除吗？", mHandler, position);
	}
}
