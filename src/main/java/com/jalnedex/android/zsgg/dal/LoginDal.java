/*
 * Sends login with a type, name and password, plus logout and the home-page advertisement list;
 * logout and advertisement requests carry no parameters.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 登录、注销与首页广告
 */
public class LoginDal extends BaseDal {
	public LoginDal(Context context) {
		super(context);
	}

	public void login(String type, String loginName, String password, AjaxCallBack<?> callBack) {
		send("login", callBack, "type", type, "loginName", loginName, "password", password);
	}

	/** 首页广告 */
	public void doImage(AjaxCallBack<?> callBack) {
		send("advs", callBack);
	}

	public void loginout(AjaxCallBack<?> callBack) {
		send("logout", callBack);
	}
}
