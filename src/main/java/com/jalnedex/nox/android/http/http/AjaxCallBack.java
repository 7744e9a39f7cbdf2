package com.jalnedex.nox.android.http.http;

import android.content.Context;

/**
 * 异步请求回调：onStart 在调用线程，onSuccess/onFailure 在主线程
 */
public class AjaxCallBack<T> {
	protected Context context;
	protected boolean showProgress;

	public AjaxCallBack(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
