package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the maps SDK: a line's stops in order. */
public class MKRoute {
	final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public GeoPoint getStart() {
		return points.get(0);
	}

	public GeoPoint getEnd() {
		return points.get(points.size() - 1);
	}
}
