package com.jalnedex.nox.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自带数据源的列表
 */
public class YListView extends ListView {
	private final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private BaseAdapter adapter;

	public YListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataSource(int layout, String[] from, int[] to) {
		setDataSource(new SimpleAdapter(getContext(), data, layout, from, to));
	}

	public void setDataSource(BaseAdapter adapter) {
		this.adapter = adapter;
		setAdapter(adapter);
	}

	public void addItem(Map<String, Object> item) {
		data.add(item);
	}

	public Map<String, Object> getItem(int position) {
		return data.get(position);
	}

	public List<Map<String, Object>> getDataSource() {
		return data;
	}

	public void clearData() {
		data.clear();
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
