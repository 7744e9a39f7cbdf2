package com.baidu.mapapi;

import android.graphics.Point;

/* Stand-in for the maps SDK: a plain equirectangular projection around the map's centre,
 * 2^zoom pixels per degree / 4. */
public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double scale() {
		return Math.pow(2, map.zoom) / 4e6;
	}

	public Point toPixels(GeoPoint point, Point out) {
		Point p = out == null ? new Point() : out;
		p.x = (int) (map.getWidth() / 2 + (point.getLongitudeE6() - map.center.getLongitudeE6()) * scale());
		p.y = (int) (map.getHeight() / 2 - (point.getLatitudeE6() - map.center.getLatitudeE6()) * scale());
		return p;
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint((int) (map.center.getLatitudeE6() - (y - map.getHeight() / 2) / scale()),
				(int) (map.center.getLongitudeE6() + (x - map.getWidth() / 2) / scale()));
	}
}
