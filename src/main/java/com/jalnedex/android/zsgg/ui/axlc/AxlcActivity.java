/*
 * Lets the user look up a route by name and keeps a local history of routes in the T_LINE table.
 * On every resume it fetches all route names from xllbDal into xllist to feed the autocomplete
 * field, and reloads the history list. The search button resolves the typed name to ROUTE_ID
 * through xllist; a worker thread then queries TestDal and posts message 0 to the handler, which
 * opens XlInfoActivity on success. Tapping a history row opens ZpXlDetail with extras taken from
 * stored Ring records, and a long press offers to delete that row from T_LINE.
 */
package com.jalnedex.android.zsgg.ui.axlc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.util.Constants;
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

public class AxlcActivity extends BaseActivity implements XlcxImpl{
	
	@SetView(id=R.id.title)
	TextView title;
	
	@SetView(click="onViewClick",id=R.id.buttonlayout2)
	LinearLayout xlcxBtn;
	
	@SetView(id=R.id.xlName)
	AutoCompleteTextView xlName;
	
	@SetView(id=R.id.buttonlayout2,itemClick="")
	LinearLayout xllayout;
	
	@SetView(click="onViewClick",id=R.id.hcBtn)
	Button hcBtn;
	
	@SetView(click="onViewClick",id=R.id.xlBtn)
	Button xlBtn;
	
	@SetView(click="onViewClick",id=R.id.zdBtn)
	Button zdBtn;
	
	@SetView(click="onViewClick",id=R.id.backBtn)
	Button backBtn;
	
	private ProgressDialog dialog;
	
	@SetView(id=R.id.listview,itemClick="onViewItemClick",itemLongClick="onViewItemLongClick")
	ListView listview;
	private xllbDal dal;
	/**
	 * Route list from the server, each map holding ROUTE_NAME and ROUTE_ID. It is replaced on
	 * every successful fetch and searched by isSeleXlName.
	 */
	private List<Map<String, Object>> xllist=new ArrayList<Map<String, Object>>();
	
	/**
	 * The one list behind the history adapter, cleared and refilled rather than replaced, so list
	 * positions in the item handlers index it directly.
	 */
	List<Map<String, Object>> 	returnlist=new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;
	SqliteUtil sqliteUtil;
	TestDal testDal;
	/**
	 * Set by isSeleXlName before each search, and empty when the typed name matches no known
	 * route.
	 */
	private String ROUTE_ID="";
	 
	/**
	 * Written by the worker thread and read on the main thread by the handler after message 0.
	 */
	Map<String, String> map;
	UserSession userSession;
	FinalDb findDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xl_activity);
		dal=new xllbDal(this);
		sqliteUtil=new SqliteUtil(this);
		userSession=new UserSession(this);
		testDal=new TestDal(this);
		findDb=FinalDb.create(this);
		title.setText("按路线查");
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both loads run on every resume, so the route names and history are fetched again each
		// time the screen returns.
		InitAllXlName();
		loadData();
		// Opening the dropdown on focus shows suggestions before anything is typed.
		xlName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					view.showDropDown();
				}
			}
		});
	}
	
	/**
	 * A fresh adapter is bound before filling. The query takes T_LINE rows whose line_id is "0",
	 * newest time first, and notifyDataSetChanged makes the list show the added rows.
	 */
	private void loadData() {
		returnlist.clear();
		adapter = new SimpleAdapter(this, returnlist,
				R.layout.xl_history,
				new String[] { "route_name","origin_terminus" },
				new int[] { R.id.routeName,R.id.stationName });
		listview.setAdapter(adapter);
		returnlist.addAll(sqliteUtil.doQuery("T_LINE",new String[]{"line_id","route_name","origin_terminus","route_id","status","time"},"line_id=?", new String[]{"0"},null,null,"time desc"));
		adapter.notifyDataSetChanged();
		
	}
	
	private void InitAllXlName() {
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this,false) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object arg0) {
				super.onSuccess(arg0);
				String json = (String) arg0;
				// Replaces the route list wholesale and rebinds the autocomplete; an empty result
				// leaves the previous suggestions in place.
				xllist=DataConvert.toConvertObjectList(json, "routeNameList");
				setAdapter(xllist);
				
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				try{
					super.onFailure(arg0, arg1);
					showToast("无法连接到远程服务器,请检查网络！",false);
				}catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！",false);
				}finally{
					listview.removeFooterView(commonUtil.loadingLayout);
				}
				listview.removeFooterView(commonUtil.loadingLayout);
			}
		};
		dal.doQueryAllXlName(callBack);
	}
	
	/**
	 * The dialog appears first; the query itself runs on a separate thread, and the result comes
	 * back through the handler.
	 */
	private void doloadData(){
		dialog = ProgressDialog.show(AxlcActivity.this,"正在查询...", "请稍候.....");
		dialog.setCanceledOnTouchOutside(true);
		new Thread(runnable).start();
	}
	
	private Runnable runnable= new Runnable() {
		@Override
		public void run() {
			try
			{
				Thread.sleep(100);
				String route_name = xlName.getText().toString();
				String route_id=ROUTE_ID;
			
				map=testDal.doQuery(route_id, route_name);
				// Message 0 is the only code the handler acts on.
				handler.sendEmptyMessage(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Selecting a suggestion copies its text into the field. Toggling focusability removes focus
	 * and then makes the field focusable again, so the next tap refocuses it and the focus
	 * listener reopens the dropdown.
	 */
	private void setAdapter(List<Map<String, Object>> list) {
		if(list.size()>0){
			for (int i = 0; i < 2; i++) {
				SimpleAdapter adapter = new SimpleAdapter(AxlcActivity.this, list,
						R.layout.simple_dropdown_item, 
						new String[] { "ROUTE_NAME" },
						new int[] { R.id.text1 });
				xlName.setAdapter(adapter);
			}
			xlName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					TextView tv = (TextView) arg1
							.findViewById(R.id.text1);
					xlName.setText(tv.getText().toString());
					xlName.setFocusable(false);
					xlName.setFocusableInTouchMode(true);
				}
			});
		}else{
			return;
		}
	}
	
	/**
	 * Every stored Ring whose route id equals the tapped row's route_id writes the extras. If
	 * several match, the last one in findAll order wins; if none match, the intent carries no
	 * extras.
	 */
	@Override
	public void isXlName(int position,Intent intent){
		List<Ring> ringlist=findDb.findAll(Ring.class);
		for(Ring r:ringlist){
			if(r.getRouteid().equals(returnlist.get(position).get("route_id"))){
				intent.putExtra("model", r.getLineId());
				intent.putExtra("route_name", r.getDcxName());
				intent.putExtra("id",String.valueOf(r.getId()));
			}
		}
	}
	
	/**
	 * Takes ROUTE_ID from the first entry whose ROUTE_NAME equals the typed text exactly and
	 * returns at once. With no match, for example text typed without choosing a suggestion,
	 * ROUTE_ID becomes "" and the query is sent with an empty id.
	 */
	private void isSeleXlName(){
		int number=0;
		for (int i=0;i<xllist.size();i++){
			if(xllist.get(i).containsKey("ROUTE_NAME")){
				if(xllist.get(i).get("ROUTE_NAME").equals(xlName.getText().toString())){
					ROUTE_ID=xllist.get(i).get("ROUTE_ID").toString();
					number=number+1;
					return;
				}
			}
		}
		if(number==0){
			ROUTE_ID="";
		}
	}
	
	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.buttonlayout2:
			// No trim here, so a field of only spaces passes this check.
			if(xlName.getText().toString().equals("")){
				showToast("路线名不能为空！",false);
			}else{
				// Must run before doloadData, because the worker reads ROUTE_ID when it starts.
				isSeleXlName();
				doloadData();
			}
			
			break;
		}
	}
	
	@Override
	public void onViewItemClick(AdapterView<?> arg0, View v, int position,long arg3) {
		
		super.onViewItemClick(arg0, v, position, arg3);
		Intent intent=new Intent(this,ZpXlDetail.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		isXlName(position,intent);
		// Records the tapped row's route_id and status in the session before the detail screen
		// opens.
		userSession.setxlstatus(returnlist.get(position).get("route_id").toString(),returnlist.get(position).get("status").toString());
		startActivity(intent);
	}
	
	@Override
	public void onViewItemLongClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
		super.onViewItemLongClick(arg0, v, position, arg3);
		
		// route_id and status together pick the rows the confirm button deletes.
		final String resultMsg=returnlist.get(position).get("route_id").toString();
		final String direction =returnlist.get(position).get("status").toString();
			showDialog("删除提示", "确定要删除吗？", resultMsg,direction);
		
	}
	
	/**
	 * Created on the main thread, so it can touch views. The dialog is dismissed first; a null map
	 * shows the connection message. On success the typed name and the resolved ROUTE_ID go to
	 * XlInfoActivity, then the field is cleared.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialog.dismiss();
				if(map!=null){
					if(map.get("success").equals("true")){
						
							
						Intent intent=new Intent(AxlcActivity.this,XlInfoActivity.class);
						intent.putExtra("route_name", xlName.getText().toString());
						intent.putExtra("xlId", ROUTE_ID);
						startActivity(intent);
						xlName.setText("");
							
					}else{
						showToast(map.get("msg"),false);
					}
				}else{
					try{
						showToast("无法连接到远程服务器,请检查网络！",false);
					}catch (Exception e) {
						showToast("无法连接到远程服务器,请检查网络！",false);
					}
				}
				
			}
		}
	};
	
	private String showErrorMsg = "请检查Style是否有dialog样式,布局文件是否有confirm_dialog.xml,是否有两个TextView ID分别为pTitle,pMsg，是否有两个Button ID为别为:confirm_btn,cancel_btn";
	/**
	 * Builds a confirm dialog from the dialog style and the confirm_dialog layout. Confirm deletes
	 * the matching T_LINE rows and reloads the list. Any exception while building it, such as a
	 * missing view id, shows showErrorMsg as a long toast and in the log.
	 */
	public void showDialog(String title, String Msg,final String resultMsg,final String direction) {
		try {
			final Dialog builder = new Dialog(this, R.style.dialog);
			builder.setContentView(R.layout.confirm_dialog);
			TextView ptitle = (TextView) builder.findViewById(R.id.pTitle);
			TextView pMsg = (TextView) builder.findViewById(R.id.pMsg);
			ptitle.setText(title);
			pMsg.setText(Html.fromHtml(Msg));
			Button confirm_btn = (Button) builder.findViewById(R.id.confirm_btn);
			Button cancel_btn = (Button) builder.findViewById(R.id.cancel_btn);
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sqliteUtil.doDelete("T_LINE", "route_id=? and status=?", new String[]{resultMsg,direction});
					loadData();
					builder.dismiss();
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			Toast.makeText(this, showErrorMsg, Toast.LENGTH_LONG).show();
			Log.v("自定义弹框：", showErrorMsg);
			e.printStackTrace();
		}

	}
	
	/**
	 * Menu actions: logo opens LoginActivity, setting opens the SMS composer prefilled with a
	 * download message, exit shows the quit dialog. False is returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Uri smsToUri = null;
		Intent mIntent = null;
		switch (item.getItemId()) {
		case R.id.logo:
			startActivity(new Intent(AxlcActivity.this,LoginActivity.class));
			break;
		case R.id.setting:
			smsToUri = Uri.parse("smsto:");
			mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", getString(R.string.down_msg)+Constants.SERVER + "download/sqzsgg.apk");
			startActivity(mIntent);
			break;
		case R.id.exit:
			dialogUtil.showQuitDialogFromXML(getString(R.string.dialog_title),
					getString(R.string.dialog_msg));
			break;
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	/**
	 * The back key finishes this screen, and the event is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){//如果重写了该方法，事件响应是在该方法中处理
		if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
			finish();
		 }
		return super.onKeyDown(keyCode, event);
	}
	
}
