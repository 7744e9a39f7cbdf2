package com.baidu.mapapi;

import android.graphics.Canvas;

/* Stand-in for the maps SDK: something drawn on a MapView. */
public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
