/*
 * Reads one string from the application's manifest meta-data, returning null when there is no
 * meta-data, the key is absent or the package lookup fails.
 */
package com.jalnedex.android.zsgg.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
	/** manifest 中 application 的 meta-data 值 */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
