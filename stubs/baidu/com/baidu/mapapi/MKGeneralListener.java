package com.baidu.mapapi;

/* Stand-in for the maps SDK: hears network and key-check errors. */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
