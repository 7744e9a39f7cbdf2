/*
 * Shows a Baidu map and, as soon as it opens, looks up bus line "201" in 扬州 and draws that line's
 * route on the map. onCreate calls initView, which starts the application-wide BMapManager, sets
 * up the MapView and its center, and then starts the search. The search runs in two asynchronous
 * steps: onGetPoiResult picks the first bus-line result and requests its details, and
 * onGetBusDetailResult turns the details into a route overlay. The shared manager is started in
 * initView and stopped in onDestroy, so each open of the screen starts it again.
 */
package com.jalnedex.android.zsgg.ui.location;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.util.BMapApiApp;

public class baidulocationMap extends MapActivity {

	private Context mContext;
	private MapView mMapView;

	static View mPopView = null;

	private BMapApiApp app;
	private MapController mMapController;
	private double selfLongitude = 32394424, selfLatitude = 32394424;
	@SuppressWarnings("unused")
	private GeoPoint point;

	private MKSearch mkSearch;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map);
		mContext = this;
		// initView looks up R.id.mapview, so it must run after setContentView has inflated the
		// layout.
		initView();

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// This stops the manager kept on the application object but does not clear it, so the next
		// open skips init and only calls start again.
		app.mBMapMan.stop();
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Must run before any MapView use: the shared BMapManager is created and init'd once per
	 * application, started on every open (and stopped at destroy), then handed to initMapActivity.
	 */
	private void initView() {
		app = (BMapApiApp) this.getApplication();

		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(BMapApiApp.mStrKey, new BMapApiApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);

		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setDrawOverlayWhenZooming(true);

		// 设置支持缩放
		mMapView.setBuiltInZoomControls(true);

		// 设置地图中心点
		MapController mMapController = mMapView.getController();
		// GeoPoint takes latitude and longitude as integer microdegrees, so these values mean
		// 39.915, 116.404.
		GeoPoint point = new GeoPoint(39915000, 116404000);

		mMapController.setCenter(point);
		mMapController.setZoom(15);

		// setRouteListener must come first because it is the only place mkSearch is assigned;
		// calling SearchButtonProcess first would throw NullPointerException.
		setRouteListener();
		SearchButtonProcess();
	}

	// 在扬州搜索201路公交
	public void SearchButtonProcess() {
		// The call returns at once, and results arrive later in onGetPoiResult on the listener
		// registered in setRouteListener.
		mkSearch.poiSearchInCity("扬州", "201");
	}

	private void setRouteListener() {
		// 创建路线搜索
		mkSearch = new MKSearch();
		// 注册搜索事件监听
		mkSearch.init(app.mBMapMan, new MKSearchListener() {
			// 驾乘路线搜索结果
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			}

			// 步行路线搜索结果
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {
				// 错误号可参考MKEvent中的定义
				// 找到公交线路，查询第一条的详情
				if (arg2 == 0 && res != null) {
					MKPoiInfo curPoi = null;
					int totalPoiNum = res.getCurrentNumPois();
					// Only the current page of results is scanned, and the loop stops at the first
					// type-2 item, so at most one detail search is sent. For example, with types
					// [0, 2, 2] only index 1 is searched.
					for (int idx = 0; idx < totalPoiNum; idx++) {
						// 类型2为公交线路
						if (2 == res.getPoi(idx).ePoiType) {
							curPoi = res.getPoi(idx);
							mkSearch.busLineSearch("扬州", curPoi.uid);
							break;
						}
					}

					// The page had results but none was a bus line, so nothing is searched and the
					// user is told.
					if (curPoi == null) {
						Toast.makeText(baidulocationMap.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
						return;
					}

					return;
				}
				Toast.makeText(baidulocationMap.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				if (iError == 0 && result != null) {
					RouteOverlay routeOverlay = new RouteOverlay(baidulocationMap.this, mMapView);
					routeOverlay.setData(result.getBusRoute());
					// The overlays are cleared before the new route is added, so only the latest
					// route is shown.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.invalidate();
					// The camera moves to the route's first stop once the overlay is in place.
					mMapView.getController().animateTo(result.getBusRoute().getStart());
				} else {
					Toast.makeText(baidulocationMap.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				}
			}

		});
	}

}
