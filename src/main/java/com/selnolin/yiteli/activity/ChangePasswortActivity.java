/*
 * Lets a signed-in user change their password by sending the old and new values to the server and
 * handling the reply on the UI thread. A button click checks the three fields in a fixed order and
 * starts the request only when every check passes. The request runs on a background thread and
 * reads the uid and password fields that onCreate and onClick already filled in. The thread
 * reports back to a Handler through a code: 0 for success, 1 for a server message and 2 for any
 * failure.
 */
package com.selnolin.yiteli.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;

//修改密码
public class ChangePasswortActivity extends BaseActivity implements View.OnClickListener {
	private ProgressDialog pd_changepassword;
	private CommontM resultData;
	private String uid;
	private PreferencesUtils sp;
	private EditText OldPassword;
	private EditText NewPassword;
	private EditText SurePassword;
	private String opwd;
	private String npwd;
	private String spwd;
	private Button change_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_passwort_activity);
		// The uid is read once here and sent unchanged with the request; if none is stored, the
		// request goes out with whatever value the preferences lookup returns.
		uid = PreferencesUtils.getString(this, "uid");
		changTitle("修改密码");		
		initView();
		
	}

	
	private void initView() {
		OldPassword = (EditText) findViewById(R.id.change_password_old);
		NewPassword = (EditText) findViewById(R.id.change_password_new_edit);
		SurePassword = (EditText) findViewById(R.id.change_password_new_sure_edit);
		change_btn = (Button) findViewById(R.id.genghuan_change_password);
		change_btn.setOnClickListener(this);		
	}


	private void getData(){
		// A result of 0 means no connection, so no dialog is shown and no thread is started.
		if (CommonUtil.isNetworkAvailable(this) == 0){
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
			return;
		}
		pd_changepassword = new ProgressDialog(ChangePasswortActivity.this);
		pd_changepassword.setMessage("获取数据中...");
		pd_changepassword.show();
		new Thread(){
			@Override
			public void run() {
				try {
					HashMap<String,Object> params=new HashMap<String,Object>();
					params.put("uid", uid);
					params.put("oldpwd", opwd);
					params.put("pwd", npwd);
					params.put("action", "c_modpwd");
					// The server answers with JSON; an empty body counts as a failure (code 2),
					// the same as a thrown exception.
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_cp.sendEmptyMessage(2);
						return;
					}else{
						Gson gson = new Gson();
						resultData=gson.fromJson(jsonStr, CommontM.class);
						// A msgcode of "1" means success; any other code passes the server's own
						// msg text to the handler so the user sees its reason.
						if (resultData.getMsgcode().equals("1")) {
							handler_cp.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = resultData.getMsg();
							handler_cp.sendMessage(msg);
						}				
					}
				} catch (Exception e) {
					handler_cp.sendEmptyMessage(2);
				}
			}
		}.start();
		
	}
	/**
	 * Created as a field on the UI thread, so its messages run there and can touch views and the
	 * dialog. Each message closes the progress dialog first; it only arrives after getData has
	 * shown the dialog.
	 */
	@SuppressLint("HandlerLeak") Handler handler_cp = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(pd_changepassword.isShowing()){
				pd_changepassword.dismiss();
			}
		switch (msg.what) {
			case 0:
				PromptManager.showToast(ChangePasswortActivity.this, "修改密码成功");
				// Stores the new password locally only after the server confirms the change, so
				// the saved value stays in step with the account.
				PreferencesUtils.putString(ChangePasswortActivity.this, "pwd", npwd);
				ChangePasswortActivity.this.finish();
				break;
			case 1:
				PromptManager.showToast(ChangePasswortActivity.this, msg.obj.toString());
				break;
			case 2:
				PromptManager.showToast(ChangePasswortActivity.this, "修改密码失败");
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {		
		// Trimming means leading or trailing spaces are never part of the password or the length
		// check.
		opwd = OldPassword.getText().toString().trim();
		npwd = NewPassword.getText().toString().trim();
		spwd = SurePassword.getText().toString().trim();
		if(TextUtils.isEmpty(opwd)){
			PromptManager.showToast(getApplicationContext(), "请输入原密码");
			
		}
		else if(TextUtils.isEmpty(npwd)){
			PromptManager.showToast(getApplicationContext(), "请输入新密码");
			
		}else if(npwd.length()<6||npwd.length()>12){
			PromptManager.showToast(getApplicationContext(), "密码应设置为6-12位字母、数字或符号组合");
			
		}else if(TextUtils.isEmpty(spwd)){
			PromptManager.showToast(getApplicationContext(), "请输入确认新密码");
	
		}else if(!npwd.equals(spwd)){
			PromptManager.showToast(getApplicationContext(), "两次输入密码不一致，请重新输入新密码");
			NewPassword.setText("");
			SurePassword.setText("");
			
		}else if(opwd.equals(spwd)){
			PromptManager.showToast(getApplicationContext(), "新密码与原密码相同，请重新输入新密码");
			NewPassword.setText("");
			SurePassword.setText("");
		}else{
			getData();
		}	
	}


}
