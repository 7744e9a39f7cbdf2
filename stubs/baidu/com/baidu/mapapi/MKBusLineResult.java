package com.baidu.mapapi;

/* Stand-in for the maps SDK: the answer of busLineSearch. */
public class MKBusLineResult {
	final MKRoute route = new MKRoute();

	public MKRoute getBusRoute() {
		return route;
	}
}
