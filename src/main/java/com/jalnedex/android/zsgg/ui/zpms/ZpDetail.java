/*
 * Shows one bus route as a horizontal strip of stations in "站牌模式". onCreate attaches the adapter,
 * then loadData parses the route JSON from the launching intent, fills in the route name and
 * seasonal times, and calls SoftList, which copies the station names into list and refreshes the
 * strip. The adapter's getView draws each station and, through dosortQuery, overlays bus counts
 * read from the shared Constants.gpslist. Three picker buttons open single-choice dialogs through
 * showAlertDialog, and the chosen indexes are kept in mrzd, tsfs and julitx.
 */
package com.jalnedex.android.zsgg.ui.zpms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.android.widget.view.HorizontalListViews;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.xllbDal;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZpDetail extends BaseActivity {
	int[] imglist;
	xllbDal xllbDal;
	Context context;
	String[] list;
	int number=-1;
	int status =0;
	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.listview)
	HorizontalListViews listview;
	@SetView(id = R.id.endName)
	TextView endName;
	@SetView(id = R.id.xlName)
	TextView xlName;
	@SetView(id = R.id.tspjBtn)
	Button showbtn;
	@SetView(click = "onViewClick", id = R.id.modelBtn)
	Button tspjBtn;
	@SetView(id = R.id.titlesq)
	TextView titlesq;
	@SetView(click = "onViewClick", id = R.id.jlSPN)
	Button jlBtn;
	@SetView(click = "onViewClick", id = R.id.dczSPN)
	Button dczBtn;
	@SetView(click = "onViewClick", id = R.id.xlmsSPN)
	Button xlmsBtn;
	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;
	@SetView(id = R.id.flastInfo)
	TextView flastInfo;
	List<Map<String, Object>> data;
	Button modelBtn;
	Vibrator vibrator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zpms_activity);
		titlesq.setVisibility(View.GONE);
		xllbDal = new xllbDal(this);
		title.setText("站牌模式");
		context = this;
		// The adapter is attached before loadData so that the notifyDataSetChanged call in
		// SoftList reaches the list; until then getCount returns 0 because data is still null.
		setAdapter();
		// The same status extra labels this button and is passed to loadData as the model.
		tspjBtn.setText(getIntent().getStringExtra("status"));
		// A missing number extra defaults to 0.
		number=getIntent().getIntExtra("number", 0);
		loadData(getIntent().getStringExtra("status"));
		
	}
	List<Map<String, Object>> gpslist = new ArrayList<Map<String, Object>>();
	Map<String,Object>maps=new HashMap<String,Object>();
	private void loadData(String model) {
			Intent intent = getIntent();
			if (intent != null && intent.getStringExtra("json") != null) {
				// Each map in data is one station row of the route, in display order.
				data = DataConvert.toConvertObjectList(intent.getStringExtra("json"), "routeSearch");
				if (data.get(0).get("STATION_NAME") == null) {
					// No station rows: only the top-level fields were answered.
					data = null;
				}
				if (data != null) {
					// Route name and seasonal first/last times come from row 0 only.
					xlName.setText("路线:" + data.get(0).get("ROUTE_NAME"));
					StringBuffer buffer = new StringBuffer();
					buffer.append("夏季首末班车:").append(data.get(0).get("FIRST_SUMMER") + " -").append(data.get(0).get("LAST_SUMMER") + "\n").append("冬季首末班车:").append(data.get(0).get("FIRST_WINTER") + " -").append(data.get(0).get("LAST_WINTER"));
					flastInfo.setText(buffer.toString());
				}
				if (data != null) {
					SoftList(model); }
			}
	}


	/**
	 * Builds the station name array used by the station picker dialog, in the same order as data,
	 * and labels the direction with the last station; stations A, B, C give list {A, B, C} and "方向
	 * :C".
	 */
	private void SoftList(String model) {
		list = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			list[i] = data.get(i).get("STATION_NAME").toString();
		}
		endName.setText("方向 :" + data.get(data.size() - 1).get("STATION_NAME"));
	      mAdapter.notifyDataSetChanged();
	}
	class ViewHolder {
		TextView endtext;
		public TextView zdnames;
		public ImageView zdimg;
		public TextView starttext;
		LinearLayout liner_bus_dz;
		LinearLayout liner_bus_zt;

	}

	/**
	 * The count follows data, so a route whose JSON had no station rows shows an empty strip.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// Inflates a fresh row for each position without reusing convertView. Every station starts
		// with the dian marker; position 0 is switched to qd and the last position to zhong, and a
		// one-station route keeps qd because the first test wins.
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.viewitem, null);
			holder.endtext = (TextView) view.findViewById(R.id.end_text);
			holder.starttext = (TextView) view.findViewById(R.id.starttext);
			holder.zdnames = (TextView) view.findViewById(R.id.zdnames);
			holder.zdimg = (ImageView) view.findViewById(R.id.zdimg);
			holder.liner_bus_dz = (LinearLayout) view.findViewById(R.id.liner_bus_dz);
			holder.liner_bus_zt = (LinearLayout) view.findViewById(R.id.liner_bus_zt);
			view.setTag(holder);
			holder.zdimg.setBackgroundResource(R.drawable.dian);
			holder.zdnames.setText(data.get(position).get("STATION_NAME").toString());
			// GPS entries use a 1-based siteid while positions are 0-based, and dosortQuery
			// subtracts one, so an entry with siteid 3 lands on position 2. When no entry matches,
			// the returned map is empty, siteid parses as -1 and never equals a position, so both
			// bus panels keep their layout state.
			if(Constants.gpslist.size()>0){
				   Map<String,String> maps=dosortQuery(Constants.gpslist,position);
				   int siteid = Integer.parseInt(maps.get("siteid")==null ? "-1":maps.get("siteid").toString());
			        if(siteid==position){
			      	  // runmark "0" shows the 开往 panel and "1" the 到达 panel; any other value shows
			      	  // neither.
			      	  if(maps.get("runmark").toString().equals("0")){
			      		holder.liner_bus_zt.setVisibility(View.VISIBLE);
			      		holder.endtext.setText(maps.get("num")+"辆开往");
			      	  }else if(maps.get("runmark").toString().equals("1")){
			      		holder.liner_bus_dz.setVisibility(View.VISIBLE);
			      		holder.starttext.setText(maps.get("num")+"辆到达");
			      	  }
			      	
			        }
		
			    }
			
			if (position == 0) {
				holder.zdimg.setBackgroundResource(R.drawable.qd);
			} else if (position == (data.size() - 1)) {
				holder.zdimg.setBackgroundResource(R.drawable.zhong);
			}
			return view;
		}
	};
	  /**
	   * Scans every GPS entry and keeps the one whose siteid minus one equals position; when
	   * several match, later entries overwrite earlier ones, so the last match wins. An entry
	   * without a siteid is read as -1, which gives -2 and never matches.
	   */
	  private Map<String, String> dosortQuery(List<Map<String, Object>> gpslist, int position) {
	    	Map<String, String> maps=new HashMap<String,String>();
	        for(int i=0;i<gpslist.size();i++){
	        	int siteid = Integer.parseInt(gpslist.get(i).get("siteid")==null ? "-1" : gpslist.get(i).get("siteid").toString());
	        	 if((siteid-1)==position){
	        		 maps.put("runmark", gpslist.get(i).get("runmark").toString());
	        		 maps.put("num", gpslist.get(i).get("num").toString());
	        		 maps.put("siteid", (siteid-1)+"");
	        	 }
	        } 
			return maps;
	    }
	
	public void setAdapter() {
		listview.setAdapter(mAdapter);
	}

	String[] virbtor = { "响铃+震动", "只响铃", "只震动", "静音" };
	String[] distance = { "距离1站提醒", "距离2站提醒", "距离3站提醒", "距离4站提醒", "距离5站提醒" };
	int mrzd = 0;
	int tsfs = 0;
	int julitx = 0;

	/**
	 * Opens a single-choice dialog with index preselected. viewid chooses which button shows the
	 * choice and which field stores it, and any id other than dczSPN or xlmsSPN goes to the
	 * distance picker. Because which is stored, reopening a dialog preselects the last choice.
	 */
	private void showAlertDialog(int index, String title, final String[] list, final int viewid) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setSingleChoiceItems(list, index, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (viewid == R.id.dczSPN) {
					dczBtn.setText(list[which]);
					mrzd = which;
				} else if (viewid == R.id.xlmsSPN) {
					xlmsBtn.setText(list[which]);
					tsfs = which;
				} else {
					jlBtn.setText(list[which]);
					julitx = which;
				}
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.xlmsSPN:
			showAlertDialog(tsfs, "提醒方式", virbtor, R.id.xlmsSPN);
			break;
		case R.id.jlSPN:
			showAlertDialog(julitx, "选择距离提醒", distance, R.id.jlSPN);
			break;
		case R.id.dczSPN:
			showAlertDialog(mrzd, "选择站点", list, R.id.dczSPN);
			break;
		}
	}
}
