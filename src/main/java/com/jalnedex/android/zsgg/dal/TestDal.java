/*
 * Blocking lookups through sendSync, a route check and a station search by name; each returns the
 * parsed reply map with the raw text under "json", or null when the connection fails.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import java.util.Map;

/**
 * 同步查询，在工作线程中调用
 */
public class TestDal extends BaseDal {
	public TestDal(Context context) {
		super(context);
	}

	/** 线路是否存在（在当前线程请求） */
	public Map<String, String> doQuery(String routeId, String routeName) {
		return sendSync("routeCheck", "route_id", routeId, "route_name", routeName);
	}

	/** 按名称片段查站点（在当前线程请求） */
	public Map<String, String> doQueryZd(String name) {
		return sendSync("stationSearch", "name", name);
	}
}
