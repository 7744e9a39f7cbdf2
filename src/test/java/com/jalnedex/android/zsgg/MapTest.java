/*
 * Tests the bus-line map, the transit map with its tappable marker popup, and the application's
 * reaction to a device location fix. layout gives the MapView a 480 by 600 size and draws it once,
 * so pixel positions from its projection refer to a laid-out map. The map tap helper sends one
 * ACTION_UP at a point, and the marker test converts a GeoPoint to pixels to aim it.
 */
package com.jalnedex.android.zsgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.jalnedex.android.zsgg.ui.baidumap.BaiduMapActivity;
import com.jalnedex.android.zsgg.ui.baidumap.MyOverItemT;
import com.jalnedex.android.zsgg.ui.location.baidulocationMap;
import com.jalnedex.android.zsgg.util.BMapApiApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Bus-line map, transit map with its marker overlay, device location. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTest {

	/**
	 * Measures, lays out and draws the map into an off-screen bitmap before getProjection is used
	 * below.
	 */
	private static void layout(MapView map) {
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 600);
		map.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Sends a lone up event with no preceding down; its time comes from SystemClock.uptimeMillis.
	 */
	private static void tap(MapView map, float x, float y) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void lineMapShowsTheLineFromItsFirstStop() {
		// Latitudes are in millionths of a degree, so 32391600 is 32.3916 degrees, the first stop
		// the line map centres on.
		baidulocationMap screen = start(baidulocationMap.class);
		MapView map = screen.findViewById(R.id.mapview);
		assertEquals(15, map.getZoomLevel());
		assertTrue(map.getOverlays().get(0) instanceof RouteOverlay);
		assertEquals(32391600, map.getMapCenter().getLatitudeE6());
		click(screen, R.id.backBtn);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void transitMapMarkerPopAndPlan() {
		// An end point with no result gives the not-found toast and leaves only the marker
		// overlay, with its popup hidden.
		BaiduMapActivity screen = start(BaiduMapActivity.class, new Intent().putExtra("qdsearch_edit", "火车站").putExtra("zdsearch_edit", "月球"));
		assertEquals("抱歉，未找到结果", toast());
		MapView map = screen.findViewById(R.id.mapview);
		assertEquals(14, map.getZoomLevel());
		assertTrue(map.getOverlays().get(0) instanceof MyOverItemT);
		View pop = map.findViewById(R.id.overlay_pop);
		assertEquals(View.GONE, ((View) pop.getParent()).getVisibility());
		layout(map);
		Point marker = map.getProjection().toPixels(new GeoPoint(22560034, 113940657), null);
		// Tapping 2 pixels above the marker's point shows the popup, whose button text is the
		// marker's x pixel. A tap at 10,10 hides it again.
		tap(map, marker.x, marker.y - 2);
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());
		assertEquals(String.valueOf(marker.x), ((Button) pop).getText().toString());
		tap(map, 10, 10);
		assertEquals(View.GONE, ((View) pop.getParent()).getVisibility());

		// An end point that is found puts a TransitOverlay first.
		screen = start(BaiduMapActivity.class, new Intent().putExtra("qdsearch_edit", "火车站").putExtra("zdsearch_edit", "东关街"));
		map = screen.findViewById(R.id.mapview);
		assertTrue(map.getOverlays().get(0) instanceof TransitOverlay);
		assertEquals(32391600, map.getMapCenter().getLatitudeE6());
	}

	@Test
	public void applicationFollowsTheDeviceAndRefusesTheKey() {
		// The key toast is raised by the application at start-up, before any screen.
		assertEquals("请在BMapApiDemoApp.java文件输入正确的授权Key！", ShadowToast.getTextOfLatestToast());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(33.96);
		here.setLongitude(118.27);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// After a simulated GPS fix and a settle, BMapApiApp.lat holds the latitude and the
		// location preferences store the longitude as the string "118.27".
		shadowOf(manager).simulateLocation(here);
		settle();
		assertEquals(33.96, BMapApiApp.lat, 1e-9);
		assertEquals("118.27", RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).getString("log", ""));
	}
}
