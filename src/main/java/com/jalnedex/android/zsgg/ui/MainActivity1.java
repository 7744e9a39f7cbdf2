/*
 * Builds the home screen: a grid of feature tiles, an advertising carousel filled by a network
 * request, and an exit path that confirms, logs out and ends the process. onCreate builds the
 * menus list before setView binds it to the grid, then starts the XlcxServices service and asks
 * LoginDal for banner data. The banner callback creates the carousel adapter over bannerList, and
 * loadBanner later appends rows to that same list and notifies the adapter. The back key and the
 * exit menu item both open a confirm dialog whose message code 12003 reaches loginhandler, which
 * calls doLoginout and then sysExit.
 */
package com.jalnedex.android.zsgg.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.jalnedex.android.widget.CircleFlowIndicator;
import com.jalnedex.android.widget.ViewFlow;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.adapter.SligeAdvertiseAdapter;
import com.jalnedex.android.zsgg.dal.LoginDal;
import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.axlc.AxlcActivity;
import com.jalnedex.android.zsgg.ui.azdc.AzdcActivity;
import com.jalnedex.android.zsgg.ui.clock.ClockActivity;
import com.jalnedex.android.zsgg.ui.gjsc.GjsclbActivity;
import com.jalnedex.android.zsgg.ui.hcfa.HcaActivity;
import com.jalnedex.android.zsgg.ui.news.NewsActivity;
import com.jalnedex.android.zsgg.ui.pjts.PjtsListActivity;
import com.jalnedex.android.zsgg.ui.pushmessage.Announcement;
import com.jalnedex.android.zsgg.ui.services.XlcxServices;
import com.jalnedex.android.zsgg.ui.setting.XtzxActivity;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.util.ActivityStackControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity1 extends BaseActivity {

	GridView gridview;
	/**
	 * Tile rows for the grid, indexed by grid position: imgmenu and menutitle are shown, intent is
	 * the target, and the optional status or settings keys choose the click branch in setView.
	 */
	List<Map<String, Object>> menus;
	UserSession userSession;
	LoginDal loginDal;
	SligeAdvertiseAdapter sligeAdvertiseAdapter;
	@SetView(id = R.id.viewflow)
	ViewFlow viewFlow;
	@SetView(id = R.id.viewflowindic)
	CircleFlowIndicator circleFlowIndicator;
	/**
	 * Rows the carousel adapter holds; it is only appended to, so rows added by loadBanner appear
	 * through the adapter built in onStart.
	 */
	private List<Map<String, Object>> bannerList = new ArrayList<Map<String, Object>>();
	/**
	 * Rows parsed from the latest banner response; each response replaces this list as a whole.
	 */
	private List<Map<String, Object>> bannerReturnList = new ArrayList<Map<String, Object>>();
	Intent intent;
	SqliteUtil sqliteUtil;
	Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		loginDal = new LoginDal(this);
		userSession = new UserSession(this);
		sqliteUtil = new SqliteUtil(this);
		gridview = (GridView) findViewById(R.id.gridview);
		backBtn=(Button) findViewById(R.id.backBtn);
		backBtn.setBackgroundResource(R.drawable.i_bus);
		backBtn.setVisibility(View.VISIBLE);
		// loadMenu must run before setView, because setView hands menus to the grid adapter and
		// reads it on every click.
		loadMenu();
		setView();
		intent = new Intent(this, XlcxServices.class);
		startService(intent);
		loadingBanner();
	}

	/**
	 * 
	 * 获取图片图片
	 * 
	 */
	private void loadingBanner() {
		// The adapter is built in onStart, before any response arrives, so the ViewFlow is bound
		// to the empty bannerList and loadBanner only has to append rows and notify.
		AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>(this, false) {
			@Override
			public void onStart() {
				super.onStart();
				sligeAdvertiseAdapter = new SligeAdvertiseAdapter(MainActivity1.this,
						R.layout.main_pic, new String[] { "p_path" },
						new int[] { R.id.banner }, bannerList, viewFlow);
				sligeAdvertiseAdapter.setViewBinder();
				viewFlow.setAdapter(sligeAdvertiseAdapter);

			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				loadBanner(result);
			}

			@Override
			public void onFailure(Throwable t, String msg) {
				super.onFailure(t, msg);
			}
		};

		loginDal.doImage(ajaxCallBack);
	}

	/**
	 * 
	 * 返回图片
	 * 
	 */

	private void loadBanner(String json) {

		// Only the first parsed row's success field decides the branch. For example, success
		// "true" with adv_url "a.jpg" gives p_path = Constants.SERVER + "a.jpg" for that row.
		bannerReturnList = DataConvert.toConvertObjectList(json, "advs");
		if ("true".equals(bannerReturnList.get(0).get("success"))) {
			for (Map<String, Object> map : bannerReturnList) {
				map.put("p_path", Constants.SERVER + map.get("adv_url"));
				bannerList.add(map);
			}
		}else {
			// Otherwise one row with an empty p_path is added, so the carousel still has a single
			// item.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("p_path", "");
			bannerList.add(map);
		}

		// The indicator is attached only once data has arrived, and then the adapter is told that
		// the shared list has changed.
		viewFlow.setFlowIndicator(circleFlowIndicator);
		sligeAdvertiseAdapter.notifyDataSetChanged();

	}

	private void setView() {
		SimpleAdapter adapter = new SimpleAdapter(context, menus,
				R.layout.main_item, new String[] { "imgmenu", "menutitle" },
				new int[] { R.id.imgmenu, R.id.menutitle });
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Branches: a tile with status (only the alarm tile) launches and sets userSession
				// show to "1". A tile with settings records Constants.settings and requires login.
				// Any other tile with an intent launches directly.
				Intent intent = (Intent) menus.get(position).get("intent");
				String clock = (String)menus.get(position).get("status");
				String settings = (String)menus.get(position).get("settings");
				if (intent != null) {
					if (clock==null) {
						if (settings!=null) {
							if (settings.equals("gjsc")) {
								Constants.settings = "gjsc";
								// Constants.settings is set before this login check, so it is
								// already recorded when LoginActivity opens.
								if (Constants.notLoggedIn) {
									showToast("用户未登录,请登录！", false);
									startActivity(new Intent(
											MainActivity1.this,
											LoginActivity.class));
								} else {
									startActivity(intent);
								}
							}else {
								// Any settings value other than "gjsc" is handled as "pjts";
								// activityid is reset to 0 only just before that screen launches.
								Constants.settings = "pjts";
								if (Constants.notLoggedIn) {
									showToast("用户未登录,请登录！", false);
									startActivity(new Intent(
											MainActivity1.this,
											LoginActivity.class));
								} else {
									Constants.activityid = 0;
									startActivity(intent);
								}
							}
						}else {
							startActivity(intent);
						}
						
					}else {
						startActivity(intent);
						userSession.setshow("1");
					}
					
					
				}
			}
		});
	}

	private void loadMenu() {
		menus = new ArrayList<Map<String, Object>>();
		// The order of adds fixes grid positions, and the click listener looks tiles up by
		// position in this list.
		Intent intent = new Intent(this, AxlcActivity.class);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgmenu", R.drawable.axl_);
		map.put("menutitle", "按路线查");
		map.put("intent", intent);
		menus.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("imgmenu", R.drawable.azd_);
		map1.put("menutitle", "按站点查");
		map1.put("intent", new Intent(this, AzdcActivity.class));
		menus.add(map1);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("imgmenu", R.drawable.azz_);
		map6.put("menutitle", "换乘查询");
		map6.put("intent", new Intent(this, HcaActivity.class));
		menus.add(map6);
		
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("imgmenu", R.drawable.tzgg);
		map7.put("menutitle", "通知公告");
		map7.put("intent", new Intent(this, Announcement.class));
		menus.add(map7);
		
		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("imgmenu", R.drawable.gjxw_);
		map8.put("menutitle", "公交新闻");
		map8.put("intent", new Intent(this, NewsActivity.class));
		menus.add(map8);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("imgmenu", R.drawable.yyxl_);
		map2.put("menutitle", "预约响铃");
		map2.put("intent", new Intent(this, ClockActivity.class));
		// The status key routes this tile to the direct-launch branch that also updates
		// userSession.
		map2.put("status", "clock");
		menus.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("imgmenu", R.drawable.gjsc_);
		map3.put("menutitle", "公交收藏");
		// The settings key sends this tile through the login check in the click listener.
		map3.put("settings", "gjsc");
		map3.put("intent", new Intent(this, GjsclbActivity.class));
		menus.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("imgmenu", R.drawable.pjts_);
		map4.put("menutitle", "投诉评价");
		map4.put("settings", "pjts");
		map4.put("intent", new Intent(this, PjtsListActivity.class));
		menus.add(map4);

		Map<String, Object> map9 = new HashMap<String, Object>();
		map9.put("imgmenu", R.drawable.dl_);
		map9.put("menutitle", "个人中心");
		map9.put("intent", new Intent(this, XtzxActivity.class));
		menus.add(map9);

	}

	/**
	 * Stops the service started in onCreate, brings the home screen forward, finishes the
	 * activities tracked by ActivityStackControl, then ends the process.
	 */
	private void sysExit() {
		// 退出应用,关闭服务
		stopService(new Intent(this, XlcxServices.class));
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		ActivityStackControl.finishProgram();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void doLoginout() {

		// sysExit runs on both success and failure, so leaving the app never depends on the logout
		// request succeeding.
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this, true) {
			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				sysExit();
			}

			@Override
			public void onFailure(Throwable t, String msg) {
				super.onFailure(t, msg);
				sysExit();
			}
		};

		loginDal.loginout(callBack);
	}

	/**
	 * Receives the confirm dialog's result; only code 12003, the one both exit paths pass, starts
	 * the logout.
	 */
	private Handler loginhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 12003) {
				doLoginout();
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.logo:// 重新登录
			// Clears Constants.settings, the value gated tiles set before their login check.
			Constants.settings = "";
			if (!Constants.notLoggedIn) {
				Toast.makeText(
						this,
						"用户" + userSession.getremeberUser() + "已登录，无需重新登录！",
						Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;

		case R.id.setting:// 发送信息
			// "smsto:" without a number opens an SMS composer whose body is the down_msg string
			// followed by the APK path on Constants.SERVER.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", getString(R.string.down_msg)
					+Constants.SERVER + "download/sqzsgg.apk");
			startActivity(mIntent);

			break;

		case R.id.exit:
			dialogUtil.showConfirmDialog(getString(R.string.dialog_title),
					getString(R.string.dialog_msg), loginhandler, 12003);
			break;
		}

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passed on so that ViewFlow can react to the new configuration as well.
		viewFlow.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and leads to the same exit confirmation as the exit menu item,
		// so it never simply closes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialogUtil.showConfirmDialog(getString(R.string.dialog_title),
					getString(R.string.dialog_msg), loginhandler, 12003);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
