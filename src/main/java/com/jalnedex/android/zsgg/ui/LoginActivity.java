/*
 * Login screen built on BaseLogin. onLogin saves or clears the remembered password, checks the
 * inputs, then sends the credentials through LoginDal with a callback whose success handler is
 * doLogin. doLogin reads the server's success flag, stores the returned user in UserSession, and
 * uses the static Constants.settings, set before this screen opens, to pick the next screen.
 * Constants.register is reset after each response and decides in initlogin whether the fields are
 * refilled from the saved user.
 */
package com.jalnedex.android.zsgg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.LoginDal;
import com.jalnedex.android.zsgg.entity.User;
import com.jalnedex.android.zsgg.ui.gjsc.GjsclbActivity;
import com.jalnedex.android.zsgg.ui.pjts.PjtsListActivity;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseLogin;

import java.util.Map;

/***
 * 登录界面
 */
public class LoginActivity extends BaseLogin {
	@SetView(id = R.id.loginName)
	EditText loginName;
	@SetView(id = R.id.loginPwd)
	EditText loginPwd;
	@SetView(click = "onViewClick", id = R.id.registerBtn)
	Button register;
	@SetView(id = R.id.rememberPwd)
	CheckBox rememberPwd;
	private UserSession userSession;
	@SetView(click = "onViewClick", id = R.id.logoBtn)
	Button logoBtn;
	private LoginDal loginDal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loginDal = new LoginDal(this);
		userSession = new UserSession(this);
		initlogin();
	}

	private void initlogin() {
		initView(R.id.loginName, R.id.loginPwd, R.id.logoBtn, R.id.registerBtn,
				R.id.loginMsg, R.id.rememberPwd);

		if (Constants.register.equals("")) {// 若果注册页面过来，不让密码置空
			if (keepPassword.isChecked()) {
				remeberPwd(getName(), getPwd());
			}

		} else {
			// When Constants.register is not empty, the fields are filled from the user stored in
			// the session and remember-password is ticked.
			loginName.setText(userSession.getUser().getLoginName());
			loginPwd.setText(userSession.getUser().getUserPwd());
			rememberPwd.setChecked(true);
		}

	}

	@Override
	public void onCancel() {
		// With settings set to "register", a later successful login matches none of the branches
		// in doLogin, starts no new screen and only finishes this one.
		Constants.settings="register";
		startActivityForResult(new Intent(this, RegisterActivity.class), 0);
	}

	@Override
	public void onLogin() {
		// The name is always remembered; the password is saved only when the box is checked, and
		// otherwise an empty one is stored.
		if (keepPassword.isChecked()) {
			remeberPwd(getName(), getPwd());
		} else {
			remeberPwd(getName(), "");
		}
		boolean flag = checkLogin(true);
		if (flag) {
			AjaxCallBack<String> callBack = new AjaxCallBack<String>(context,
					false) {
				@Override
				public void onStart() {
					super.onStart();
					setLoadingMsg("正在登录中,请稍后...");
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					doLogin(t);

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					setLoadingMsg("");
					try {
						super.onFailure(t, strMsg);
						showToast("无法连接到远程服务器,请检查网络！", false);
					} catch (Exception e) {
						showToast("无法连接到远程服务器,请检查网络！", false);
					}

				}

			};
			String userName = loginName.getText().toString();
			String password = loginPwd.getText().toString();
			loginDal.login("", userName, password, callBack);
		}
	}

	private void doLogin(String result) {
		Map<String, String> resultMap = DataConvert.toConvertStringMap(result,
				"login");
		Map<String, String> returnMap = DataConvert.toMap(result);
		// Only a success value of exactly "true" logs in. Any other value shows the server's msg
		// in the loading message area and keeps the screen open.
		if (returnMap.get("success").equals("true")) {
			Constants.notLoggedIn=false;
			User user = new User();
			user.setLoginName(getName());
			// TITLE, ID and MOBILE come from the "login" object of the response, while the login
			// name and password come from the form.
			user.setUserName(resultMap.get("TITLE"));
			user.setUserPwd(getPwd());
			user.setUserId(resultMap.get("ID"));
			user.setPhoneNumber(resultMap.get("MOBILE"));
			userSession.setUser(user);
			// 记住密码
			userSession.remeberPwd(user);
			// For example, opened with settings "pjts", a successful login starts PjtsListActivity
			// and then finishes this screen; with "xlsc" it only finishes.
			if (Constants.settings.equals("")) {
				startActivity(new Intent(this, MainActivity1.class));
			} else if (Constants.settings.equals("pjts")) {
				startActivity(new Intent(this, PjtsListActivity.class));
			} else if (Constants.settings.equals("gjsc")) {
				startActivity(new Intent(this, GjsclbActivity.class));
			} else if (Constants.settings.equals("xlsc")) {
				// 线路收藏：不跳转，直接返回

			} else if (Constants.settings.equals("modityPwd")) {
				startActivity(new Intent(this, ModifyPwdActivity.class));
			}
			setLoadingMsg("");
			 showToast("用户" + getName() + "登录成功！", false);
			finish();

		} else {
			setLoadingMsg(returnMap.get("msg"));
		}
		Constants.register="";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back opens MainActivity1 and clears settings, except in the "xlsc" flow, where it
			// only closes this screen.
			if(!Constants.settings.equals("xlsc")){
			startActivity(new Intent(LoginActivity.this, MainActivity1.class));
			Constants.settings="";
			}
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}



}
