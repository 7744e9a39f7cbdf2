package com.baidu.mapapi;

/* Stand-in for the maps SDK (not served by any registry): location manager, unused by the app. */
public class MKLocationManager {
}
