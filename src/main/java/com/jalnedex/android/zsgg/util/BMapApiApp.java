/*
 * Application that starts Baidu location tracking and the Baidu map engine when the process
 * starts, and exposes itself through the static mapApp. Each location fix from MyLocationListenner
 * overwrites the static lat and log and saves them as strings in the "location" preferences, so
 * code that reads lat and log gets the defaults until the first fix arrives. MyGeneralListener
 * reports network errors and clears m_bKeyRight when the key is rejected.
 */
package com.jalnedex.android.zsgg.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class BMapApiApp extends Application {
	public static BMapApiApp mapApp;
	// 授权Key
	public static String mStrKey = "YOUR_BAIDU_MAP_KEY";
	public static Context context;
	/**
	 * 百度定位
	 */
	public static LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 *  纬度
	 */
	public static double lat = 39.084868;
	/**
	 * 经度
	 */
	public static double log = 121.985351;

	/**
	 * 保存经纬度
	 */
	public void setlocation(String lat, String log) {
		// Mode 0 is private. commit writes synchronously, and the values are the decimal strings
		// of the doubles.
		SharedPreferences sp = getSharedPreferences("location", 0);
		sp.edit().putString("lat", lat).putString("log", log).commit();
	}

	// 百度MapAPI的管理类
	public BMapManager mBMapMan = null;

	// 授权状态
	boolean m_bKeyRight = true;

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
			Toast.makeText(BMapApiApp.mapApp.getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is " + iError);
			// Only code 300 marks the key as wrong; other codes are just logged.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(BMapApiApp.mapApp.getApplicationContext(), "请在BMapApiDemoApp.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
				BMapApiApp.mapApp.m_bKeyRight = false;
			}
		}
	}

	@Override
	public void onCreate() {
		Log.v("BMapApiDemoApp", "onCreate");
		// mapApp is set first because MyGeneralListener and initEngineManager reach the
		// application through it.
		mapApp = this;

		/**
		 * 百度定位
		 */
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();

		initEngineManager(this);
	}

	public void initEngineManager(Context context) {
		// The null check keeps a single manager across repeated calls, but init still runs on
		// every call.
		if (mBMapMan == null) {
			mBMapMan = new BMapManager(context);
		}

		if (!mBMapMan.init(mStrKey, new MyGeneralListener())) {
			Toast.makeText(BMapApiApp.getInstance().getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	public static BMapApiApp getInstance() {
		return mapApp;
	}

	@Override
	// 建议在您app的退出之前调用mapadpi的destroy()函数，避免重复初始化带来的时间消耗
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			// Setting the manager to null lets a later initEngineManager call build a new one.
			mBMapMan = null;
		}
		super.onTerminate();
	}

	/**
	 * 百度经纬度
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix leaves the previous coordinates in place.
			if (location == null)
				return;

			lat = location.getLatitude();
			log = location.getLongitude();

			setlocation(lat + "", log + "");

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
