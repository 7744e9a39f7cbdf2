/*
 * A background service that checks alarm rings against live bus GPS data on a fixed timer.
 * onCreate builds the data helpers and posts a runnable that sends message 0 to the handler every
 * 12 seconds, and each message runs ifRing. ifRing loads pending rings (lineId 0 or 2, state 0).
 * When the network is up, it refreshes Constants.gpslist through doGps if Constants.activityid is
 * 1. It then matches the first ring against either that shared list or a fresh query. A vehicle
 * inside the ring's station window launches ZpXlDetail with music or vibration and marks the ring
 * fired. The alert state is shared through static Constants fields: mediaPlayer, vibrator,
 * isAlertRing, gpslist, arrivedata and serviceHanlder.
 */
package com.jalnedex.android.zsgg.ui.services;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.xllbDal;
import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.db.FinalDb;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定时查询闹玲线路GPS数据的服务
 */
public class XlcxServices extends  Service {
	public static String TestActionName="com.jalnedex.testAction";
	private final String TAG = "Service--->";
	
	
	/**
	 * The helpers must be assigned before the runnable is posted, because the first tick reads db,
	 * userSession and xllbDal.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext=this;
		
		Log.v(TAG, "onCreate");
		xllbDal = new xllbDal(this);
		db = FinalDb.create(this);
		userSession = new UserSession(this);
		sqliteUtil = new SqliteUtil(this);
	    mHandler.post(runnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		// Without this, the runnable would keep re-posting itself every 12 seconds after the
		// service is destroyed.
		mHandler.removeCallbacks(runnable);
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.v(TAG, "onLowMemory");
		
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.v(TAG, "onRebind");
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v(TAG, "onStart");
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG,"onStartCommand-->flags="+flags+"  startId="+startId);
		// The base implementation also calls the deprecated onStart above, so both log on every
		// start.
		return super.onStartCommand(intent, flags, startId);
	}
    /**
     * 开启音乐
     * */
	private void startmusic(String status) {
		try {
			if (status.equals("start")) {
				MediaPlayer mp = createLocalMp3();
				if (mp != null) {
					// stop() leaves the player in the stopped state, from which prepare() is
					// required before start() can play again.
					mp.stop();
					mp.prepare();
					mp.start();
				}
			} else {
				if(Constants.mediaPlayer!=null){
					Constants.mediaPlayer.stop();
					Constants.mediaPlayer.release();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a new looping player, also stored in Constants.mediaPlayer, when none exists yet.
	 * Returns null while the shared player is playing, and the shared player otherwise.
	 */
	public MediaPlayer createLocalMp3() {
		MediaPlayer mp = null;
		if (Constants.mediaPlayer == null) {// 尚未创建播放器时，生成新的MediaPlayer
			mp = MediaPlayer.create(XlcxServices.this, R.raw.music);
			mp.setLooping(true);
			Constants.mediaPlayer = mp;
		} else if (Constants.mediaPlayer.isPlaying()) {// 若当前音乐正在播放，直接返回null
			mp = null;
		} else {

			mp = Constants.mediaPlayer;

		}

		return mp;
	}

	// 定时检查闹玲
	private Runnable runnable = new Runnable() {
		// Each run queues one message and reschedules itself 12000 ms later, so ticks continue
		// until the callbacks are removed.
		public void run() {
			// 通知Handler处理
			mHandler.sendEmptyMessage(0);
			// 12秒后再次放入消息队列
			mHandler.postDelayed(runnable, 12000);
		}
	};
	
	/**
	 * Built with the no-argument constructor on the thread creating the service, so every ring
	 * check and UI call runs on that looper.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0)
            	shwoDialog();
        }
    } ;
    
	/**
	 * 检查闹玲信息
     */
	private void shwoDialog() {
        //去数据库查询当前个人的闹玲集合信息
        ifRing();
    }

	List<Ring> querylist = new ArrayList<Ring>();

	/**
	 * Only list.get(0) is examined per tick. Once it fires its state becomes 1, so a later tick
	 * picks up another pending ring.
	 */
	private void ifRing() {
		List<Ring> list = db.findAll(Ring.class,
				"(lineId=0 or lineId=2) and state=0"); // 查询当前用户设置的
		// Offline ticks do nothing: no refresh and no ring check.
		if(userSession.netWorkStatus()){
				// doGps is asynchronous, so the comparison below still reads Constants.gpslist
				// from an earlier response.
				if(Constants.activityid==1){
					System.out.println("用户当前正在线路详细界面，线路编号:"+userSession.getxlstatus()[0]);
					//当前在线路详细界面停留就直接使用当前的Gps数据
					doGps();
				    }
			       if (list.size() > 0) {
						Ring ring = list.get(0); // 取集合的第一个,暂时使用一条数据，
						if (ring == null)
							return;
						String ringRouteId="";
						String serviceRouteId="";
						//用户设置的线路编号
						if(ring.getRouteid()==null){
							ringRouteId="";
						}else{
							ringRouteId=ring.getRouteid();
						}
						//用户当前浏览的线路编号
						if(userSession.getxlstatus()[0].equals("")){
							serviceRouteId="";
						}else{
							serviceRouteId=userSession.getxlstatus()[0];
						}
						// Turning nulls into "" lets equals run without a null check. A ring with
						// no route id and no viewed route compare equal and take the shared-list
						// branch. setRingGpsData then does nothing, because it needs a non-null
						// route id.
						System.out.println("用户已设置过闹玲，闹玲线路编号:"+ringRouteId+",当前用户浏览的线路编号"+serviceRouteId);
						//如果用户在线路详细界面查询的GPS数据正是用户所设置的闹玲的数据
						if(ringRouteId.equals(serviceRouteId)){
							System.out.println("直接用当前用户在线路详细界面的GPS数据!");
							// Reuses the list doGps last stored instead of sending a second
							// request for the same route.
							List<Map<String, Object>> gpslist = Constants.gpslist;
				            setRingGpsData(ring,gpslist);
							
						}else{
							System.out.println("实时刷闹铃线路GPS数据!");
							doQueryGps(ring);
						}
					  }
				}

	}

	/**
	 * Adds the response's byte length to testsize and reports both in kb, so a 2048-byte result
	 * shows 2.0kb.
	 */
	private void testShowJson(String result) {
		if (result != null) {
			System.out.println("成功获取数据:" + result);
			byte[] jsonbytes = result.getBytes();
			testsize += jsonbytes.length;
			
			System.out.println("当前获取数据字节:" + jsonbytes.length + "b;"+"合计："+jsonbytes.length / 1024f +"kb"+
			"累计流量:" + testsize / 1024f + "kb;");
			
			Toast.makeText(
					this,
					"当前数据量："+jsonbytes.length / 1024f +"kb;\n累计流量:" + testsize / 1024f
							+ "kb;", Toast.LENGTH_LONG).show();
		}
	}
    
	/**
	 * 查询该条闹玲相应的Gps数据
	 * 
	 * @param ring
	 */
	private void doQueryGps(final Ring ring) {
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this, false) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object result) {

				super.onSuccess(result);
				// result+"" turns the response into text before the "gps" array is pulled out.
				List<Map<String, Object>>gpslist=DataConvert.toConvertObjectList(result+"", "gps");
				setRingGpsData(ring, gpslist);
			}

			// Failures are ignored. The ring stays at state 0, so the next tick queries again.
			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		}; 
       // Without both a route id and a link no request is sent, so the ring is never checked.
       if (ring.getRouteid() != null && ring.getLink()!=null) {
			xllbDal.doQueryGPS(callBack, ring.getRouteid(),
					ring.getLink());// 查询gps数据
		}
	}

	/**
	 * gpslist must be non-null, and siteid and stationId must parse as integers. For stationId 10
	 * and count 3, siteids 7 through 10 trigger. Siteid 6 fails (10-6=4>3), and so does 11 (10>=11
	 * is false). Entries without a runmark are skipped.
	 */
	private void setRingGpsData(Ring ring,List<Map<String, Object>> gpslist) {
		if (ring.getRouteid() != null && ring.getLink() != null) {
			for (Map<String, Object> map : gpslist) {
				 final int siteid = Integer.parseInt(map.get("siteid").toString());// 取出每次响应的站号位置
				 final int get_msg_siteid = Integer.parseInt(ring.getStationId());// 取出该条闹玲站点位置
				 final int get_msg_num = ring.getCount();// 取出该条设置闹玲区间
				 Object runmark = map.get("runmark");
				 if(runmark!=null){
					  if(get_msg_siteid - siteid <= get_msg_num && get_msg_siteid >= siteid){// 车辆已进入闹玲区间
						  Ring reRing=ring;
						  int lineId = Integer.parseInt(ring.getLineId());//查询线路
						  // Other lineId values get no alert but are still marked fired below.
						  if (lineId == 0 || lineId == 2) {
								// isAlertRing blocks a second alert screen; the ring then stays
								// pending for a later tick instead of being marked fired below.
								if (!Constants.isAlertRing) {
									goActivity(ring, lineId);//跳到查看当前线路详细信息界面 
								} else {
									break;
								}
							}
						  // 闹玲已触发，修改数据库状态值
						  FinalDb db=FinalDb.create(this);
						  // State 1 takes the ring out of the state=0 query, so it fires once.
						  reRing.setState("1");
						  db.update(reRing);
						  // The first matching vehicle is enough, so scanning stops there.
						  break;
					  }
				 }
			}
		}
	}
    
    /**
     * 跳到查看当前线路详细信息界面 
     * @param ring
     * @param lineId
     */
	private void goActivity(Ring ring, int lineId) {
		// Passes the ring id as "status", its lineId as "model" and its name as "route_name".
		// lineId 0 adds music and lineId 2 adds vibration.
		Intent intent = new Intent(XlcxServices.this, ZpXlDetail.class);

		// NEW_TASK is required when starting an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("status", ring.getId() + "");
		intent.putExtra("model", ring.getLineId());
		intent.putExtra("route_name", ring.getDcxName());
		if (lineId == 0) {
			startmusic("start");
		}
		if (lineId == 2) {
			vibrator("start");
		}
		// Points the session at the ring's route, so later doGps calls and the route comparison in
		// ifRing follow it.
		userSession.setxlstatus(ring.getRouteid(), ring.getLink());// 设置线路参数
		Constants.isAlertRing = true;// 已经有闹玲了，不需要重复弹出框
		startActivity(intent);
	}
    /**
         * 异步请求当前浏览线路的GPS数据
     */
	private void doGps() {
		// On success it stores the gps and arrive lists in Constants, then sends message 0 to
		// Constants.serviceHanlder if one is registered.
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this, false) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object result) {
				Constants.gpslist = DataConvert.toConvertObjectList((String) result, "gps");
				Constants.arrivedata = DataConvert.toConvertObjectList((String) result, "arrive");
				if (Constants.serviceHanlder != null) {
					Constants.serviceHanlder.sendEmptyMessage(0);
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		};
		// Both the session route id and link must be non-empty, otherwise no request is made.
		if (!userSession.getxlstatus()[0].equals("")
				&& !userSession.getxlstatus()[1].equals("")) {
			xllbDal.doQueryGPS(callBack, userSession.getxlstatus()[0],
					userSession.getxlstatus()[1]);// 查询gps数据
		}
	}


	/**
	 * With the pattern below it waits 2 s and vibrates 3 s, twice. Repeat index 2 then loops the
	 * last wait-and-vibrate pair until cancel. The Vibrator is cached in Constants.
	 */
	private void vibrator(String status) {
		// 按间隔循环震动，直到取消
		long[] patter = { 2000, 3000, 2000, 3000 }; // 以毫秒为单位,
		if (status.equals("start")) {
			if (Constants.vibrator != null) {
				Constants.vibrator.vibrate(patter, 2);
			} else {
				Constants.vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				Constants.vibrator.vibrate(patter, 2);
			}

		} else {
			if (Constants.vibrator != null)
				Constants.vibrator.cancel();
		}
	}
    
	@Override
	public boolean stopService(Intent name) {
		// Removes only pending ticks; onDestroy removes them too.
		mHandler.removeCallbacks(runnable);
		return super.stopService(name);
	}
	/**
	 * Start-only service: returning null refuses binding.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return  null;
	}
	Context mContext; 
	xllbDal xllbDal;
	FinalDb db;
	UserSession userSession;
	SqliteUtil sqliteUtil;
	Map<String, String> infomap = new HashMap<String, String>();
	Ring ring = new Ring();
	AlertDialog mDialog;
	/**
	 * Running byte total for testShowJson, kept for the life of this service instance.
	 */
	private int testsize = 0;
	AlertDialog dialog;
	
	
}
