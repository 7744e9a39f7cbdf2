package com.baidu.mapapi;

import android.app.Activity;

/* Stand-in for the maps SDK: draws a transit plan's line part like a RouteOverlay. */
public class TransitOverlay extends RouteOverlay {
	public TransitOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		setData(plan.route);
	}
}
