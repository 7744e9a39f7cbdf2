/*
 * Shows the signed-in user's saved bus routes as a paged list and lets the user open or delete
 * them. Pages are fetched through GjscListDal using the user id and a page counter, and the next
 * page is requested when scrolling stops at the last row. Tapping a row asks for a direction and
 * queries that route through xllbDal; on success it opens ZpXlDetail with the matching locally
 * stored Ring data. A long press stores the row's COLLECTION_ID and position, then shows a confirm
 * dialog tied to mHandler, which runs the delete and removes that row when the server reports
 * success.
 */
package com.jalnedex.android.zsgg.ui.gjsc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.adapter.CommonAdapter;
import com.jalnedex.android.zsgg.dal.GjscListDal;
import com.jalnedex.android.zsgg.dal.xllbDal;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.axlc.impl.XlcxImpl;
import com.jalnedex.android.zsgg.ui.services.Ring;
import com.jalnedex.android.zsgg.ui.zpms.ZpXlDetail;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.db.FinalDb;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.ui.DialogUtil;
import com.jalnedex.nox.android.view.YListView;

import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class GjsclbActivity extends BaseActivity implements
		OnScrollListener,XlcxImpl {
	// 上拉加载更多
	private CommonAdapter adapter;
	GjscListDal dal;
	@SetView(id = R.id.listview, itemClick = "onViewItemClick", itemLongClick = "onViewItemLongClick")
	YListView listview;
	@SetView(id = R.id.backBtn, click = "onViewClick")
	Button backBtn;// 返回按钮
	@SetView(id = R.id.title)
	TextView title;// 标题
	@SetView(id = R.id.titlesq)
	TextView titlesq;// 菜单按钮
	/**
	 * Counts page requests that have started. The request sends the current value, and onStart
	 * then increments it, so the first request sends 0 and its response sees 1.
	 */
	private int pageNum = 0;
	/**
	 * Set on each long press; mHandler only acts on a message whose what equals this value.
	 */
	private int COLLECTION_ID = 0;
	ProgressDialog dialog;
	UserSession userSession;
	private xllbDal xldal;
	/**
	 * Preselected index of the direction dialog; it stays 0 in this class, so 上行 is always
	 * preselected.
	 */
	int number = 0;
	private int index;
	FinalDb findDb;
	/**
	 * The initial text is replaced with "1" or "2" by the direction dialog before doLoginXl uses
	 * it.
	 */
	String status = "上行";
	private DialogUtil dialogUtil;
	/**
	 * Deletes the stored collection at the stored row index. It reads COLLECTION_ID and index when
	 * the message arrives, so both must be set by the long press first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COLLECTION_ID) {
				AjaxBack(COLLECTION_ID, index);
			}
		};
	};
	List<Map<String, Object>> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gjsclb);
		title.setText("收藏记录");
		titlesq.setVisibility(View.GONE);
		dal = new GjscListDal(this);
		xldal = new xllbDal(this);
		userSession = new UserSession(this);
		listview.setOnScrollListener(this);
		dialogUtil = new DialogUtil(this);
		findDb = FinalDb.create(this);
		loadingData();
	}

	@Override
	public void onViewItemClick(AdapterView<?> adapterView, View v,
			final int position, long id) {
		super.onViewItemClick(adapterView, v, position, id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Choosing an item maps index 0 to "1" (上行) and index 1 to "2" (下行), then queries the
		// tapped route in that direction.
		builder.setTitle("行驶模式")
				.setSingleChoiceItems(new String[] { "上行", "下行" }, number,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									status = "1";
									break;
								case 1:
									status = "2";
									break;
								}
								String routeid = listview.getItem(position)
										.get("ROUTE_ID").toString();
								doLoginXl(position, routeid, status);
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onViewItemLongClick(AdapterView<?> adapterView, View v,
			int position, long id) {
		super.onViewItemLongClick(adapterView, v, position, id);
		Map<String, Object> map = listview
				.getDataSource().get(position);
		// Throws NumberFormatException if the row's COLLECTION_ID is not an integer string.
		COLLECTION_ID = Integer.parseInt(map.get("COLLECTION_ID").toString());
		// Kept so AjaxBack can remove the same row from the data source after a successful delete.
		index = position;
		dialogUtil.showConfirmDialog("删除提示", "确定要删除吗？", mHandler, COLLECTION_ID);
	}

	/**
	 * 登录线路
	 * 
	 * @param position
	 * @param routeid
	 * @param direction
	 *            方向：1 上行，2 下行
	 */
	private void doLoginXl(final int position, final String routeid,
			String direction) {
		AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>(this,
				false) {
			@Override
			public void onStart() {
				super.onStart();
				dialog = ProgressDialog.show(GjsclbActivity.this, "正在查询...",
						"请稍候.....");
				dialog.setCanceledOnTouchOutside(true);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				dialog.dismiss();
				Map<String, String> result = DataConvert.toMap(t);
				if (result.get("success").equals("true")) {
					// Records the chosen direction for this route before opening the detail
					// screen.
					userSession.setxlstatus(routeid, direction);
					Intent intent = new Intent(GjsclbActivity.this,
							ZpXlDetail.class);
					// Fills the intent extras from local Ring records before the activity is
					// started.
					isXlName(position, intent);
					userSession.setxlstatus(routeid, status);
					startActivity(intent);
				} else {
					showToast(result.get("msg"), false);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				try {
					super.onFailure(t, strMsg);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				}
			}
		};
		xldal.doQuery(routeid, direction, ajaxCallBack);
	}

	/**
	 * 把本地保存的对应线路信息放入 intent
	 * 
	 * @param position
	 * @param intent
	 */
	@Override
	public void isXlName(int position, Intent intent) {
		// Checks every stored Ring. If several share the tapped ROUTE_ID, the last match's extras
		// win; if none match, the intent gets no route extras.
		List<Ring> ringlist = findDb.findAll(Ring.class);
		for (Ring r : ringlist) {
			if (r.getRouteid().equals(listview.getItem(position).get("ROUTE_ID"))) {
				intent.putExtra("model", r.getLineId());
				intent.putExtra("route_name", r.getDcxName());
				intent.putExtra("id", r.getId() + "");
			}
		}
	}

	private void loadingData() {
		AjaxCallBack<Object> callback = new AjaxCallBack<Object>(this, true) {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first request rebuilds the screen: it clears the list, adds the loading
				// footer and binds a new adapter. The adapter maps ROUTE_NAME, chunjititle and
				// dongjititle to three TextViews in order.
				if (pageNum == 0) {
					listview.clearData();
					listview.addFooterView(commonUtil
							.addFootBar(R.layout.publicloadingprogress));
					adapter = new CommonAdapter(GjsclbActivity.this, listview
							.getDataSource(), R.layout.gjsclb_item,
							new String[] { "ROUTE_NAME", "chunjititle",
									"dongjititle" }, new int[] { R.id.route_name,
									R.id.chunjititle, R.id.dongjititle }, listview);
					listview.setDataSource(adapter);
				}
				pageNum++;
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				loadData((String) t);

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				try {
					super.onFailure(t, strMsg);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				} finally {
					// Runs whether or not the toast succeeds, so a failed request does not leave
					// the loading footer showing.
					listview.removeFooterView(commonUtil.loadingLayout);
				}

			}
		};
		// pageNum is read here, before onStart increments it.
		dal.doQuery(userSession.getUser().getUserId(), pageNum + "",
				callback);
	}

	/**
	 * 删除收藏记录
	 */
	private void AjaxBack(final int COLLECTION_ID,final int position) {
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(context,true) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String json = (String)t;
				Map<String, String> map = DataConvert.toMap(json);
				if ("true".equals(map.get("success"))) {
					// Removes by the position captured at the long press, not by COLLECTION_ID.
					listview.getDataSource().remove(position);
					listview.notifyDataSetChanged();
				}
				showToast(map.get("msg"),false);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				try {
					super.onFailure(t, strMsg);
					showToast(strMsg,false);
				} catch (Exception e) {
					showToast("删除失败！",false);
				}
			}
		};
		dal.doDeleteSc(COLLECTION_ID + "", callBack);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void loadData(String json) {
		/** 判断服务器是否已无数据 **/
		if(json!=null&&!json.equals("")){
			// The first element carries the success flag for the whole response.
			map = DataConvert.toConvertObjectList(json, "listCollectDetail");
			if (!map.get(0).get("success").equals("true")) {
				// pageNum is 1 only while handling the first page, so the empty-result toast
				// appears just once.
				if (pageNum == 1) {
					showToast("对不起,无符合要求数据！", false);
				}
				listview.removeFooterView(commonUtil.loadingLayout);
			} else {
				// A page with fewer than 10 rows is treated as the last one. For example, 7 rows
				// removes the footer, while 10 rows keeps it.
				if (map.size() < 10)
					listview.removeFooterView(commonUtil.loadingLayout);
				for (Map<String, Object> maps : map) {
					maps.put("ROUTE_ID", maps.get("ROUTE_ID"));
					// Builds the display line from the raw fields. For example, ROUTE_NAME 12,
					// ORIGIN_NAME A and TERMINUS_NAME B become "12路(A ->B)".
					maps.put("ROUTE_NAME", maps.get("ROUTE_NAME") + "路("
							+ maps.get("ORIGIN_NAME") + " ->"
							+ maps.get("TERMINUS_NAME") + ")");
					maps.put("chunjititle", "夏季首末班车:" + maps.get("FIRST_SUMMER")
							+ " -" + maps.get("LAST_SUMMER"));
					maps.put("dongjititle", "首末班车:" + maps.get("FIRST_WINTER")
							+ " -" + maps.get("LAST_WINTER"));
					maps.put("delebtn", "删除");
					maps.put("COLLECTION_ID", maps.get("COLLECTION_ID"));
					listview.addItem(maps);
				}
			}
		}
		// Refreshes the list even when the response was null or empty.
		listview.notifyDataSetChanged();
	}

	@Override
	public void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
		case R.id.backBtn:
			// Returns to MainActivity1 only when the user is logged in; the activity closes either
			// way.
			if (!Constants.notLoggedIn) {
				startActivity(new Intent(this, MainActivity1.class));
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the back button, the back key always opens MainActivity1, whatever the login
			// state.
			startActivity(new Intent(this, MainActivity1.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when the loading footer or the final row
		// comes into view and scrolling has stopped.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			loadingData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
