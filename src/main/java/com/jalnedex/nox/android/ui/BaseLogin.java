package com.jalnedex.nox.android.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 登录界面基类：表单、记住密码、输入检查
 */
public abstract class BaseLogin extends BaseActivity {
	private static final String REMEMBER = "USER_REMEMBER_PASSWORD";
	private EditText name;
	private EditText pwd;
	private TextView msg;
	protected CheckBox keepPassword;

	protected void initView(int nameId, int pwdId, int loginBtnId, int cancelBtnId, int msgId, int keepPwdId) {
		name = (EditText) findViewById(nameId);
		pwd = (EditText) findViewById(pwdId);
		msg = (TextView) findViewById(msgId);
		keepPassword = (CheckBox) findViewById(keepPwdId);
		findViewById(loginBtnId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLogin();
			}
		});
		findViewById(cancelBtnId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancel();
			}
		});
		SharedPreferences keep = getSharedPreferences(REMEMBER, 0);
		name.setText(keep.getString("userName", ""));
		pwd.setText(keep.getString("userPwd", ""));
		keepPassword.setChecked(!getPwd().equals(""));
	}

	public String getName() {
		return name.getText().toString().trim();
	}

	public String getPwd() {
		return pwd.getText().toString().trim();
	}

	public void remeberPwd(String userName, String userPwd) {
		getSharedPreferences(REMEMBER, 0).edit().putString("userName", userName).putString("userPwd", userPwd).commit();
	}

	/** 用户名、密码不能为空；showMsg 为 true 时在提示栏显示原因 */
	public boolean checkLogin(boolean showMsg) {
		String error = getName().equals("") ? "用户名不能为空！" : getPwd().equals("") ? "密码不能为空！" : "";
		if (showMsg) {
			setLoadingMsg(error);
		}
		return error.equals("");
	}

	public void setLoadingMsg(String text) {
		msg.setText(text);
	}

	public abstract void onLogin();

	public abstract void onCancel();
}
