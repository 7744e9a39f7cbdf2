package com.jalnedex.nox.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 界面公用方法：列表加载中的页脚、等待框
 */
public class CommonUtil {
	private final Context context;
	/** 最近一次 addFootBar 生成的页脚 */
	public View loadingLayout;

	public CommonUtil(Context context) {
		this.context = context;
	}

	public View addFootBar(int layout) {
		loadingLayout = LayoutInflater.from(context).inflate(layout, null);
		return loadingLayout;
	}

	public ProgressDialog showProgressDialog(String msg) {
		return ProgressDialog.show(context, "", msg, true);
	}
}
