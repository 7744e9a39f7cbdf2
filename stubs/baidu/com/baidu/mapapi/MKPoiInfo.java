package com.baidu.mapapi;

/* Stand-in for the maps SDK: one search hit; ePoiType 2 is a bus line. */
public class MKPoiInfo {
	public int ePoiType;
	public String uid;
	public String name;
	public GeoPoint pt;
}
