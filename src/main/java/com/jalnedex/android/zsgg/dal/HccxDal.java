/*
 * Sends a transfer query for an origin and a destination, the reply going to the caller's
 * callback.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 换乘查询
 */
public class HccxDal extends BaseDal {
	public HccxDal(Context context) {
		super(context);
	}

	public void doQuery(String origin, String destination, AjaxCallBack<?> callBack) {
		send("transfer", callBack, "origin", origin, "destination", destination);
	}
}
