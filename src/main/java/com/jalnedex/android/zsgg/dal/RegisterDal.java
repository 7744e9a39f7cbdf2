/*
 * Sends a registration with login name, nickname, email and phone; this request carries no
 * password.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 用户注册
 */
public class RegisterDal extends BaseDal {
	public RegisterDal(Context context) {
		super(context);
	}

	public void register(String loginName, String nickName, String email, String phone, AjaxCallBack<?> callBack) {
		send("register", callBack, "loginName", loginName, "nickName", nickName, "email", email, "phone", phone);
	}
}
