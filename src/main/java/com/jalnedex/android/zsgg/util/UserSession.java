/*
 * Wraps the private "user_session" preferences: it saves and restores the User fields, the
 * remembered login name, the current route and direction, and several flags. Each setter commits
 * before returning, and every string read defaults to "" for a missing key. It also reports
 * whether any network is connected.
 */
package com.jalnedex.android.zsgg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnedex.android.zsgg.entity.User;

/**
 * 会话数据（SharedPreferences "user_session"）
 */
public class UserSession {
	private final Context context;
	private final SharedPreferences sp;

	public UserSession(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
	}

	public void setUser(User user) {
		// commit writes synchronously; its boolean result is ignored here.
		sp.edit().putString("loginName", user.getLoginName()).putString("userName", user.getUserName())
				.putString("userPwd", user.getUserPwd()).putString("userId", user.getUserId())
				.putString("phoneNumber", user.getPhoneNumber()).commit();
	}

	public User getUser() {
		// A fresh User on each call; before any setUser it holds only empty strings, e.g. userId
		// "".
		User user = new User();
		user.setLoginName(sp.getString("loginName", ""));
		user.setUserName(sp.getString("userName", ""));
		user.setUserPwd(sp.getString("userPwd", ""));
		user.setUserId(sp.getString("userId", ""));
		user.setPhoneNumber(sp.getString("phoneNumber", ""));
		return user;
	}

	/** 记住最近登录的用户 */
	public void remeberPwd(User user) {
		sp.edit().putString("remeberUser", user.getLoginName()).commit();
	}

	public String getremeberUser() {
		return sp.getString("remeberUser", "");
	}

	/** 当前线路: {线路编号, 方向} */
	public void setxlstatus(String routeId, String direction) {
		sp.edit().putString("xlRouteId", routeId).putString("xlDirection", direction).commit();
	}

	public String[] getxlstatus() {
		// Index 0 is the route id and index 1 the direction; both are "" before the first
		// setxlstatus.
		return new String[] { sp.getString("xlRouteId", ""), sp.getString("xlDirection", "") };
	}

	public void pushBaidu(String flag) {
		sp.edit().putString("pushBaidu", flag).commit();
	}

	public String getpushBaidu() {
		return sp.getString("pushBaidu", "");
	}

	public void setshow(String show) {
		sp.edit().putString("show", show).commit();
	}

	public void setvible(int vible) {
		sp.edit().putInt("vible", vible).commit();
	}

	public boolean netWorkStatus() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and so false; a network still connecting also counts as
		// false.
		return info != null && info.isConnected();
	}
}
