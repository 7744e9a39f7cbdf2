/*
 * Shows the favourites screen as three fixed category rows: transfer, line and stop. On create it
 * asks GjrecoredDal for the user's record count. The callback's onStart prepares the list, and
 * onSuccess hands the response string to loadData, which builds the rows. Each row carries its own
 * Intent, and a tap starts that Intent with request code 1. onActivityResult then rewrites the
 * line row's count from the returned countRoute extra.
 */
package com.jalnedex.android.zsgg.ui.gjsc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.GjrecoredDal;
import com.jalnedex.android.zsgg.ui.azdc.ZdActivity;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GjscActivity extends BaseActivity{
	@SetView(id=R.id.title)
	TextView title;
	@SetView(id=R.id.titlesq)
	TextView titlesq;
	@SetView(id=R.id.listview,itemClick="onViewItemClick")
	YListView listview;
	@SetView(id=R.id.backBtn,click="onViewClick")
	Button backBtn;
	
	List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
	
	GjrecoredDal dal;
	
	UserSession userSession;
	//分页记数器
	private int pageNum=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gjsc_activity);
		title.setText("收藏夹-掌上公交");
		titlesq.setVisibility(View.GONE);
		dal=new GjrecoredDal(this);
		userSession=new UserSession(this);
		loadingData();
	}
	
	@Override
	public void onViewItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onViewItemClick(parent, view, position, id);
		// The Intent stored under the intent key of the tapped row decides which screen opens; a
		// row without one does nothing.
		Intent intent=(Intent) listview.getItem(position).get("intent");
		if (intent!=null) {
			startActivityForResult(intent, 1);
		}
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
	 * 加载数据
	 */
	private void loadingData(){
		AjaxCallBack<Object> callBack=new AjaxCallBack<Object>(this, true) {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first request, while pageNum is still 0, clears the list and adds the
				// loading footer, because onStart increments the counter on every request.
				if (pageNum==0) {
					listview.clearData();
					listview.addFooterView(commonUtil.addFootBar(R.layout.publicloadingprogress));
					listview.setDataSource(R.layout.sc_activity_item, new String[]{"img","hctext","jltext","bjimg"}, new int[]{R.id.img,R.id.hctext,R.id.jltext,R.id.bjimg});
				}
				
				pageNum++;
			}
			
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				loadData((String)data);
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// If the base failure handling throws, a fixed message replaces the server one,
				// and the finally block removes the loading footer either way.
				try {
					super.onFailure(t, strMsg);
					showToast(strMsg, false);
				} catch (Exception e) {
					showToast("收藏记录总数读取失败！", false);
				} finally{
					listview.removeFooterView(commonUtil.loadingLayout);
				}
				
			}
		};
		// The count is looked up for the user currently held in UserSession.
		dal.getRecored(userSession.getUser().getUserId(), callBack);
	}
	
	
	public void loadData(String data){
		Intent intent=new Intent(this,GjsclbActivity.class);
		// A null or empty response changes nothing in the list.
		if (data!=null&&!data.equals("")) {
			Map<String, String> maps=DataConvert.toMap(data);
			listview.clearData();
			// Both true and false build the same three rows; any other value leaves the list
			// cleared and empty.
			if (maps.get("success").equals("true")||maps.get("success").equals("false")) {
				listview.removeFooterView(commonUtil.loadingLayout);
				Map<String, Object> fit=new HashMap<String, Object>();
				// Transfer and stop counts are fixed at 0条, and the transfer row opens
				// GjsclbActivity, the same screen as the line row.
				fit.put("img", R.drawable.image_favorite_transfer);fit.put("hctext", "换乘"); fit.put("jltext", "0条");fit.put("intent", intent);fit.put("bjimg", R.drawable.icon_arrow_right);
				listview.addItem(fit);
				
				Map<String, Object> states=new HashMap<String, Object>();
				// Only the line count comes from the response; for example, countRoute 3 is shown
				// as 3条.
				states.put("img", R.drawable.image_favorite_line);states.put("hctext", "线路"); states.put("jltext", maps.get("countRoute")+"条");states.put("intent", new Intent(this, GjsclbActivity.class));states.put("bjimg", R.drawable.icon_arrow_right);
				listview.addItem(states);
				
				Map<String, Object> bus=new HashMap<String, Object>();
				bus.put("img", R.drawable.image_favorite_station); bus.put("hctext", "站点"); bus.put("jltext", "0条");bus.put("intent", new Intent(this, ZdActivity.class));bus.put("bjimg", R.drawable.icon_arrow_right);
				listview.addItem(bus);
			}
			listview.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1) {
			if (data!=null) {
				// Index 1 is the line row, because loadData adds it second.
				Map<String, Object> states=listview.getDataSource().get(1);
				// Every row is started with request code 1, so any returned Intent rewrites the
				// line count, and a missing extra gives 0条.
				states.put("jltext", data.getIntExtra("countRoute", 0)+"条");
				listview.notifyDataSetChanged();
			}
		}
	}
}
