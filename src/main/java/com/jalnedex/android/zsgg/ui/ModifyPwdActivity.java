/*
 * Lets the logged-in user change their password. doPwd checks the three fields locally, ModifyPwd
 * sends the user id, old password and new password through ModifyDal, and a success response makes
 * remeberPwd store the new password in the USER_REMEMBER_PASSWORD preferences. The old password is
 * compared with that stored value, so it must be kept up to date for a later change to pass. Every
 * response, successful or not, leads to LoginActivity, while the back key and the back button
 * return to XtzxActivity.
 */
package com.jalnedex.android.zsgg.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.ModifyDal;
import com.jalnedex.android.zsgg.ui.setting.XtzxActivity;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class ModifyPwdActivity extends BaseActivity{
	@SetView(id=R.id.title)
	TextView title;
	@SetView(id=R.id.titlesq)
	TextView titlesq;
	@SetView(id=R.id.backBtn,click="onViewClick")
	Button backBtn;
	@SetView(id=R.id.orderpwd)
	EditText orderpwd;
	@SetView(id=R.id.newpwd)
	EditText newpwd;
	@SetView(id=R.id.aginpwd)
	EditText confirmpwd;
	@SetView(id=R.id.buttonlayout4,click="onViewClick")
	LinearLayout confirmBtn;
	@SetView(id=R.id.buttonlayout6,click="onViewClick")
	LinearLayout cansoleBtn;
	UserSession userSession;
	ModifyDal dal;
	/**
	 * Created in onStart and dismissed in both onSuccess and onFailure.
	 */
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modifypwd);
		title.setText("修改密码");
		dal = new ModifyDal(this);
		userSession = new UserSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void ModifyPwd(){
		
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(this,false) {
			@Override
			public void onStart() {
				super.onStart();
				dialog = commonUtil.showProgressDialog("正在修改密码,请稍候...");
				dialog.setCanceledOnTouchOutside(true);
			}
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				dialog.dismiss();
				// The response text is parsed as a map. Its msg is shown whatever the outcome, and
				// only a success value of "true" stores the new password.
				Map<?, ?> map = DataConvert.toMap((String)result);
				showToast((String)map.get("msg"), true);
				if ("true".equals(map.get("success"))) {
					remeberPwd();
				}
				// The login screen opens whether or not the change succeeded, and
				// Constants.settings is cleared.
				startActivity(new Intent(ModifyPwdActivity.this, LoginActivity.class));
				Constants.settings = "";
			}
			@Override
			public void onFailure(Throwable t, String msg) {
				dialog.dismiss();
				// If the base onFailure throws, the catch shows the same network message, so the
				// user sees it in either case.
				try {
				super.onFailure(t, msg);
				showToast("无法连接到远程服务器,请检查网络！", false);
				} catch (Exception e) {
					showToast("无法连接到远程服务器,请检查网络！", false);
				}
			}
		};
		
		dal.doQuery(userSession.getUser().getUserId(),orderpwd.getText().toString(),newpwd.getText().toString(),callBack);
	}
	
	/**
	 * 重新设置密码
	 */
	private final String RuserName="userName";
	private final String RuserPwd="userPwd";
	private void remeberPwd() {
		// Mode 0 is MODE_PRIVATE, and commit writes the name and password synchronously under the
		// keys above.
		SharedPreferences keep=getSharedPreferences("USER_REMEMBER_PASSWORD",0);
		SharedPreferences.Editor editor1=keep.edit();
		editor1.putString(RuserName, userSession.getUser().getLoginName());
		editor1.putString(RuserPwd, newpwd.getText().toString());
		editor1.commit();
	}
	private String getremeberPwd(){
		SharedPreferences keep=getSharedPreferences("USER_REMEMBER_PASSWORD",0);
		// A missing key yields an empty string; since an empty old password is rejected first, the
		// comparison in doPwd fails until a password has been stored.
		String pwd=keep.getString(RuserPwd,"").trim();
		return pwd;
	}
	private boolean doPwd(){
		Boolean check = false;
		// Checks run in order and stop at the first failure, each showing one toast. After
		// trimming, lengths from 5 to 16 pass: "abcd" (4) is rejected and "abcde" (5) is accepted.
		if (orderpwd.getText().toString().trim().equals("")) {
			showToast("旧密码不能为空！",false);
		}else if(!orderpwd.getText().toString().trim().equals(getremeberPwd())){
			showToast("旧密码输入有误,请重新输入！",false);
			}else if(!(orderpwd.getText().toString().trim().length()>=5&&orderpwd.getText().toString().trim().length()<=16)){
				showToast("旧密码必须在6到16位之间！",false);
				}else if (newpwd.getText().toString().trim().equals("")) {
				showToast("新密码不能为空！", false);
				}else if(!(newpwd.getText().toString().trim().length()>=5&&newpwd.getText().toString().trim().length()<=16)){
					showToast("新密码必须在6到16位之间！",false);
				}else if(confirmpwd.getText().toString().trim().equals("")){
					showToast("确认密码不能为空！",false);
				}else if(!newpwd.getText().toString().trim().equals(confirmpwd.getText().toString().trim())){
					showToast("新密码和确认密码不一致,请重新输入!",false);
					// Only a mismatch clears the confirm field; other failures leave the typed
					// input in place.
					confirmpwd.setText("");
					}else {
						check=true;
					}
		return check;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens XtzxActivity and finishes this screen, then still hands the key to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(ModifyPwdActivity.this, XtzxActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {

			case R.id.buttonlayout4://提交
				// The request is sent only after every check in doPwd has passed.
				if (doPwd()) {
					ModifyPwd();
				}
				break;
			case R.id.buttonlayout6://取消
				// Cancel clears all three fields and puts focus back on the old password.
				orderpwd.setText("");
				newpwd.setText("");
				confirmpwd.setText("");
				orderpwd.requestFocus();
				break;
			case R.id.backBtn:
				startActivity(new Intent(ModifyPwdActivity.this, XtzxActivity.class));
				finish();
				break;
		}
	}		
}
