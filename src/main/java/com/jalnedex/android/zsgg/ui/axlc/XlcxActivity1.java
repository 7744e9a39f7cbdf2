/*
 * Shows one bus route's stations with live vehicle markers and lets the user save a single arrival
 * reminder for a chosen station. Each resume posts a runnable that, through mHandler, fires a GPS
 * request and a route request together; the route reply fills the list through loadData, which
 * overlays Constants.gpslist, and a GPS reply arriving after the route reply redraws the list. The
 * route and direction come from userSession.getxlstatus(). The selected station, reminder mode and
 * distance live in the shared Constants fields dcx, index and julitx, which the pickers update and
 * the save dialog writes into a Ring row in FinalDb. onResume registers mHandler as
 * Constants.serviceHanlder; pause, stop and destroy set Constants.isstop, and pause and destroy
 * also unregister the handler.
 */
package com.jalnedex.android.zsgg.ui.axlc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.GjscListDal;
import com.jalnedex.android.zsgg.dal.xllbDal;
import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.util.Constants;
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

public class XlcxActivity1 extends BaseActivity {
	/**
	 * Station list. Row 0 is the first stop and rows 1 onward back the entries of lists, so a row
	 * index is one more than its lists index.
	 */
	@SetView(id = R.id.listview, itemClick = "onViewItemClick")
	YListView listView;
	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;
	@SetView(click = "onViewClick", id = R.id.dczSPN)
	Button dczBtn;
	@SetView(click = "onViewClick", id = R.id.xlmsSPN)
	Button xlmsBtn;
	@SetView(click = "onViewClick", id = R.id.jlSPN)
	Button jlBtn;
	@SetView(click = "onViewClick", id = R.id.scBtn)
	Button scBtn;
	@SetView(click = "onViewClick", id = R.id.tspjBtn)
	Button showBtn;
	@SetView(id = R.id.time)
	TextView time;
	@SetView(id = R.id.flastInfo)
	TextView fastInfo;
	@SetView(id = R.id.end_text)
	TextView end_text;
	@SetView(id = R.id.seName)
	TextView seName;
	@SetView(id = R.id.xlName)
	TextView xlName;
	@SetView(id = R.id.bluestartionleft)
	ImageView station_start;
	@SetView(id = R.id.titlesq)
	TextView titlesq;
	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.textsc)
	TextView textsc;
	@SetView(id = R.id.layouts)
	LinearLayout layouts;
	/**
	 * Created in each onResume by doqueryxl and dismissed by the route reply, its failure, and the
	 * pause, stop and destroy callbacks.
	 */
	ProgressDialog dialog;
	UserSession userSession;
	xllbDal xllbDal;
	Intent mService;
	SqliteUtil sqliteUtil;
	GjscListDal gjscdal;
	TelephonyManager mTelephonyMgr;
	String model;
	FinalDb db;
	SimpleAdapter adapter;
	AlertDialog mDialog;
	/**
	 * Rows parsed from the last route reply. Entry 0 also carries route-level fields such as
	 * success, ROUTE_NAME and ROUTE_ID, which the save and favorite actions read.
	 */
	List<Map<String, Object>> list;
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Maps a GPS status code to the drawable for a row's start marker. Codes "0" and "1" share the
	 * blue icon and "2" is yellow; loadData looks the codes up as strings.
	 */
	Map<String, Integer> maps = new HashMap<String, Integer>();
	/**
	 * Reminder modes. The chosen position is kept in Constants.index and stored as a Ring's
	 * lineId, so showBox stops the media player for 0 and the vibrator for 2, and stopmusic forces
	 * 1.
	 */
	private String[] vitrbor = { "响铃", "不响铃", "震动" };
	/**
	 * Distance choices. Position julitx is saved as Ring count julitx + 1: choosing the third
	 * entry stores count 3, and doqueryhistory turns it back into julitx 2.
	 */
	private String[] timbor = { "距离1站提醒", "距离2站提醒", "距离3站提醒", "距离4站提醒 ", "距离5站提醒" };
	String jsons = "";
	int index = 0;
	int julitx = 0;
	int status = 0;
	int number = 0;
	String id;
	SimpleDateFormat dateformat;
	/**
	 * Station names for the station picker, filled once by loadData with every row except row 0,
	 * so lists[i] is the name in row i + 1.
	 */
	String[] lists = {};
	/**
	 * Set after the first successful loadData, so lists is built only once per activity instance
	 * even though loadData runs again on later replies.
	 */
	boolean fag = false;
	boolean vibrtor = false;
	int shockstatus = 0;
	/**
	 * Holds "(origin ->terminus)". loadData empties and refills it, and a newly saved Ring stores
	 * its text as origin_terminus.
	 */
	StringBuffer buffer = new StringBuffer();
	long[] pattern = { 2000, 3000 };
	/**
	 * 0 until the favorite status has been requested after a resume; setSelection sets it to 1.
	 */
	private int xlcxStatus = 0;
	String route_name = "";
	/**
	 * Lets setSelection jump to route_name at most once per activity instance.
	 */
	private boolean routestatus = false;
	/**
	 * Raw route reply, kept so a later GPS reply can redraw the list through loadData; empty until
	 * the first route reply arrives.
	 */
	String json = "";

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlxx_activity1);
		title.setText("路线信息");
		titlesq.setVisibility(View.GONE);
		gjscdal = new GjscListDal(this);
		userSession = new UserSession(this);
		xllbDal = new xllbDal(this);
		sqliteUtil = new SqliteUtil(this);
		dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		maps.put("0", R.drawable.blue);
		maps.put("1", R.drawable.blue);
		maps.put("2", R.drawable.yellow);
		showBtn.setVisibility(View.VISIBLE);
		showBtn.setText("设置响铃");
		// Seeds Constants.juli with the distance button's layout text before any choice is made.
		Constants.juli = jlBtn.getText().toString();
		db = FinalDb.create(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When present, the "status" extra is used as the id of a Ring row and opens its reminder
		// dialog. Otherwise the "id" extra names the Ring to edit, and it may be null for a new
		// reminder.
		id = getIntent().getStringExtra("status");
		if (id != null && !id.equals("")) {
			showBox();
		} else {
			id = getIntent().getStringExtra("id");
		}
		route_name = getIntent().getStringExtra("route_name");
		// Resets the shared flags for a visible screen. clockstatus 0 lets the next successful
		// loadData reload the saved reminder once, and xlcxStatus 0 lets setSelection ask for the
		// favorite status again.
		Constants.alterdialog = 0;
		xlcxStatus = 0;
		userSession.setvible(0);
		Constants.isstop = false;
		Constants.serviceHanlder = mHandler;
		userSession.setshow("1");
		Constants.index = 0;
		Constants.clockstatus = 0;
		doqueryxl();
		showActivity();
	}

	private void showBox() {

		// Requires id to name an existing Ring; the message joins its route, station and distance
		// labels.
		Ring ring = db.findById(id, Ring.class);
		// A previous reminder dialog is dismissed first, so at most one stays on screen.
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(ring.getXlName() + "路," + ring.getDcxName() + "站,"
				+ ring.getJutxName());
		// Not cancelable, so the user must pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Acknowledging turns the reminder off: stopmusic saves it as silent and inactive,
				// then the settings panel closes.
				stopmusic();
				layouts.setVisibility(View.GONE);
				showBtn.setText("设置响铃");
			}
		});
		dialog.setNegativeButton("继续提醒", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Continuing re-arms the reminder with state "0" and silences only the current
				// alert: the media player when its mode is 0, the vibrator when its mode is 2.
				Ring ring = db.findById(id, Ring.class);
				ring.setState("0");
				db.update(ring);

				// Errors while stopping playback are printed and otherwise ignored.
				try {
					if (ring.getLineId().equals("0")) {
						if (Constants.mediaPlayer != null) {
							Constants.mediaPlayer.stop();
							Constants.mediaPlayer.release();
							Constants.mediaPlayer = null;
						}
					} else if (ring.getLineId().equals("2")) {
						if (Constants.vibrator != null)
							Constants.vibrator.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		mDialog = dialog.create();
		mDialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void doqueryxl() {
		// Clears the rows and shows a progress dialog that the route reply, or its failure,
		// dismisses.
		listView.clearData();
		dialog = new ProgressDialog(this);
		dialog.setTitle("正在加载数据");
		dialog.setMessage("请稍等...");
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// Binds each row's station name plus the start and end marker images and their texts.
		// loadData fills those marker keys from the GPS data.
		listView.setDataSource(new SimpleAdapters(this, listView
				.getDataSource(), R.layout.xlxx_activity_item, new String[] {
				"STATION_NAME", "ENDSTATION", "ENDSTATIONTEXT",
				"STARTSTATION", "STARTSTATIONTEXT" }, new int[] {
				R.id.textzhanpai, R.id.endstaion, R.id.endstationtext,
				R.id.bluestartionleft, R.id.bluestationtext }));
		// The requests start from the runnable rather than directly, after a 100 ms wait on the
		// handler's thread.
		mHandler.post(runnable);
	}

	private void loadingData() {
		AjaxCallBack<String> callBack = new AjaxCallBack<String>(this, false) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				// Saves the reply so that a later GPS reply can redraw with it.
				XlcxActivity1.this.json = json;
				loadData(json);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				try {
					super.onFailure(t, strMsg);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				} finally {
					listView.removeFooterView(commonUtil.loadingLayout);
					dialog.dismiss();
				}
			}
		};
		// Index 0 of the session's route state is the route id and index 1 the direction. If
		// either is empty, no request is sent and the progress dialog stays until a lifecycle
		// callback dismisses it.
		String route_id = userSession.getxlstatus()[0];
		String direction = userSession.getxlstatus()[1];
		if (!route_id.equals("")
				&& !direction.equals(""))
			xllbDal.doQuery(route_id, direction, callBack);
	}

	private void doQueryGps() {
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this, false) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				// Stores the vehicle positions globally. If the route reply has already arrived,
				// the list is redrawn at once; otherwise the route reply draws them when it comes.
				Constants.gpslist = DataConvert.toConvertObjectList(
						(String) result, "gps");
				if (!json.equals("")) {
					loadData(json);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				try {
					super.onFailure(t, strMsg);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				}
			}
		};
		String route_id = userSession.getxlstatus()[0];
		String direction = userSession.getxlstatus()[1];
		if (!route_id.equals("")
				&& !direction.equals(""))
			xllbDal.doQueryGPS(callBack, route_id, direction);
	}

	private void isSc() {
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this, false) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				Map<String, String> map = DataConvert
						.toMap((String) result);
				// A success value of "false" is shown as a saved route, and any other value as
				// unsaved.
				if (map.get("success").equals("false")) {
					scBtn.setBackgroundResource(R.drawable.sc_);
					textsc.setText("路线已收藏");
				} else {
					scBtn.setBackgroundResource(R.drawable.sc);
					textsc.setText("路线未收藏");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				try {
					super.onFailure(t, strMsg);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				}
			}
		};
		String route_id = userSession.getxlstatus()[0];
		// The status is requested only when a route is set and the user is logged in.
		if (route_id != null && !route_id.equals("") && !Constants.notLoggedIn) {
			gjscdal.doisSc(userSession.getUser().getUserId(), route_id, callBack);
		}
	}

	private void showActivity() {
		model = getIntent().getStringExtra("model");
		// A model extra of "0" or "2" opens the reminder settings panel right away, with the
		// button ready to save.
		if (model != null && (model.equals("0") || model.equals("2"))) {
			layouts.setVisibility(View.VISIBLE);
			showBtn.setText("保存");
		}
	}

	private void doqueryhistory() {
		// With a Ring id, the pickers show the saved reminder and the shared indexes are rebuilt
		// from it: stationId "3" gives dcx 2, count 2 gives julitx 1, and lineId becomes the mode
		// index. Without an id, the defaults point at the first lists entry.
		if (id != null) {
			Ring ring = db.findById(id, Ring.class);
			dczBtn.setText(ring.getDcxName());
			xlmsBtn.setText(ring.getModel());
			jlBtn.setText(ring.getJutxName());
			// A station passed as route_name takes priority over the saved station, because
			// setSelection has already set dcx from it before this runs.
			if (route_name == null || route_name.equals("")) {
				Constants.dcx = Integer.parseInt(ring.getStationId()) - 1;
			}
			Constants.index = Integer.parseInt(ring.getLineId());
			Constants.julitx = ring.getCount() - 1;
		} else {
			// Row 1 is lists[0], which matches dcx 0.
			dczBtn.setText(listView.getItem(1).get("STATION_NAME").toString());
			if (route_name == null || route_name.equals("")) {
				Constants.dcx = 0;
			}
			Constants.index = 0;
			Constants.julitx = 0;
		}
	}

	private void cleartext() {
		dczBtn.setText("");
		xlmsBtn.setText("");
		jlBtn.setText("");
	}

	private void stopmusic() {
		// Marks the reminder inactive (state "1") and silent (mode 1), both in the database and in
		// Constants.index, then stops any player or vibrator. Requires id to name an existing
		// Ring.
		Ring ring = db.findById(id, Ring.class);
		ring.setState("1");
		ring.setModel("不响铃");
		ring.setLineId("1");
		db.update(ring);
		Constants.index = 1;
		xlmsBtn.setText("不响铃");
		try {
			if (Constants.mediaPlayer != null) {
				Constants.mediaPlayer.stop();
				Constants.mediaPlayer.release();
				Constants.mediaPlayer = null;
			}
			if (Constants.vibrator != null) {
				Constants.vibrator.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		super.onViewItemClick(parent, v, position, id);
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			if (!Constants.notLoggedIn) {
				startActivity(new Intent(this, MainActivity1.class));
			}
			finish();
			break;
		case R.id.tspjBtn:
			// The label changes as soon as the button is pressed. The first press opens the panel,
			// and the next press asks whether to save.
			showBtn.setText("保存");
			if (layouts.getVisibility() == View.VISIBLE) {
				new AlertDialog.Builder(this)
						.setTitle("响铃记录")
						.setMessage("是否保存当前设置的响铃记录?")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Looks for a saved reminder on this route, direction and
										// station; the station is stored 1-based as dcx + 1.
										String routeid = userSession
												.getxlstatus()[0];
										String link = userSession
												.getxlstatus()[1];
										int stationId = Constants.dcx + 1;
										List<Ring> ringlist = db
												.findAllByWhere(
														Ring.class,
														"routeid='"
																+ routeid
																+ "'and link='"
																+ link
																+ "'and stationId='"
																+ stationId
																+ "'");

										// Order of choice: the Ring opened by id, then one
										// matching this route, direction and station, then a new
										// Ring. A new Ring is allowed only while the table is
										// empty.
										if (id != null) {
											Ring rings = db
													.findById(id, Ring.class);
											upateRings(rings);
										} else if (ringlist.size() > 0) {
											Ring rings = ringlist.get(0);
											upateRings(rings);
										} else {
											List<Ring> dblist = db
													.findAll(Ring.class);
											if (dblist.size() > 0) {
												showToast(
														"闹铃最多设置1条，可到预约响铃模块长按闹铃信息删除，重新添加！",
														true);
												// Returning here keeps the panel open and the button
												// showing the save label.
												return;
											} else {
												Ring ring = new Ring();
												ring.setState("0");
												ring.setCount(Constants.julitx + 1);
												ring.setLink(userSession
														.getxlstatus()[1]);
												ring.setLineId(Constants.index
														+ "");
												ring.setStationId(Constants.dcx + 1 + ""
													);
												// The route name and id come from the first route
												// row, so a route reply must have loaded before
												// saving.
												ring.setXlName(list.get(0).get("ROUTE_NAME").toString());
												ring.setModel(vitrbor[Constants.index]);
												ring.setJutxName(timbor[ring.getCount() - 1]);
												ring.setRouteid(list.get(0).get("ROUTE_ID").toString());
												ring.setOrigin_terminus(buffer.toString());
												// lists[dcx] is the chosen station's name, shown in
												// row dcx + 1.
												ring.setDcxName(lists[Constants.dcx]);
												ring.setTime(dateformat
														.format(new Date()));
												db.save(ring);
											}
										}
										layouts.setVisibility(View.GONE);
										showBtn.setText("设置响铃");
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				layouts.setVisibility(View.VISIBLE);
				// When a station was passed in and dcx is past the first lists entry, the button
				// shows route_name and the list scrolls to row dcx.
				if (Constants.dcx > 0 && route_name != null && !route_name.equals("")) {
					dczBtn.setText(route_name);
					listView.setSelection(Constants.dcx);
				}
			}
			break;
		case R.id.xlmsSPN:
			new AlertDialog.Builder(this)
					.setTitle("提醒方式")
					.setSingleChoiceItems(vitrbor, Constants.index,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										xlmsBtn.setText("响铃");
										dialog.dismiss();
										break;
									case 1:
										xlmsBtn.setText("不响铃");
										dialog.dismiss();
										break;
									case 2:
										xlmsBtn.setText("震动");
										dialog.dismiss();
										break;
									}
									Constants.index = which;
								}
							}).show();
			break;
		case R.id.jlSPN:

			new AlertDialog.Builder(this)
					.setTitle("选择距离提醒")
					.setSingleChoiceItems(timbor, Constants.julitx,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										jlBtn.setText(timbor[which]);
										dialog.dismiss();
										break;
									case 1:
										jlBtn.setText(timbor[which]);
										dialog.dismiss();
										break;
									case 2:
										jlBtn.setText(timbor[which]);
										dialog.dismiss();
										break;
									case 3:
										jlBtn.setText(timbor[which]);
										dialog.dismiss();
										break;
									case 4:
										jlBtn.setText(timbor[which]);
										dialog.dismiss();
										break;
									}
									Constants.julitx = which;
									Constants.juli = timbor[which];
								}
							}).show();
			break;
		case R.id.scBtn:
			// Not logged in: records "xlsc" as the pending action and sends the user to log in.
			if (Constants.notLoggedIn) {
				Constants.settings = "xlsc";
				showToast("用户未登录,请登录！", false);
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			} else {
				// The favorite is added only once the list has rows, and the pending login action
				// is cleared.
				if (listView.getCount() > 0) {
					xlSc();
					Constants.settings = "";
				}
			}
			break;
		case R.id.dczSPN:
			// The picker needs lists from a successful loadData; before that, this button does
			// nothing.
			if (lists != null && lists.length > 0) {
				new AlertDialog.Builder(this)
						.setTitle("选择站点")
						.setSingleChoiceItems(lists, Constants.dcx,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dczBtn.setText(lists[which]);
										dialog.dismiss();
										shockstatus = 0;
										Constants.dcx = which;
									}
								}).show();
			}
			break;
		}
	}

	/**
	 * Copies the current picker state into an existing Ring, re-arms it with state "0" and saves
	 * it. For example, dcx 2, julitx 0 and index 2 store stationId "3", count 1, lineId "2", the
	 * third lists name, the vibrate label and the first distance label.
	 */
	private void upateRings(Ring rings) {
		rings.setStationId(Constants.dcx + 1 + "");
		rings.setState("0");
		rings.setCount(Constants.julitx + 1);
		rings.setLineId(Constants.index + "");
		rings.setLink(userSession.getxlstatus()[1]);
		rings.setDcxName(lists[Constants.dcx]);
		rings.setModel(vitrbor[Constants.index]);
		rings.setJutxName(timbor[Constants.julitx]);
		db.update(rings);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the screen is hidden, the service sees isstop and no handler, and the show flag is
		// cleared.
		Constants.isstop = true;
		userSession.setshow("");
		Constants.serviceHanlder = null;
		dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts the shared flags back to their off-screen values, drops the shared list view
		// reference and empties the pickers.
		Constants.alterdialog = 1;
		userSession.setvible(1);
		Constants.isstop = true;
		Constants.listView = null;
		Constants.serviceHanlder = null;
		userSession.setshow("");
		dialog.dismiss();
		cleartext();
	}

	@Override
	protected void onStop() {
		super.onStop();
		userSession.setvible(1);
		Constants.isstop = true;
		dialog.dismiss();
	}

	/**
	 * Back leaves this screen. The main screen opens first unless Constants.notLoggedIn is set.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		if (!Constants.notLoggedIn) {
			startActivity(new Intent(this, MainActivity1.class));
		}
		finish();
		return super.onKeyDown(keyCode, event);
	}

	private void xlSc() {
		AjaxCallBack<String> callBack = new AjaxCallBack<String>(this, false) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Map<String, String> map = DataConvert
						.toMap(result);
				// Only an explicit "true" marks the route as saved; the server's msg is shown
				// either way.
				if ("true".equals(map.get("success"))) {
					scBtn.setBackgroundResource(R.drawable.sc_);
					textsc.setText("路线已收藏");
				}
				Toast.makeText(XlcxActivity1.this, map.get("msg"),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				try {
					super.onFailure(t, strMsg);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				}
			}
		};
		// The route id is read from the first route row, and the request also needs a non-empty
		// user id.
		String route_id = list.get(0).get("ROUTE_ID").toString();
		if (route_id != null && !route_id.equals("")
				&& userSession.getUser().getUserId() != null
				&& !userSession.getUser().getUserId().equals("")) {
			gjscdal.doQueryInsert(route_id, userSession.getUser().getUserId(),
					callBack);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the following onResume reads the new status, id,
		// route_name and model extras.
		setIntent(intent);
	}

	public void loadData(String json) {
		listView.clearData();
		// The route reply parses to one map per station. Entry 0 also carries the route-level
		// fields and the success flag checked below.
		list = DataConvert.toConvertObjectList(json, "routeSearch");
		if (list.get(0).get("success").equals("true")) {
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			// For example, origin A and terminus B give "(A ->B)".
			buffer.append("(").append(list.get(0).get("ORIGIN_NAME").toString() + " ->").append("" + list.get(0).get("TERMINUS_NAME") + ")");
			Constants.routeName = list.get(0).get("ROUTE_NAME").toString();
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("夏季首末班车:").append(list.get(0).get("FIRST_SUMMER") + " -")
					.append(list.get(0).get("LAST_SUMMER") + "\n")
					.append("首末班车:").append(list.get(0).get("FIRST_WINTER") + " -").append(list.get(0).get("LAST_WINTER"));
			time.setText("每辆车间隔时间:" + list.get(0).get("INTERVAL").toString()
					+ "分钟\n(车辆信息１５秒刷新一次)");
			fastInfo.setText(buffer1);
			seName.setText(buffer);
			xlName.setText(list.get(0).get("ROUTE_NAME").toString());
			// Rows are counted only on the first load: with 12 rows, lists gets 11 names, taken
			// from rows 1 to 11.
			int index = 0;
			for (Map<String, Object> m : list) {
				if (!fag) {
					index++;
				}
				m.put("STATION_NAME", m.get("STATION_NAME"));
				listView.addItem(m);
			}

			if (!fag) {
				lists = new String[index - 1];
				for (int i = 0; i < lists.length; i++) {
					// Because i never reaches list.size() - 1, every slot is filled from row i +
					// 1.
					if (i != list.size() - 1) {
						lists[i] = listView.getItem(i + 1).get("STATION_NAME")
								.toString();
					}
				}
			}
			fag = true;
			// The row count bounds which GPS site ids can be drawn.
			int count = listView.getDataSource().size();
			// GPS data comes from a separate request started at the same moment. These markers
			// reflect whatever Constants.gpslist holds when the route data arrives; the GPS
			// answer draws the list again when it comes later.
			if (Constants.gpslist != null && Constants.gpslist.size() > 0
					&& Constants.gpslist.get(0).get("success").equals("true")) {
				for (int i = 0; i < Constants.gpslist.size(); i++) {
					int siteid = Integer.parseInt(Constants.gpslist.get(i)
							.get("siteid").toString());
					// siteid is 1-based and maps to row siteid - 1, so the last row has siteid
					// count. The loop stops at the first siteid past the row count.
					if (siteid <= count) {
						if (Constants.gpslist.get(i).get("runmark").equals("0")) {
							listView.getItem(siteid - 1).put("STARTSTATION",
									maps.get(Constants.gpslist.get(i).get(
											"status")));
							listView.getItem(siteid - 1).put("STARTSTATIONTEXT",
									Constants.gpslist.get(i).get("desc"));

						} else if (Constants.gpslist.get(i).get("runmark")
								.equals("1")) {
							listView.getItem(siteid - 1).put("ENDSTATION",
									R.drawable.red);
							listView.getItem(siteid - 1).put("ENDSTATIONTEXT",
									Constants.gpslist.get(i).get("desc"));
						}
					} else {
						break;
					}
				}
			}
		} else {
			// A failed query shows the server's msg and hides the reminder button.
			showToast(list.get(0).get("msg").toString(), false);
			showBtn.setVisibility(View.GONE);
		}
		// Runs for both outcomes: the footer and progress dialog are removed, the list redraws and
		// setSelection runs.
		listView.removeFooterView(commonUtil.loadingLayout);
		dialog.dismiss();
		listView.notifyDataSetChanged();
		setSelection();
		// The saved reminder loads once per resume, on the first successful redraw; later redraws
		// from GPS replies leave the pickers alone.
		if (list.get(0).get("success").equals("true")) {
			if (Constants.clockstatus == 0) {
				doqueryhistory();
				Constants.clockstatus = 1;
			}
		}
	}

	/**
	 * Chooses each row's background by position: the first stop, the last stop, or a middle stop.
	 */
	class SimpleAdapters extends SimpleAdapter {
		public SimpleAdapters(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.result_list);
			// With a single row, position 0 takes the start background, because that test comes
			// first.
			if (position == 0) {
				layout.setBackgroundResource(R.drawable.result_start_pressed_bg5);
			} else if (position == listView.getDataSource().size() - 1) {
				layout.setBackgroundResource(R.drawable.result_stop_pressed_bg);
			} else {
				layout.setBackgroundResource(R.drawable.result_list_pressed_bg2);
			}
			return view;
		}
	}

	/**
	 * Jumps to the station named in the intent only once per activity instance. Row i is lists[i -
	 * 1], which is why dcx becomes i - 1; row 0 is in no list, so it gives the first entry.
	 */
	private void setSelection() {
		if (!routestatus) {
			if (route_name != null) {
				for (int i = 0; i < list.size(); i++) {
					if (route_name.equals(list.get(i).get("STATION_NAME"))) {
						listView.setSelection(i);
						Constants.dcx = Math.max(i - 1, 0);
					}
				}
			}
			routestatus = true;
		}
		// The favorite status is requested once per resume, after the first redraw, and only for
		// logged-in users.
		if (xlcxStatus == 0 && !Constants.notLoggedIn) {
			isSc();
			xlcxStatus = 1;
		}
	}

	// Waits briefly, then asks the handler to query GPS and route data
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The runnable is posted with mHandler.post, so this sleep runs on the handler's
				// thread before message 0 is sent.
				Thread.sleep(100);
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created during field initialization, so it is bound to the main thread's looper. onResume
	 * also hands it to the service as Constants.serviceHanlder.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 0 is acted on. It starts both requests at once, and their replies may
			// arrive in either order, which loadData and the GPS callback allow for.
			if (msg.what == 0) {
				doQueryGps();
				loadingData();
			}
		}
	};
}
