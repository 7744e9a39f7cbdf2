/*
 * A news-centre screen with a back button and three rows. Row 1 opens NewsActivity. Rows 2 and 3
 * first record a target in Constants.settings, then open LoginActivity when Constants.notLoggedIn
 * is set or the matching list screen otherwise, and finish. The AnimationMenuView reports its
 * buttons through the handler, which switches to XtzxActivity or MainActivity1.
 * Constants.activityid is set to 1 on resume and reset to 0 on back press or on the logged-in
 * row-3 path. XlcxServices reads that value.
 */
package com.jalnedex.android.zsgg.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnedex.android.widget.AnimationMenuView;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.gjsc.GjsclbActivity;
import com.jalnedex.android.zsgg.ui.news.NewsActivity;
import com.jalnedex.android.zsgg.ui.pjts.PjtsListActivity;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.util.ActivityStackControl;

@SuppressLint("HandlerLeak")
public class GrzxActivity extends BaseActivity{
	@SetView(id = R.id.titlesq)
	TextView titlesq;
	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.backBtn ,click="onViewClick")
	Button backBtn;
	@SetView(id = R.id.relayout1 ,click="onViewClick")
	RelativeLayout relayout1;
	
	@SetView(id = R.id.relayout2 ,click="onViewClick")
	RelativeLayout relayout2;
	@SetView(id = R.id.relayout3 ,click="onViewClick")
	RelativeLayout relayout3;
	UserSession userSession;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_activity);
		
		userSession=new UserSession(this);
		
		// The handler below switches on the composer button ids this view reports.
		AnimationMenuView myView = new AnimationMenuView(this, handler);
		titlesq.setVisibility(View.GONE);
		title.setText("公交资讯");
		backBtn.setVisibility(View.VISIBLE);
		myView.toggleComposerButtons();

		

	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// While this stays 1, each XlcxServices tick also refreshes the shared GPS data through
		// doGps.
		Constants.activityid=1;

	}

	@Override
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn: 
			finish();
			break;
		case R.id.relayout1:
			startActivity(new Intent(GrzxActivity.this,NewsActivity.class));
			// Unlike rows 2 and 3, this path does not call finish().
			ActivityStackControl.remove(GrzxActivity.this);
			break;
		
		case R.id.relayout2: 
			// Set before the login check, so it is recorded on both branches.
			Constants.settings="gjsc"; 
		if (Constants.notLoggedIn) {
			showToast("用户未登录,请登录！", false);
			startActivity(new Intent(GrzxActivity.this,
					LoginActivity.class));
		}else{
			Intent intent = new Intent(GrzxActivity.this, GjsclbActivity.class);
			startActivity(intent);
		}
		// Runs on both branches, so this screen closes whether login or the list opens.
		finish();
			break;
		case R.id.relayout3:
			Constants.settings="pjts";
		 // activityid is cleared only on the logged-in branch.
		 if (Constants.notLoggedIn) {
			showToast("用户未登录,请登录！", false);
			startActivity(new Intent(GrzxActivity.this,
					LoginActivity.class));
		}else{
			Constants.activityid=0;
			startActivity(new Intent(GrzxActivity.this,
					PjtsListActivity.class));
		}
		 finish();
			break;
		}
	}
	
	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.composer_button_zc: 
				startActivity(new Intent(GrzxActivity.this,
						XtzxActivity.class));
				GrzxActivity.this.finish();
				break;
			case R.id.composer_button_people: 
				
				startActivity(new Intent(GrzxActivity.this,
						MainActivity1.class));
				GrzxActivity.this.finish();
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Resets activityid so the service stops its extra GPS refresh. The event still reaches
		// super.onKeyDown after finish.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			Constants.activityid=0;
			startActivity(new Intent(GrzxActivity.this,MainActivity1.class));
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
