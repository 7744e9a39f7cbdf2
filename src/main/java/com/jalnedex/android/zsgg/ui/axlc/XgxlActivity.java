/*
 * Shows a fixed, one-item list of related routes. Each item's map carries a prepared Intent, which
 * is started when that item is tapped.
 */
package com.jalnedex.android.zsgg.ui.axlc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XgxlActivity extends BaseActivity {
	SimpleAdapter adapter;
	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.titlesq)
	TextView titlesq;
	@SetView(id = R.id.listview)
	ListView listview;
	/**
	 * Each row map holds the "zpName" label, an "img" drawable id and the "intent" to launch.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.xgxl_activity);

		title.setText("202相关线路");
		titlesq.setVisibility(View.GONE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter displays, so the Intent belongs
				// to the tapped row.
				if (data.size() > 0 && data != null) {
					Intent intent = (Intent) data.get(position).get("intent");
					startActivity(intent);
				}
			}
		});
		// The adapter wraps data by reference, so the item that initView adds afterwards, still
		// inside onCreate, is shown without a notify call.
		setAdapter();
		initView();
	}

	public void setAdapter() {
		adapter = new SimpleAdapter(context, data,
				R.layout.xgxl_activity_item, new String[] { "zpName", "img" },
				new int[] { R.id.txtzhanName, R.id.textimg });
		listview.setAdapter(adapter);
	}

	// 初始化数据
	public void initView() {

		// Tapping this row opens XlcxActivity1.
		Intent intent1 = new Intent(this, XlcxActivity1.class);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("zpName", "202路(宿城新区客运站 -> 宿迁汽车客运东站)");
		map.put("img", R.drawable.icon_list_btn_right);
		map.put("intent", intent1);
		data.add(map);

	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
