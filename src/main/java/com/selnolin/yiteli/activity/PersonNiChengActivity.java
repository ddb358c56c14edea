/*
 * Edits the stored nickname. onCreate pre-fills the field from the "name" preference and caps its
 * length, On_Enter rejects empty input, and save posts uid, name and action c_modname on a
 * background thread. The thread parses the reply into NiChengM with Gson and reports through
 * handler_save. The handler dismisses the progress dialog on the main thread and, on success,
 * writes the name back to preferences and closes the screen.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.NiChengM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;

/**
 * 个人中心--修改昵称
 */
public class PersonNiChengActivity extends BaseActivity {
	
	private EditText et_niCheng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuigai_nicheng);
		changTitle("修改昵称");
		et_niCheng = (EditText) findViewById(R.id.xuigai_nicheng_tv_name);
		et_niCheng.setText(PreferencesUtils.getString(PersonNiChengActivity.this, "name"));
		et_niCheng.setFilters(new InputFilter[]{new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Log.i("1111", source+" "+start+" "+end+" "+dest.toString()+" "+dstart+" "+dend);
				// dest is the text already in the field. Once it holds 8 characters, inserted text
				// is replaced by an empty string, so typing a ninth character adds nothing and a
				// toast is shown. Deletions still go through because their source is already
				// empty.
				if (dest.length()>=8) {
					PromptManager.showToast(PersonNiChengActivity.this, "昵称长度不能超过8个字符");
					source="";
				}
				return source;
			}
		}});
	}
	
	/**
	 * Takes a View so it fits the click-handler signature; save repeats the empty check.
	 */
	public void On_Enter(View view){
		if (TextUtils.isEmpty(et_niCheng.getText().toString())) {
			PromptManager.showToast(PersonNiChengActivity.this, "昵称不能为空");
		}else{
			save();
		}
	}
	
	/**
	 * The handler is created on the main thread, so messages sent from the save thread are handled
	 * there, where dialogs and toasts can be touched.
	 */
	private Handler handler_save = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed before every result, whether success or failure.
			if (pd_upload.isShowing()) {
				pd_upload.dismiss();
			}
			switch (msg.what) {
			case 0:
				PromptManager.showToast(PersonNiChengActivity.this, "修改成功");
				// The new name is stored under "name" before the screen closes.
				PreferencesUtils.putString(PersonNiChengActivity.this, "name", et_niCheng.getText().toString());
				finish();
				break;
			case 2:
				PromptManager.showToast(PersonNiChengActivity.this, (String) msg.obj);
				break;
			}
		};
	};

	private NiChengM nomalCodeData;

	private ProgressDialog pd_upload;

	private PreferencesUtils sp;
	/**
	 * 保存
	 */
	private void save() {
		if (TextUtils.isEmpty(et_niCheng.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入昵称");
		}else if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(PersonNiChengActivity.this, "当前无网络连接，请检查网络设置");			
		}else{	
			pd_upload = new ProgressDialog(PersonNiChengActivity.this);
			pd_upload.setMessage("保存中...");
			pd_upload.show();
			// Network I/O runs off the main thread, and all UI work is sent back through
			// handler_save.
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid",PreferencesUtils.getString(PersonNiChengActivity.this, "uid"));
						params.put("name", et_niCheng.getText().toString());
						params.put("action", "c_modname");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2,
								params);
						System.out.println();
						// An empty reply is reported as what 1, the same code the catch block
						// sends for any exception.
						if (TextUtils.isEmpty(jsonStr)) {
							handler_save.sendEmptyMessage(1);
						}else{
							Gson gson =new Gson();			
							nomalCodeData =gson.fromJson(jsonStr, NiChengM.class);
							// A msgcode of "1" means success (what 0). Any other code sends what 2
							// with the server's msg text as obj, which the handler shows as a
							// toast.
							if(nomalCodeData.getMsgcode().equals("1")){
								handler_save.sendEmptyMessage(0);
							}else{
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = nomalCodeData.getMsg();
								handler_save.sendMessage(msg);
							}
						}
						
					} catch (Exception e) {
						handler_save.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}
	
}
