/*
 * Displays a Baidu map with one marker layer and a hidden popup, then runs two searches whose
 * results arrive through one listener. onCreate makes sure the application holds an initialized
 * BMapManager, sets up the map, and adds a MyOverItemT layer and the popup view. Only then does it
 * call setRouteListener, so mkSearch exists before the POI search and the transit search are
 * issued. A successful transit result replaces every overlay with the first route plan and pans to
 * its start. A POI result starts a bus-line search for the first matching entry, and failed
 * transit, POI and bus-line searches show a toast.
 */
package com.jalnedex.android.zsgg.ui.baidumap;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.TransitOverlay;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.util.BMapApiApp;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapActivity extends Activity {
	BMapManager mBMapMan;
	MapView mMapView;
	MapController mMapController;
	MKOfflineMap mOffline = null;
	MyOverItemT overitem = null;// 自定义覆盖物图层
	private Drawable marker;
	private MKSearch mkSearch;
	/**
	 * Static so MyOverItemT can show, hide and move the same popup; it holds the view inflated by
	 * the latest onCreate.
	 */
	static View mPopView = null;// 泡泡
	private List<GeoPoint> lgp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map);
		// GeoPoint takes latitude then longitude in millionths of a degree; this single point is
		// the only marker given to the overlay.
		GeoPoint point = new GeoPoint(22560034, 113940657);
		this.lgp = new ArrayList<GeoPoint>();
		lgp.add(point);

		BMapApiApp app = (BMapApiApp) getApplication();
		// The manager is created only when the application does not hold one yet, so later
		// launches reuse it; setRouteListener initializes MKSearch with this shared instance.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this);
			app.mBMapMan.init(BMapApiApp.mStrKey, new BMapApiApp.MyGeneralListener());
		}

		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.getController().setZoom(14); // 设置地图显示级别，1-19（级别值越小显示的地图视野越大）
		mMapView.displayZoomControls(true); // 显示/隐藏地图默认的缩放控件
		mMapView.setDoubleClickZooming(true);// 允许双击缩放
		// 自定义覆盖物图层与泡泡（初始隐藏）
		marker = getResources().getDrawable(R.drawable.icon_a);
		overitem = new MyOverItemT(marker, this, lgp);
		mMapView.getOverlays().add(overitem);
		mPopView = getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		// The popup starts hidden and is shown only when MyOverItemT handles a tap on a marker.
		mPopView.setVisibility(View.GONE);

		// 设置搜索监听
		setRouteListener();
		mkSearch.poiSearchInCity("扬州", "201");

		// 公交换乘搜索
		 SearchButtonProcess();
	}

	/**
	 * Start and end nodes are named from the intent extras "qdsearch_edit" and "zdsearch_edit";
	 * this must run after setRouteListener, since it uses mkSearch.
	 */
	private void SearchButtonProcess() {
		MKPlanNode stNode =new MKPlanNode();
		stNode.name =  getIntent().getStringExtra("qdsearch_edit");
		MKPlanNode enNode =new  MKPlanNode ();
		enNode. name = getIntent().getStringExtra("zdsearch_edit");
		mkSearch.transitSearch("扬州", stNode, enNode);
	}

	/**
	 * 侦听各种结果，并显示在地图上
	 */
	private void setRouteListener() {
		mkSearch = new MKSearch();
		mkSearch.init(((BMapApiApp) getApplication()).mBMapMan, new MKSearchListener() {

			/**
			 * 获取公交结果
			 */
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				if (error != 0 || res == null) {
					Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();

				} else {
					TransitOverlay routeOverlay = new TransitOverlay(BaiduMapActivity.this, mMapView);
					// 此处仅展示一个方案作为示例
					routeOverlay.setData(res.getPlan(0));
					// Clearing removes every overlay, including the marker layer added in
					// onCreate, so only the route remains on the map.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refreshDrawableState();
					mMapView.getController().animateTo(res.getStart().pt);
				}
			}

			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {

				if (error != 0 || res == null) {
					Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					
					return;
				} else {
					MKPoiInfo curPoi = null;

					int totalPoiNum = res.getCurrentNumPois();

					// Stops at the first result whose ePoiType is 2 and searches that entry's bus
					// line by uid; if none matches, curPoi stays null and the toast below is
					// shown.
					for (int idx = 0; idx < totalPoiNum; idx++) {
						if (2 == res.getPoi(idx).ePoiType) {
							curPoi = res.getPoi(idx);
							mkSearch.busLineSearch("扬州", curPoi.uid);
							break;
						}
					}
					if (null == curPoi) {

						Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

				// A successful bus-line result is not drawn here; only a failure is reported.
				if (iError != 0 || result == null) {
					Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();

					return;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// 销毁百度客户端管理
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
}
