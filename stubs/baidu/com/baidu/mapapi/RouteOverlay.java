package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

/* Stand-in for the maps SDK: draws a route as a line through its stops. */
public class RouteOverlay extends Overlay {
	protected MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute() {
		return route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(6);
		List<GeoPoint> points = route.points;
		for (int i = 1; i < points.size(); i++) {
			Point a = mapView.getProjection().toPixels(points.get(i - 1), null);
			Point b = mapView.getProjection().toPixels(points.get(i), null);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
