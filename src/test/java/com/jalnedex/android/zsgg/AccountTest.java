package com.jalnedex.android.zsgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.ModifyPwdActivity;
import com.jalnedex.android.zsgg.ui.RegisterActivity;
import com.jalnedex.android.zsgg.ui.gjsc.GjsclbActivity;
import com.jalnedex.android.zsgg.ui.news.NewsActivity;
import com.jalnedex.android.zsgg.ui.pjts.PjtsListActivity;
import com.jalnedex.android.zsgg.ui.setting.GrzxActivity;
import com.jalnedex.android.zsgg.ui.setting.XtzxActivity;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;

import org.junit.Test;

/** Login, register, change password, personal centre and bus-info centre. */
public class AccountTest extends AppTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private LoginActivity login(String name, String pwd, boolean remember) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.loginName, name);
		type(login, R.id.loginPwd, pwd);
		((CheckBox) login.findViewById(R.id.rememberPwd)).setChecked(remember);
		click(login, R.id.logoBtn);
		return login;
	}

	@Test
	public void registerLoginChangePasswordAndLoginAgain() {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.registerName, "lisi");
		type(register, R.id.registerUserid, "李四");
		type(register, R.id.edtNumber, "13900000002");
		click(register, R.id.buttonlayout4);
		assertEquals(LoginActivity.class.getName(), next(register));
		LoginActivity login = start(LoginActivity.class);
		assertEquals("lisi", text(login, R.id.loginName));
		assertEquals("123456", text(login, R.id.loginPwd));
		((CheckBox) login.findViewById(R.id.rememberPwd)).setChecked(true);
		Constants.settings = "modityPwd";
		click(login, R.id.logoBtn);
		assertEquals("用户lisi登录成功！", toast());
		assertEquals(ModifyPwdActivity.class.getName(), next(login));
		assertTrue(!Constants.notLoggedIn && login.isFinishing());
		assertEquals("李四", new UserSession(login).getUser().getUserName());

		ModifyPwdActivity modify = start(ModifyPwdActivity.class);
		type(modify, R.id.orderpwd, "123456");
		type(modify, R.id.newpwd, "654321");
		type(modify, R.id.aginpwd, "654321");
		click(modify, R.id.buttonlayout4);
		assertEquals("密码修改成功！", toast());
		assertEquals(LoginActivity.class.getName(), next(modify));
		Constants.settings = "";
		login = login("lisi", "654321", true);
		assertEquals(MainActivity1.class.getName(), next(login));
		assertEquals("654321", text(start(LoginActivity.class), R.id.loginPwd));
	}

	@Test
	public void loginRefusalsAndWhereItLeads() {
		LoginActivity login = login("", "x", false);
		assertEquals("用户名不能为空！", text(login, R.id.loginMsg));
		login = login("zhangsan", "wrong", false);
		assertEquals("用户名或密码错误！", text(login, R.id.loginMsg));
		assertTrue(Constants.notLoggedIn);
		Constants.settings = "gjsc";
		assertEquals(GjsclbActivity.class.getName(), next(login("zhangsan", "123456", false)));
		assertEquals("", text(start(LoginActivity.class), R.id.loginPwd));
		Constants.settings = "pjts";
		assertEquals(PjtsListActivity.class.getName(), next(login("zhangsan", "123456", false)));
		Constants.settings = "xlsc";
		login = login("zhangsan", "123456", false);
		assertEquals(null, next(login));
		assertTrue(login.isFinishing());
		login = start(LoginActivity.class);
		click(login, R.id.registerBtn);
		assertEquals(RegisterActivity.class.getName(), next(login));
		Constants.settings = "";
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity1.class.getName(), next(login));
	}

	@Test
	public void registerValidatesAndRefusesATakenName() {
		RegisterActivity register = start(RegisterActivity.class);
		String[][] cases = { { "", "n", "", "", "用户名不能为空！" }, { "a b", "n", "", "", "用户名不能有空格！" },
				{ "ab", "", "", "", "用户昵称不能为空！" }, { "ab", "n n", "", "", "用户昵称不能有空格！" },
				{ "ab", "n", "bad", "", "邮箱格式不正确！" }, { "ab", "n", "a@b.cn", "123", "手机号码必须是11位！" },
				{ "ab", "n", "", "123", "手机号码必须是11位！" }, { "zhangsan", "n", "", "", "用户名已存在！" } };
		for (String[] c : cases) {
			type(register, R.id.registerName, c[0]);
			type(register, R.id.registerUserid, c[1]);
			type(register, R.id.edtEmail, c[2]);
			type(register, R.id.edtNumber, c[3]);
			click(register, R.id.buttonlayout4);
			assertEquals(c[0], c[4], toast());
		}
		click(register, R.id.buttonlayout5);
		assertEquals("", text(register, R.id.registerName));
		Constants.settings = "register";
		click(register, R.id.backBtn);
		assertEquals(LoginActivity.class.getName(), next(register));
	}

	@Test
	public void changePasswordValidates() throws Exception {
		login("zhangsan", "123456", true);
		ModifyPwdActivity modify = start(ModifyPwdActivity.class);
		String[][] cases = { { "", "", "", "旧密码不能为空！" }, { "111111", "", "", "旧密码输入有误,请重新输入！" },
				{ "123456", "", "", "新密码不能为空！" }, { "123456", "12", "", "新密码必须在6到16位之间！" },
				{ "123456", "654321", "", "确认密码不能为空！" }, { "123456", "654321", "654320", "新密码和确认密码不一致,请重新输入!" } };
		for (String[] c : cases) {
			type(modify, R.id.orderpwd, c[0]);
			type(modify, R.id.newpwd, c[1]);
			type(modify, R.id.aginpwd, c[2]);
			click(modify, R.id.buttonlayout4);
			assertEquals(c[3], toast());
		}
		assertEquals("", text(modify, R.id.aginpwd));
		server.data.getJSONArray("users").getJSONObject(0).put("password", "999999");
		type(modify, R.id.orderpwd, "123456");
		type(modify, R.id.newpwd, "654321");
		type(modify, R.id.aginpwd, "654321");
		click(modify, R.id.buttonlayout4);
		assertEquals("旧密码错误！", toast());
		assertEquals("123456", modify.getSharedPreferences("USER_REMEMBER_PASSWORD", 0).getString("userPwd", ""));
		click(modify, R.id.buttonlayout6);
		assertEquals("", text(modify, R.id.orderpwd));
		click(modify, R.id.backBtn);
		assertEquals(XtzxActivity.class.getName(), next(modify));
	}

	@Test
	public void personalCentreRowsAndComposer() {
		XtzxActivity centre = start(XtzxActivity.class);
		click(centre, R.id.relayout3);
		assertEquals(LoginActivity.class.getName(), next(centre));
		assertEquals("modityPwd", Constants.settings);
		centre = start(XtzxActivity.class);
		click(centre, R.id.relayout2);
		assertEquals(RegisterActivity.class.getName(), next(centre));
		centre = start(XtzxActivity.class);
		assertEquals(android.view.View.VISIBLE, centre.findViewById(R.id.composer_buttons_wrapper).getVisibility());
		click(centre, R.id.composer_button_sleep);
		assertEquals(GrzxActivity.class.getName(), next(centre));
		centre = start(XtzxActivity.class);
		click(centre, R.id.composer_button_people);
		assertEquals(MainActivity1.class.getName(), next(centre));
		Constants.notLoggedIn = false;
		centre = start(XtzxActivity.class);
		click(centre, R.id.relayout1);
		assertTrue(toast().endsWith("已登录，无需重新登录！"));
		click(centre, R.id.backBtn);
		assertEquals(MainActivity1.class.getName(), next(centre));
	}

	@Test
	public void busInfoCentreRowsAndComposer() {
		GrzxActivity info = start(GrzxActivity.class);
		click(info, R.id.relayout1);
		assertEquals(NewsActivity.class.getName(), next(info));
		click(info, R.id.relayout2);
		assertEquals(LoginActivity.class.getName(), next(info));
		assertEquals("gjsc", Constants.settings);
		click(info, R.id.relayout3);
		assertEquals(LoginActivity.class.getName(), next(info));
		assertEquals("pjts", Constants.settings);
		Constants.notLoggedIn = false;
		click(info, R.id.relayout2);
		assertEquals(GjsclbActivity.class.getName(), next(info));
		click(info, R.id.relayout3);
		assertEquals(PjtsListActivity.class.getName(), next(info));
		click(info, R.id.composer_button_zc);
		assertEquals(XtzxActivity.class.getName(), next(info));
		click(info, R.id.composer_button_people);
		assertEquals(MainActivity1.class.getName(), next(info));
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity1.class.getName(), next(info));
	}
}
