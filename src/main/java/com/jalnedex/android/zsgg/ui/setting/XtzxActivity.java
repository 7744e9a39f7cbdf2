/*
 * An account screen with rows for login, register and password change, plus a back button to
 * MainActivity1. Password change needs a login: when Constants.notLoggedIn is set it shows a toast
 * and opens LoginActivity instead. The login row opens LoginActivity only when logged out. The
 * animation menu's handler switches to MainActivity1 or GrzxActivity.
 */
package com.jalnedex.android.zsgg.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.android.widget.AnimationMenuView;
import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.ui.LoginActivity;
import com.jalnedex.android.zsgg.ui.MainActivity1;
import com.jalnedex.android.zsgg.ui.ModifyPwdActivity;
import com.jalnedex.android.zsgg.ui.RegisterActivity;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.ui.BaseActivity;

@SuppressLint("HandlerLeak")
public class XtzxActivity extends BaseActivity{
	@SetView(id = R.id.titlesq)
	TextView titlesq;
	@SetView(id = R.id.title)
	TextView title;
	@SetView(id = R.id.backBtn,click="onViewClick")
	Button backBtn;
	@SetView(id = R.id.relayout1,click="onViewClick")
	RelativeLayout login;
	
	@SetView(id = R.id.relayout2,click="onViewClick")
	RelativeLayout register;
	
	@SetView(id = R.id.relayout3,click="onViewClick")
	RelativeLayout modifyPwd;
	
	UserSession userSession;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yhzx_activity);
		
		userSession=new UserSession(this);
		title.setText("个人中心");
		
		AnimationMenuView myView = new AnimationMenuView(this, handler);
		myView.toggleComposerButtons();
		
	}



	

	@Override
	protected void onResume() {
		// Unlike GrzxActivity, resuming here leaves Constants.activityid unchanged.
		super.onResume();
		
	}



	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			startActivity(new Intent(this,MainActivity1.class));
			finish();
			finish();
			break;
		case R.id.relayout3: 
			// Resetting to 0 stops XlcxServices from refreshing GPS data for the viewed route.
			Constants.activityid=0;
			Constants.settings="modityPwd"; 
			// settings marks the password change as the destination after login.
			if (Constants.notLoggedIn) {
				showToast("用户未登录,请登录！", false);
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				startActivity(new Intent(this,ModifyPwdActivity.class));
			}
			finish();
			break;
		case R.id.relayout2:
			// Cleared, so a target left by the other rows or by GrzxActivity does not stay set.
			Constants.settings="";
			startActivity(new Intent(this,RegisterActivity.class));
			finish();
			
			break;
		case R.id.relayout1:
			// Already logged in: the toast shows the remembered user instead of opening login.
			if(!Constants.notLoggedIn){
				Toast.makeText(XtzxActivity.this, "用户"+userSession.getremeberUser()+ "已登录，无需重新登录！", Toast.LENGTH_SHORT).show();
			}else{
			startActivity(new Intent(this,LoginActivity.class));
			// The screen closes only on the logged-out branch. A logged-in user stays here after
			// the toast.
			finish();
			}
			break;
		}
	}
	
	
	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.composer_button_people: 
				
				startActivity(new Intent(XtzxActivity.this,
						MainActivity1.class));
				XtzxActivity.this.finish();
				break;
			case R.id.composer_button_sleep: 
					startActivity(new Intent(XtzxActivity.this,
							GrzxActivity.class));
					XtzxActivity.this.finish();
				break;
			}
		}
	};
}
