package com.baidu.mapapi;

import android.app.Activity;

/* Stand-in for the maps SDK: an Activity that hosts a MapView. */
public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
