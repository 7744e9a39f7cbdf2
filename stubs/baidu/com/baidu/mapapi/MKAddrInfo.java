package com.baidu.mapapi;

/* Stand-in for the maps SDK (not served by any registry): address result, unused by the app. */
public class MKAddrInfo {
}
