/*
 * Startup screen that shows the loading layout and stores the system vibrator in the static
 * Constants.vibrator for use elsewhere. It registers with Baidu push once, then calls the base
 * class's initPage with MainActivity1 and two server paths, one for an APK and one for a version
 * text file.
 */
package com.jalnedex.android.zsgg.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.baidu.android.pushservice.PushManager;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.android.zsgg.util.Utils;
import com.jalnedex.nox.android.ui.BaseLoading;

/***
 * 启动加载页面
 */
public class LoadingActivity extends BaseLoading {
	UserSession userSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loading);
		userSession=new UserSession(this);
		Constants.vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The stored push flag is empty only until the first registration. Writing "1" afterwards
        // stops later launches from calling startWork again.
        if(userSession.getpushBaidu().equals("")){
			// Push: 以apikey的方式登录
         	// apikey存放于manifest文件中
         	PushManager.startWork(getApplicationContext(),
         			0,Utils.getMetaValue(this, "api_key"));
         	userSession.pushBaidu("1");
		} 
	    initPage(MainActivity1.class, MainActivity1.class,
	        		Constants.SERVER + "download/sqzsgg.apk",
	        		Constants.SERVER + "download/version_zp.txt", false);
	    
	}
}
