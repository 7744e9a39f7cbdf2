package com.baidu.android.pushservice;

import android.content.Context;

/* Stand-in for the push service SDK (a remote service that cannot be had here): it only records the call. */
public class PushManager {
	public static int startCount = 0;
	public static String lastApiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		startCount++;
		lastApiKey = apiKey;
	}
}
