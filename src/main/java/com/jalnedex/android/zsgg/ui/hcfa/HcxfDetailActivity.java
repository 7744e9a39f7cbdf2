/*
 * Shows the steps of the one transfer scheme chosen on the previous screen. InitViewData fills the
 * header from Intent extras, and setAdater binds the ListView to loaddata. loadData parses the
 * full answer passed as json again, picks the scheme at position and appends its rows to loaddata.
 * The adapter is bound before any rows exist, so loaddata must only be appended to, never
 * replaced. The notify call in onResume, which runs after onCreate, redraws the list with the
 * filled rows.
 */
package com.jalnedex.android.zsgg.ui.hcfa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HcxfDetailActivity extends BaseActivity {
	
	@SetView(id =R.id.listview)
	ListView listview;
	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;
	@SetView(id =R.id.routeName)
	TextView routeName;
	@SetView(id =R.id.startName)
	TextView startName;
	@SetView(id =R.id.textxl4)
	TextView qcName;
	@SetView(id =R.id.duration)
	TextView duration;
	Map<String,Object> map;
	private SimpleAdapter zdySimpleAdapter;
	List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
	/**
	 * Rows for the ListView, each with img and textxl keys; the adapter holds this same list
	 * instance.
	 */
	List<Map<String,Object>> loaddata=new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcxf_detail);
		InitViewData();
		setAdater();
		// The json extra is required: getStringExtra returns null when it is absent, and toString
		// on null throws.
		loadData( getIntent().getStringExtra("json").toString());
	}
	//初始化数据
	private void InitViewData(){ 
		Intent  intent=getIntent();
		if(intent!=null){
			routeName.setText(intent.getStringExtra("routeName"));
			startName.setText(intent.getStringExtra("origin_name")+" ");
			qcName.setText("全长"+intent.getStringExtra("distance") +"米  ");
			duration.setText(intent.getStringExtra("duration"));
		}

	}
	
	private void loadData(String json) {
		// position must be number text, as sent by HcunderfinedActivity for the tapped row.
		int position=Integer.parseInt(getIntent().getStringExtra("position"));
		Map<String, String> map2 = DataConvert.toMap(json);
		if (map2.get("success").equals("true")) {
			// Only answers that succeed and whose type is not 1 are read; any other answer leaves
			// loaddata empty.
			if (!map2.get("type").equals("1")) {
				
				data = DataConvert.toConvertObjectList(json, "schemes");				
				// The loop stops at the scheme whose index equals position; if position is out of
				// range, no rows are added.
				for (int i = 0; i < data.size(); i++) {
					if (position == i) {
						map=new HashMap<String, Object>();
						map.put("img", R.drawable.icon_from);
						map.put("textxl", getIntent().getStringExtra("origin_name"));
						loaddata.add(map);
						list=DataConvert.toConvertObjectList(data.get(i).toString(), "steps");
						for(int k=0;k<list.size();k++){
							map=new HashMap<String, Object>();
							// The last step is replaced by the destination row, so its own
							// instruction is not shown. With three steps, the rows are origin,
							// step 0, step 1 and destination.
							if(k==list.size()-1){
								map.put("img", R.drawable.icon_to);
								map.put("textxl", getIntent().getStringExtra("destination_name"));
								loaddata.add(map);
							}else{
								// An isVehicle value of true gets the bus icon, and anything else
								// gets the walk icon; both turn stepInstruction from HTML into
								// styled text.
								if(list.get(k).get("isVehicle").equals("true")){
									map.put("img", R.drawable.icon_bus);
									map.put("textxl", Html.fromHtml(list.get(k).get("stepInstruction").toString()));
								}else{
									map.put("img", R.drawable.icon_walk);
									map.put("textxl", Html.fromHtml(list.get(k).get("stepInstruction").toString()));
								}
								loaddata.add(map);
							}
						}
						break;
					}
				}
			}
		}

	} 
	
	public void setAdater(){ 
		zdySimpleAdapter = new SimpleAdapter(this, loaddata,
				R.layout.hcxf_detail_item,
				new String[] { "img","textxl"}, new int[] {
						R.id.icon_img,R.id.textxl });
		listview.setAdapter(zdySimpleAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list, because loadData added rows after the adapter was set.
		zdySimpleAdapter.notifyDataSetChanged();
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
	
	/**
	 * 变底色的ListBox 
	 **/
	class ZdySimpleAdapter extends SimpleAdapter {
		public ZdySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Even positions get white and odd positions get ghcolor, chosen by position % 2.
		 */
		private int[] colors = new int[] { R.color.white, R.color.ghcolor };

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			view.setBackgroundResource(colors[position % 2]);
			return view;
		}
	}
}
