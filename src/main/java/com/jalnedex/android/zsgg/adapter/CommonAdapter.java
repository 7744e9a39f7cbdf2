/*
 * SimpleAdapter that binds each map in data to the item layout, copying the values under the from
 * keys into the to view ids.
 */
package com.jalnedex.android.zsgg.adapter;

import android.content.Context;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器，数据即列表的数据源
 */
public class CommonAdapter extends SimpleAdapter {
	public CommonAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			ListView listView) {
		super(context, data, resource, from, to);
	}
}
