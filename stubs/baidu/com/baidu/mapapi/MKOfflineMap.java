package com.baidu.mapapi;

/* Stand-in for the maps SDK (not served by any registry): offline maps, unused by the app. */
public class MKOfflineMap {
}
