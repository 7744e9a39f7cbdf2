package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the maps SDK: the hits of poiSearchInCity. */
public class MKPoiResult {
	final List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public int getCurrentNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int i) {
		return pois.get(i);
	}
}
