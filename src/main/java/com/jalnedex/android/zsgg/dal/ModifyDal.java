/*
 * Sends a password change for a user, carrying both the old and the new password, to the modifyPwd
 * action.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 修改密码
 */
public class ModifyDal extends BaseDal {
	public ModifyDal(Context context) {
		super(context);
	}

	public void doQuery(String userId, String oldPwd, String newPwd, AjaxCallBack<?> callBack) {
		send("modifyPwd", callBack, "userId", userId, "oldPwd", oldPwd, "newPwd", newPwd);
	}
}
