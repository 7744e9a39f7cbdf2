/*
 * Collects the registration fields, checks them on the device, and sends them through RegisterDal
 * with an asynchronous callback. Button clicks go through onViewClick: back, clear and register.
 * Register reaches RegisterUser only once doRegister's checks pass; the callback shows a progress
 * dialog on start and dismisses it on success or failure. On a successful reply the entered values
 * are stored as a User in UserSession, the login name is copied into the shared
 * Constants.register, and the screen moves to LoginActivity. The shared Constants.settings flag
 * decides where back navigation leads and is cleared whenever this screen leaves.
 */
package com.jalnedex.android.zsgg.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.RegisterDal;
import com.jalnedex.android.zsgg.entity.User;
import com.jalnedex.android.zsgg.ui.setting.GrzxActivity;
import com.jalnedex.android.zsgg.ui.setting.XtzxActivity;
import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.android.zsgg.util.StringHelper;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;

import java.util.Map;

public class RegisterActivity extends BaseActivity {
	@SetView(id = R.id.title)
	TextView title;
	
	@SetView(click="onViewClick",id=R.id.backBtn)
	Button backBtn;
	
	@SetView(click="onViewClick",id=R.id.buttonlayout4)
	LinearLayout registerBtn;
	
	@SetView(click="onViewClick",id=R.id.buttonlayout5)
	LinearLayout choiceBtn;
	
	@SetView(id=R.id.registerName)
	EditText registerName;
	
	@SetView(id=R.id.registerUserid)
	EditText registerUserid;
	
	@SetView(id=R.id.edtEmail)
	EditText editmail;
	
	@SetView(id=R.id.edtNumber)
	EditText editnumber;
	
	@SetView(id=R.id.titlesq)
	TextView titlesq;
	
	UserSession userSession;
	private RegisterDal dal;
	/**
	 * Assigned only when the request's onStart runs, which is why the callback checks it for null
	 * and isShowing before dismissing.
	 */
	ProgressDialog dialog;
	
	

	/**
	 * Maps message codes, which reuse view ids, to the screen each one opens.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.composer_button_people:
				startActivity(new Intent(RegisterActivity.this,MainActivity1.class));
				break;
			case R.id.composer_button_zc:
				startActivity(new Intent(RegisterActivity.this,RegisterActivity.class));
				break;
			case R.id.composer_button_sleep:
				startActivity(new Intent(RegisterActivity.this,GrzxActivity.class));
				break;
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		userSession = new UserSession(this);
		title.setText("用户注册");
		dal=new RegisterDal(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	/**
	 * The back key returns to LoginActivity when Constants.settings equals "register" and to
	 * XtzxActivity otherwise. It then clears the flag so the next visit starts from an empty
	 * value, and finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){//如果重写了该方法，事件响应是在该方法中处理
		if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
			if(Constants.settings.equals("register")){
				startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
			}else{
				startActivity(new Intent(RegisterActivity.this,XtzxActivity.class));
		    }
			Constants.settings="";
			finish();
		 }
		// The event is still passed to the superclass after finish().
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			// Same routing as the back key, so the button and the hardware key end in the same
			// place.
			if(Constants.settings.equals("register")){
				startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
			}else{
				startActivity(new Intent(RegisterActivity.this,XtzxActivity.class));
		    }
			Constants.settings="";
			finish();
			break;
		// The clear button empties all four inputs and puts focus back on the first one.
		case R.id.buttonlayout5:
			registerName.setText("");
			registerUserid.setText("");
			editmail.setText("");
			editnumber.setText("");
			registerName.requestFocus();
			break;
		case R.id.buttonlayout4:
			doRegister();
			break;
		}
	}
	
	/**
	 * The checks run as one else-if chain, so each attempt shows at most one toast. Name and
	 * nickname must be non-blank and contain no space. Email and phone are optional, but if filled
	 * the email must pass StringHelper.checkEmail and the phone must be exactly 11 characters.
	 * Example: name "ab c" stops at the space check; an empty email with a 10-character phone
	 * shows the length message; both empty goes straight to RegisterUser.
	 */
	private void doRegister(){
		if(registerName.getText().toString().trim().equals("")){
			showToast("用户名不能为空！",false);
		}else if(registerName.getText().toString().indexOf(" ")>-1){
			showToast("用户名不能有空格！",false);
		}else if(registerUserid.getText().toString().trim().equals("")){
			showToast("用户昵称不能为空！",false);
		}else if(registerUserid.getText().toString().indexOf(" ")>-1){
			showToast("用户昵称不能有空格！",false);
		}else if(!editmail.getText().toString().equals("")){
			if(!StringHelper.checkEmail(editmail.getText().toString())){
				showToast("邮箱格式不正确！",false);
			}else if(!editnumber.getText().toString().equals("")){
				// Only the length is checked here, not whether the characters are digits.
				if(editnumber.getText().toString().length()!=11){
					showToast("手机号码必须是11位！",false);
				}else{
					RegisterUser();
				}
			}else{
				RegisterUser();
			}
			
		}else if(!editnumber.getText().toString().equals("")){
			if(editnumber.getText().toString().length()!=11){
				showToast("手机号码必须是11位！",false);
			}else{
				RegisterUser();
			}
		}else{
			RegisterUser();
		}
	}
	
	/**
	 * Indeterminate dialog. Touching outside closes it, but nothing here stops the request.
	 */
	public void showDialog(){
		  dialog = ProgressDialog.show(RegisterActivity.this, "","正在注册,请稍等.....", true);
	      dialog.setCanceledOnTouchOutside(true);
	}
	
	public void RegisterUser() {
		AjaxCallBack<Object> callBack = new AjaxCallBack<Object>(context, false) {
			@Override
			public void onStart() {
				super.onStart();
					RegisterActivity.this.showDialog();
			}

			@Override
			public void onSuccess(Object arg0) {
				super.onSuccess(arg0);
				
				// The reply is treated as a JSON string whose map supplies "success", "msg" and
				// "ID".
				String json = (String) arg0;
				
				Map<String, String> map=DataConvert.toMap(json);
				if(map.get("success").equals("true")){
					Constants.settings="";
					showToast(map.get("msg"),true);
					// The User is built from the fields as they read now. The later pair of
					// setters overwrite the earlier ones, so the trimmed text is what gets stored.
					User user=new User();
					user.setLoginName(registerName.getText().toString().replaceAll("\\s", ""));
					user.setUserName(registerUserid.getText().toString().replaceAll("\\s", ""));
					user.setLoginName(registerName.getText().toString().trim());
					user.setUserName(registerUserid.getText().toString().trim());
					user.setUserPwd("123456");
					user.setPhoneNumber(editnumber.getText().toString().trim());
					// The user id comes from the server's "ID" entry, not from the form.
					user.setUserId(map.get("ID"));
					userSession.setUser(user);
					Constants.register=registerName.getText().toString().replaceAll("\\s", "");
					startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
					finish();
				}else{
					Toast.makeText(RegisterActivity.this, map.get("msg"), Toast.LENGTH_SHORT).show();
				}
				// Runs after both outcomes, so the dialog is closed even after finish() on
				// success.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// The catch makes sure the failure toast still appears if the superclass call or
				// the dismissal throws.
				try{
					super.onFailure(arg0, arg1);
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					showToast("服务器异常,注册失败,请重试!",false);
				}catch (Exception e) {
					showToast("服务器异常,注册失败,请重试!",false);
				}
			}

		};
		// Name and nickname are sent trimmed, while email and phone are sent exactly as they were
		// checked.
		dal.register(registerName.getText().toString().trim(), registerUserid.getText().toString().trim(), editmail.getText().toString(), editnumber.getText().toString(), callBack);
	}
}
