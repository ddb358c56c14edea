/*
 * Resets a forgotten password in two steps. getV checks the phone field and, on a background
 * thread, asks the server to send an SMS code, keeping the returned code in vStr and the number it
 * was sent to in phone. handler_v then reports the result on the UI thread and starts a 120-second
 * countdown on the request button. On_Reg checks the form against those two values before posting
 * the new password, and handler_reg closes the screen on success. Both handlers read what as 0 for
 * success, 1 for an empty reply or exception (no toast) and 2 for a server message.
 */
package com.selnolin.yiteli.activity;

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
import com.selnolin.yiteli.domin.GetVM;
import com.selnolin.yiteli.domin.RegM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;
import java.util.regex.Pattern;

public class FindPassWordActivity extends BaseActivity {
	EditText et_phone;
	EditText et_pwd;
	private EditText et_spwd;
	EditText et_v;
	private Button findpwd_button;
	private GetVM getVData;
	private ProgressDialog pd_reg,pd_v;
	private Button btn_getV;
	/**
	 * Seconds left before another code may be requested; counted down by runnable and reset to 120
	 * at zero.
	 */
	private int timer = 120;
	/**
	 * Number the last code was requested for; On_Reg refuses the form when the field no longer
	 * matches it.
	 */
	private String phone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_findpassword);
		changTitle("找回密码");
		et_pwd = (EditText) findViewById(R.id.findpwd_et_mima);
		et_spwd = (EditText) findViewById(R.id.findpwd_et_spwd);
		et_v = (EditText) findViewById(R.id.findpwd_et_yanzhengma);
		et_phone = (EditText) findViewById(R.id.findpwd_et_phone);
		
		findpwd_button = (Button) findViewById(R.id.findpwd_button);
		btn_getV = (Button) findViewById(R.id.get_v);
		btn_getV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getV();
			}
		});
		findpwd_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				On_Reg();
			}
		});

	}

	/**
	 * 手机号格式校验（目前总是返回 true）
	 */
	public boolean isMobileNO(String mobiles) {
		// The pattern describes 7–8 digit numbers, a 0 plus 2–3 digit area code, a dash and 7–8
		// digits, or 11-digit numbers starting with 1 then 3, 4, 5, 7 or 8.
		Pattern p = Pattern
				.compile("^((\\d{7,8})|(0\\d{2,3}-\\d{7,8})|(1[34578]\\d{9}))$");
		p.matcher(mobiles);
		return true;
	}

	public void getV() {
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入手机号");
		} else if (!isMobileNO(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "手机号格式错误");
		}
		else if (CommonUtil.isNetworkAvailable(FindPassWordActivity.this) == 0)
		{
			PromptManager.showToast(FindPassWordActivity.this, "当前无网络连接，请检查网络设置");
		}
		 else {
			 pd_v = new ProgressDialog(FindPassWordActivity.this);
		       pd_v.setMessage("发送验证码中...");
		       pd_v.show();
			new Thread() {
				public void run() {
					try {
						// Captured before the request, so it is set even when sending fails.
						phone = et_phone.getText().toString();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_sendcode");
						params.put("phone", et_phone.getText().toString());
						params.put("flag", "1");
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base2, params);
						if (TextUtils.isEmpty(jsonStr))
						{
							handler_v.sendEmptyMessage(1);
						}
						else
						{
							Gson gson = new Gson();
							getVData = gson.fromJson(jsonStr, GetVM.class);
							if (getVData.getMsgcode().equals("1"))
							{
								// The server returns the code itself, which On_Reg compares with
								// the user's input.
								vStr = getVData.getData().getCode();
								handler_v.sendEmptyMessage(0);
							}
							else
							{
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = getVData.getMsg();
								handler_v.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_v.sendEmptyMessage(1);
					}

				}
			}.start();
		}
	}

	private Handler handler_time = new Handler();;
	/**
	 * Each tick lowers timer by one and reposts itself a second later. The first tick, one second
	 * after a successful send, shows "119秒后继续" and disables the button. When timer reaches 0 the
	 * button is re-enabled and the count starts over at 120.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			timer--;
			if (timer == 0) {
				btn_getV.setClickable(true);
				btn_getV.setText("获取验证码");
				timer = 120;
			} else {
				handler_time.postDelayed(this, 1000);
				btn_getV.setText(timer + "秒后继续");
				btn_getV.setClickable(false);
			}
		}
	};
	private String yzm = "";
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler_v = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every outcome, including what 1, which shows nothing else.
			if (pd_v.isShowing()) {
				pd_v.dismiss();
			}
			switch (msg.what) {
			case 0:
				PromptManager.showToast(getApplicationContext(),
						"验证码发送成功，请查看手机短信");
				handler_time.postDelayed(runnable, 1000);
				yzm = vStr;
				break;
			case 1:
				break;
			case 2:
				PromptManager.showToast(getApplicationContext(),
						(String) (msg.obj));
				break;
			}
		}
	};
	public void On_Reg() {
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入手机号");
		}
		else if (!phone.equals(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请重新获取验证码");
		} else if (!isMobileNO(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "手机号格式错误");
		} else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入密码");
		} else if (et_pwd.getText().toString().length() < 6
				|| et_pwd.getText().toString().length() > 12) {
			// Reached for lengths under 6 or over 12; 6 through 12 pass.
			PromptManager.showToast(getApplicationContext(), "密码长度应为6～12位");
		}
		else if (!et_spwd.getText().toString().equals(et_pwd.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "两次输入密码不一致");
			// Both password fields are cleared so the user re-enters them together.
			et_spwd.setText("");
			et_pwd.setText("");
		}
		else if (TextUtils.isEmpty(et_v.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入验证码");
		} else if (!vStr.equals(et_v.getText().toString().trim())) {
			// Compared with the trimmed input; vStr stays empty until a code has been sent, and
			// empty input was already caught above.
			PromptManager.showToast(getApplicationContext(), "验证码错误");
		}
		else if (CommonUtil.isNetworkAvailable(FindPassWordActivity.this) == 0)
		{
			PromptManager.showToast(FindPassWordActivity.this, "当前无网络连接，请检查网络设置");
		}
		else
		{
			pd_reg = new ProgressDialog(FindPassWordActivity.this);
		       pd_reg.setMessage("提交数据中...");
		       pd_reg.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("action", "o_retrievepwd");
					params.put("phone", et_phone.getText().toString());
					params.put("pwd", et_pwd.getText().toString());
					// Sends the trimmed code, the same value checked above.
					params.put("code", et_v.getText().toString().trim());
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2,
							params);
					if (TextUtils.isEmpty(jsonStr))
					{
						handler_reg.sendEmptyMessage(1);
					}
					else
					{
						Gson gson = new Gson();
						regData = gson.fromJson(jsonStr, RegM.class);
						if (regData.getMsgcode().equals("1"))
						{
							handler_reg.sendEmptyMessage(0);
						}
						else
						{
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = regData.getMsg();
							handler_reg.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_reg.sendEmptyMessage(1);
				}

			}
		}.start();
		}
	}
	private RegM regData;
	private Handler handler_reg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_reg.isShowing()) {
				pd_reg.dismiss();
			}
			switch (msg.what) {
			case 0:
				PromptManager.showToast(getApplicationContext(), "修改成功");
				// Closes the screen only after the server confirms the change.
				finish();
				break;
			case 1:
				break;
			case 2:
				PromptManager.showToast(getApplicationContext(),
						(String) (msg.obj));
				break;
			}
		}
	};
	private String vStr="";
}
