/*
 * Collects a feedback text of up to 140 characters and posts it with the stored uid to the server.
 * A TextWatcher keeps a remaining-character counter up to date and cuts back input that goes over
 * the limit. Submitting shows a progress dialog, sends the request on a background thread and
 * reports a result code to a Handler on the UI thread. Code 0 closes the screen, and codes 1 and 2
 * both show the same retry message.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditFanKuiActivity extends BaseActivity{
	private ProgressDialog pd_call;
	private CommontM resultData;
	private PreferencesUtils sp;
	private TextView zishu;
	private EditText et_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_fan_kui);
		
		changTitle("意见反馈");
		
		zishu = (TextView) findViewById(R.id.zishu_fankui);
		et_context = (EditText) findViewById(R.id.et_context);
		et_context.addTextChangedListener(new TextWatcher() {
			// Holds the latest full text from onTextChanged, which afterTextChanged reads to count
			// characters.
			private CharSequence temp;
			private int editStart ;
			private int editEnd ;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				 editStart = et_context.getSelectionStart();
	                editEnd = et_context.getSelectionEnd();
	                // The counter is 140 minus the current length, e.g. 130 typed characters shows
	                // 10 left; past the limit it goes negative until the cut below runs.
	                zishu.setText("您还可以输入"+(140-temp.length())+"个字符");
	                if(temp.length()>140){
	                	Toast.makeText(EditFanKuiActivity.this,"你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
	                    // Removes the character just before the cursor, e.g. with 141 characters
	                    // and the cursor at the end, delete(140, 141) drops the last one typed.
	                    s.delete(editStart-1, editEnd);
	                    int tempSelection = editStart;
	                	// setText calls this watcher again, with the text now back at the limit.
	                	et_context.setText(s);
	                	et_context.setSelection(tempSelection);		
	                }
			}
		});
	}
	public void On_Submit(View v){
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
			return;
		}
		pd_call = new ProgressDialog(EditFanKuiActivity.this);
		pd_call.setMessage("提交中...");
		pd_call.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("action", "c_publishsuggest");
					params.put("uid",PreferencesUtils.getString(EditFanKuiActivity.this,"uid"));
					// The content is sent as typed, without trimming, so blank or empty text is
					// posted as well.
					params.put("content", et_context.getText().toString());
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_call.sendEmptyMessage(1);
						return;
					}else{
						Gson gson = new Gson();
						resultData = gson.fromJson(jsonStr, CommontM.class);
						// Only a msgcode of "1" counts as success; an empty reply or an exception
						// is sent as code 1, and any other code as code 2.
						if (resultData.getMsgcode().equals("1")) {
							handler_call.sendEmptyMessage(0);
						}else{
							handler_call.sendEmptyMessage(2);
						}				
					}
				} catch (Exception e) {
					handler_call.sendEmptyMessage(1);
				}
			}
		}.start();	
	}
	/**
	 * Created as a field on the UI thread, so messages from the worker thread are handled there.
	 * Messages only come after On_Submit has shown the dialog, so the dialog is always closed
	 * before the toast.
	 */
	private Handler handler_call = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(pd_call.isShowing()){
				pd_call.dismiss();
			}
		switch (msg.what) {
			case 0:
				PromptManager.showToast(getApplicationContext(), "反馈成功");
				EditFanKuiActivity.this.finish();
				break;
			case 1:
				PromptManager.showToast(getApplicationContext(), "反馈失败，请重试");
				break;
			case 2:
				PromptManager.showToast(getApplicationContext(), "反馈失败，请重试");
				break;
			}
		};
	};

}
