package com.baidu.mapapi;

/* Stand-in for the maps SDK: one transit plan, the part of a line between two stops. */
public class MKTransitRoutePlan {
	final MKRoute route = new MKRoute();
	String line;

	public String getContent() {
		return line;
	}
}
