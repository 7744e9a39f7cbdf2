/*
 * Lists the saved ring reminders (Ring rows in the local FinalDb) and rebuilds the list on every
 * resume. loadData resets the list and starts a thread that waits briefly, then posts to handler,
 * so loadingData reads the rows on the main thread. A long press asks for confirmation, and
 * mHandler then deletes that reminder, stops the shared ringing and removes the row. A tap stores
 * the route and direction in UserSession and opens ZpXlDetail. The field list and the list view's
 * data source are both indexed by row position, so they must stay in the same order.
 */
package com.jalnedex.android.zsgg.ui.clock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.sqlite.SqliteUtil;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.db.FinalDb;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockActivity extends BaseActivity{
	@SetView(id=R.id.title)
	TextView title;
	@SetView(id=R.id.titlesq)
	TextView titlesq;
	@SetView(id=R.id.listview,itemClick="onViewItemClick",itemLongClick="onViewItemLongClick")
	YListView listview;
	
	@SetView(id=R.id.backBtn,click="onViewClick")
	Button backBtn;
	
	SqliteUtil sqliteUtil;
	UserSession userSession;
	
	FinalDb db;
	/**
	 * Holds the Ring entities in display order, so index i here is row i in listview; the click
	 * and delete handlers rely on this.
	 */
	List<Ring> list;
	
	
	List<Map<String ,Object>> returnlsit=new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock);
		sqliteUtil=new SqliteUtil(this);
		userSession=new UserSession(this);
		db=FinalDb.create(this);
		titlesq.setVisibility(View.GONE);
		title.setText("预约响铃");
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
	protected void onResume() {
		super.onResume();
		// Reloading here means reminders added or removed while this screen was hidden show up
		// when it returns.
		loadData();
	}
	
	private void loadData(){
		// Clearing first makes each resume rebuild from the database instead of appending a second
		// copy of every row.
		listview.clearData();
		listview.removeFooterView(commonUtil.loadingLayout);
		listview.addFooterView(commonUtil.addFootBar(R.layout.publicloadingprogress));
		// The keys bind to the view ids pair by pair; routeid and direction are put in each map
		// but not shown, and are read back on click.
		listview.setDataSource(R.layout.clock_item, new String[]{"xlName","origin_terminus","dxzName","model","jutxName"}, new int[]{R.id.xlName,R.id.origin_terminus,R.id.dxzName,R.id.model,R.id.jutxName});
		new Thread(runnable).start();
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				 // The thread only waits 100 ms; the database read itself happens in loadingData
				 // on the main thread, once handler receives message 0.
				 Thread.sleep(100);
				 handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 triggers a load; any other what value is ignored.
			if (msg.what==0) {
				loadingData();
			}
		}
	};
	
	private void loadingData(){
		// The always-true 1=1 only exists so the order by clause can follow, giving newest ids
		// first, for example ids 7, 5, 2.
		list=db.findAllByWhere(Ring.class, "1=1 order by id desc");
		for (Ring r : list) {
			Map<String, Object> maps=new HashMap<String, Object>();
			maps.put("xlName", r.getXlName());
			maps.put("routeid", r.getRouteid());
			maps.put("origin_terminus", r.getOrigin_terminus());
			// The direction is taken from getLink and passed to UserSession when the row is
			// tapped.
			maps.put("direction", r.getLink());
			maps.put("dxzName", r.getDcxName());
			maps.put("model", r.getModel());
			maps.put("jutxName", r.getJutxName());
			listview.addItem(maps);
		}
		
		// With no rows a toast is shown instead of refreshing, and the loading footer is removed
		// in both cases.
		if (list.size()>0) {
			listview.notifyDataSetChanged();
		}else {
			showToast("当前没有响铃记录!", false);
		}
		listview.removeFooterView(commonUtil.loadingLayout);
	}
	
	/*
	 * 删除响铃计划
	 */
	@Override
	public void onViewItemLongClick(AdapterView<?> parent, View v,
			final int position, long id) {
		super.onViewItemLongClick(parent, v, position, id);
		dialogUtil.showConfirmDialog("删除提示", "确定要删除吗？", mHandler, position);
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// The entity is deleted and taken out of list, and its map is then removed at the same
			// index, keeping list and data source aligned.
			db.delete(list.remove(msg.what));
			// This stops whatever is ringing through Constants, not only a ring tied to the
			// deleted reminder.
			closeClcok();
			listview.getDataSource().remove(msg.what);
			listview.notifyDataSetChanged();
		};
	};
	
	/*
	 * 关闭响铃
	 */
	private void closeClcok(){
		try {
			
			// The player is released and the shared reference cleared, so later checks see nothing
			// playing and do not release it a second time.
			if (Constants.mediaPlayer!=null) {
				Constants.mediaPlayer.stop();
	            Constants.mediaPlayer.release();
	            Constants.mediaPlayer = null;
			}
			
			if (Constants.vibrator!=null) {
				Constants.vibrator.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * 跳转至线路详情页面
	 */
	@Override
	public void onViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onViewItemClick(parent, view, position, id);
		Intent intent=new Intent(this,ZpXlDetail.class);
		// Route and direction come from the row's map, while id and lineId come from list at the
		// same position.
		userSession.setxlstatus(listview.getItem(position).get("routeid").toString(), listview.getItem(position).get("direction").toString());
		intent.putExtra("id", ""+list.get(position).getId());
		// The model extra carries the entry's lineId, not its model field.
		intent.putExtra("model", list.get(position).getLineId());
		startActivity(intent);
	}
	
}
