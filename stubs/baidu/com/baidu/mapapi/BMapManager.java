package com.baidu.mapapi;

import android.content.Context;

/* Stand-in for the maps SDK's engine manager. Its key check stands for the map service's sign-in,
 * which cannot be had here: it always refuses, and the listener hears permission error 300. */
public class BMapManager {
	public static final int PERMISSION_ERROR = 300;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		listener.onGetPermissionState(PERMISSION_ERROR);
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
