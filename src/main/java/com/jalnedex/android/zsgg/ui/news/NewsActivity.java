/*
 * Shows a paged list of bus news and opens an item's detail page after checking with the server
 * that the item still exists. loadingData requests page pageNum. Its onStart resets and binds the
 * list on the first request and then raises pageNum. loadData parses the "listNews" array from the
 * reply and appends the items to the list. Scrolling to the last row while the list is idle asks
 * for the next page. Tapping a row saves that news id under "news_id" in the "news" preferences,
 * which InforDetailsActivity and NewsInsert read back.
 */
package com.jalnedex.android.zsgg.ui.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.dal.NewsDal;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.util.List;
import java.util.Map;

/**
 * 交通信息页面
 * 
 * 
 */
public class NewsActivity extends BaseActivity implements AbsListView.OnScrollListener {

	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;

	@SetView(id = R.id.title)
	TextView title;

	List<Map<String, Object>> list;
	int lastitem;

	private NewsDal dal;

	@SetView(itemClick = "onViewItemClick", id = R.id.listview)
	YListView listview;

	// 当前页面，每加载一次加1.
	private int pageNum = 0;
	UserSession userSession;
	@SetView(id=R.id.titlesq)
	TextView   titlesq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		title.setText("公交新闻");
		dal = new NewsDal(this);
		userSession=new UserSession(NewsActivity.this);
		listview.setOnScrollListener(this);
		loadingData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onViewItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		super.onViewItemClick(arg0, arg1, arg2, arg3);
		// The id is read under the "NEWS_ID" key of the tapped row's map and must be present, or
		// toString throws.
		isExistsNews(listview.getItem(arg2).get("NEWS_ID").toString());
	}

	private void isExistsNews(final String news_id) {
		AjaxCallBack<Object> back = new AjaxCallBack<Object>(this, false) {

			public void onStart() {
				super.onStart();
			}

			public void onSuccess(Object t) {
				super.onSuccess(t);
				Map<String, String> map = DataConvert.toMap((String) t);
				if (map.get("success").equals("true")) {
					Intent intent = new Intent(NewsActivity.this, InforDetailsActivity.class);
					// The id is stored before startActivity so that the detail screen's getNewsId
					// finds this item.
					setNews(news_id);
					intent.putExtra("url", Constants.SERVER + "android/newsinfo/details?news_id="+ news_id);
					startActivity(intent);
				} else {
					showToast(map.get("msg"), false);
				}
			}

			public void onFailure(Throwable t, String s) {
				try {
					super.onFailure(t, s);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				}
			}
		};
		dal.isExistsNews(news_id, back);
	}

	private void setNews(String news_id) {
		SharedPreferences shared = this.getSharedPreferences("news",
				Context.MODE_PRIVATE);
		shared.edit().putString("news_id", news_id).commit();
	}

	private void loadingData() {
		AjaxCallBack<Object> back = new AjaxCallBack<Object>(this, false) {
			public void onStart() {
				super.onStart();
				// This block runs only for the first request. The request string is built before
				// onStart runs, so the first call sends "0" and pageNum becomes 1 afterwards.
				if (pageNum == 0) {
					listview.clearData();
					// The loading footer and the column bindings for TITLE, CONTENT and
					// CREATE_TIME are set up only once, on the first page.
					listview.addFooterView(commonUtil.addFootBar(R.layout.publicloadingprogress));
					listview.setDataSource(R.layout.new_activity_item, new String[] { "TITLE", "CONTENT", "CREATE_TIME" }, new int[] { R.id.title, R.id.content,
							R.id.time });
				}
				pageNum++;
			}

			public void onSuccess(Object t) {
				super.onSuccess(t);
				String json = (String) t;
				loadData(json);
			}

			public void onFailure(Throwable t, String s) {
				try {
					super.onFailure(t, s);
					showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				}finally{
					// The finally block and the line after it both remove the loading footer, so a
					// failed request never leaves the spinner showing.
					listview.removeFooterView(commonUtil.loadingLayout);
				}
				listview.removeFooterView(commonUtil.loadingLayout);
			}
		};
		dal.doQuery(pageNum + "", back);
	}

	private void loadData(String json) {
		Map<String, String> map = DataConvert.toMap(json);
		// A null or empty reply adds nothing, but notifyDataSetChanged below still runs.
		if (json != null && !json.equals("")) {
			list = DataConvert.toConvertObjectList(json, "listNews");
			// The success flag is read from the first converted element, not from the top-level
			// map.
			if (list.get(0).get("success").equals("true")) {
				// A page with fewer than 10 items is taken as the last one, so the loading footer
				// is removed. For example, 7 items means there are no more pages.
				if (list.size() < 10) {
					listview.removeFooterView(commonUtil.loadingLayout);
				}
				for (Map<String, Object> m : list) {
					m.put("TITLE", m.get("TITLE"));
					// CONTENT is stored as a String, while the other fields keep the type the
					// parser gave them.
					m.put("CONTENT", m.get("CONTENT").toString());
					m.put("CREATE_TIME", m.get("CREATE_TIME"));
					m.put("news_id", m.get("news_id"));
					listview.addItem(m);
				}
			} else {
				// After the first request pageNum is 1, so the server's message is shown only when
				// the first page fails; later empty pages end silently.
				if (pageNum == 1) {
					showToast(map.get("msg"), false);
				}
				listview.removeFooterView(commonUtil.loadingLayout);
			}
		}
		listview.notifyDataSetChanged();
	}
	
	
	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// This fires when the last position equals count minus 1 and scrolling has stopped. The
		// footer is removed first, and then the next page is requested with the current pageNum.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
			listview.removeFooterView(commonUtil.loadingLayout);
			loadingData();
		}
	}
}
