/*
 * Tells whether XlcxServices is running by scanning the system's running services for its class
 * name.
 */
package com.jalnedex.android.zsgg.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jalnedex.android.zsgg.ui.services.XlcxServices;

public class RunningService {
	/** XlcxServices 是否正在运行 */
	public static boolean ifRun(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are checked, so a match beyond them reports false.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(XlcxServices.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
