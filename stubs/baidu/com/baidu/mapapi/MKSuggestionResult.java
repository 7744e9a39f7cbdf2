package com.baidu.mapapi;

/* Stand-in for the maps SDK (not served by any registry): suggestion result, unused by the app. */
public class MKSuggestionResult {
}
