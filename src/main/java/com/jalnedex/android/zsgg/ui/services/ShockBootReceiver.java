package com.jalnedex.android.zsgg.ui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnedex.android.zsgg.util.RunningService;

/**
 * 开机自动初始化service
 */
public class ShockBootReceiver extends BroadcastReceiver {

	/**
	 * Starts the alarm-polling service only when RunningService.ifRun reports it is not already
	 * running, avoiding a second start request.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        //服务未运行时启动XlcxServices
		if(!RunningService.ifRun(context)){
			// Matched by action string within this package; the service must declare an intent
			// filter for this exact action or nothing starts.
			Intent shockintent = new Intent();
			//Service Tag
			shockintent.setAction("com.jalnedex.android.zsgg.ui.services.XlcxServices");
			shockintent.setPackage(context.getPackageName());
			context.startService(shockintent);
		}
	}

}
