/*
 * Mutable static fields shared across screens and services, holding the server address, login
 * state and route-tracking state; they are read and written directly with no locking.
 */
package com.jalnedex.android.zsgg.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全局共享状态
 */
public class Constants {
	/** 公交信息服务器地址；启动参数 -Debus.server=... 可改指其他服务器 */
	public static String SERVER = System.getProperty("ebus.server", "http://203.0.113.19:8684/ebus/");
	/** true 表示当前无用户登录 */
	public static boolean notLoggedIn = true;
	/** 登录后要去的界面: "" gjsc pjts xlsc modityPwd register */
	public static String settings = "";
	/** 刚注册的用户名 */
	public static String register = "";
	/** 1: 线路详情界面正在显示，服务定时刷新 GPS */
	public static int activityid = 0;
	/**
	 * Static references start null until assigned, so readers must check them first.
	 */
	public static Vibrator vibrator;
	public static MediaPlayer mediaPlayer;
	/**
	 * These lists start empty rather than null, so readers can iterate before the first update.
	 */
	public static List<Map<String, Object>> gpslist = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> arrivedata = new ArrayList<Map<String, Object>>();
	/** 正在显示线路详情的界面的 Handler，GPS 数据更新后收到 0 */
	public static Handler serviceHanlder;
	/** 已弹出到站提醒 */
	public static boolean isAlertRing = false;
	public static int dcx = 0;
	public static int index = 0;
	public static int julitx = 0;
	public static String juli = "";
	public static int alterdialog = 0;
	public static boolean isstop = false;
	public static int clockstatus = 0;
	public static ListView listView;
	public static String routeName = "";
}
