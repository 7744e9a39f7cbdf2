/*
 * Holds the logged-in user's fields, each a String starting as "", so getters return null only
 * after a setter was given null; UserSession stores and restores all five under their own
 * preference keys.
 */
package com.jalnedex.android.zsgg.entity;

/**
 * 登录用户
 */
public class User {
	private String loginName = "";
	private String userName = "";
	private String userPwd = "";
	private String userId = "";
	private String phoneNumber = "";

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
