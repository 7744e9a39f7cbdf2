/*
 * Route requests sent asynchronously: all route names, a route's directions, its stations in one
 * direction, arrival predictions, vehicle GPS positions and the server clock. Three of them
 * identify one direction of one route by route_id together with direction.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 线路查询
 */
public class xllbDal extends BaseDal {
	public xllbDal(Context context) {
		super(context);
	}

	public void doQueryAllXlName(AjaxCallBack<?> callBack) {
		send("routeNames", callBack);
	}

	/** 线路的两个方向 */
	public void doQueryRoute(AjaxCallBack<?> callBack, String routeId, String routeName) {
		send("routeInfo", callBack, "route_id", routeId, "route_name", routeName);
	}

	/** 线路某方向的站点 */
	public void doQuery(String routeId, String direction, AjaxCallBack<?> callBack) {
		send("route", callBack, "route_id", routeId, "direction", direction);
	}

	/** 车辆到达 station（序号从 0 起）的预计时间 */
	public void doQueryPrediction(AjaxCallBack<?> callBack, String routeId, String direction, String station) {
		send("prediction", callBack, "route_id", routeId, "direction", direction, "station", station);
	}

	public void doQueryGPS(AjaxCallBack<?> callBack, String routeId, String direction) {
		send("gps", callBack, "route_id", routeId, "direction", direction);
	}

	public void doQuerySystemTime(AjaxCallBack<?> callBack) {
		send("sysTime", callBack);
	}
}
