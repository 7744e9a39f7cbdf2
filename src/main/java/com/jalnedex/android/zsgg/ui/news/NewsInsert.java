/*
 * A reply form for the news item whose id is stored under "news_id" in the "news" preferences. The
 * name label shows "匿名" when Constants.notLoggedIn is set, and otherwise the session user's name.
 * A text watcher updates a remaining-character counter as the user types. Publishing non-blank
 * text sends it through doQueryInsert while a progress dialog is shown. On success the activity
 * toasts the server message, returns RESULT_OK and closes.
 */
package com.jalnedex.android.zsgg.ui.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.NewsDal;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 回复页面
 * 
 * 
 */
public class NewsInsert extends BaseActivity {

	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;

	@SetView(click = "onViewClick", id = R.id.publishedBtn)
	Button publishedBtn;

	@SetView(id = R.id.title)
	TextView title;
	
	@SetView(id = R.id.name)
	TextView name;

	@SetView(id = R.id.content)
	EditText content;

	@SetView(click = "onViewClick", id=R.id.txt_show)
	TextView txt_show;
	
	UserSession userSession;
	
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	NewsDal dal;
	ProgressDialog dialog;
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;  //变化后的文本  
		public void onTextChanged(CharSequence s, int start, int before, int count) {  
			// onTextChanged runs before afterTextChanged for each edit, so temp always holds the
			// current text when the counter reads it.
			temp=s;  
		}  
		@Override  
		public void beforeTextChanged(CharSequence s, int start, int count,  
				int after) {  
		}  
		@Override  
		public void afterTextChanged(Editable s) {    
			// The counter shows 150 minus the current length. For example, 30 characters shows
			// "120字".
			txt_show.setText((150 - temp .length())+"字");
		}  
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_reply_item);
		dal = new NewsDal(this);
		userSession = new UserSession(this);
		title.setText("回复评论");
		initView();
		content.addTextChangedListener(mTextWatcher); 
	}

	private void initView() {
		// When Constants.notLoggedIn is true the post is anonymous and no user from the session is read.
		if(Constants.notLoggedIn) {
			// The label keeps whatever text the layout gave it, and the name is appended after
			// that text.
			name.setText(name.getText().toString()+"匿名");
		} else {
			name.setText(name.getText().toString()+userSession.getUser().getUserName());
		}
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.publishedBtn:
			// Trimming means text made only of spaces is rejected with a toast and no request is
			// sent.
			if (content.getText().toString().trim().equals("")) {
				showToast("内容不能为空！", false);
				break;
			}
			loadingData();
			break;
		default:
			break;
		}
	}

	private void loadingData() {
		AjaxCallBack<Object> back = new AjaxCallBack<Object>(this, true) {

			public void onStart() {
				super.onStart();
				// Closed when the reply answers; a touch outside dismisses it earlier.
				dialog = ProgressDialog.show(NewsInsert.this, "评论中", "请稍等...");
				dialog.setCanceledOnTouchOutside(true);
			}

			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				Map<String, String> map = DataConvert.toMap((String) t);
				showToast(map.get("msg"), true);
				Intent intent = new Intent();
				// The empty result intent marks the reply as posted for whichever activity started
				// this screen.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			public void onFailure(Throwable t, String s) {
				// The dialog is dismissed before anything else, so it closes even if
				// super.onFailure throws. Both paths then toast the failure text.
				dialog.dismiss();
				try {
					super.onFailure(t, s);
					showToast(s, false);
				} catch (Exception e) {
					showToast(s, false);
				}
			}

		};
		// An anonymous post sends an empty user id, and the session is never read.
		if(Constants.notLoggedIn) {
			dal.doQueryInsert("",content.getText().toString(), GetNewsId(), back);
		} else {
			dal.doQueryInsert(userSession.getUser().getUserId(),content.getText().toString(), GetNewsId(), back);
		}
	}

	private String GetNewsId(){
		// Returns "" when no news id has been stored.
		return getSharedPreferences("news", Context.MODE_PRIVATE).getString("news_id",  "");
	}
}
