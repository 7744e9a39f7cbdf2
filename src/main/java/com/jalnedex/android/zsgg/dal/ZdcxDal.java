/*
 * Station requests: all station names, and the routes that pass a named station, replies going to
 * the caller's callback.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 站点查询
 */
public class ZdcxDal extends BaseDal {
	public ZdcxDal(Context context) {
		super(context);
	}

	public void doQueryAllZdName(AjaxCallBack<?> callBack) {
		send("stationNames", callBack);
	}

	/** 经过该站的线路 */
	public void doQueryXl(String name, AjaxCallBack<?> callBack) {
		send("stationRoutes", callBack, "name", name);
	}
}
