package com.baidu.mapapi;

/* Stand-in for the maps SDK: a start or end of a route search, by stop name. */
public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
