/*
 * Registers a new account with a phone number, SMS code, password and two extra codes. getV
 * validates the number and requests a code on a worker thread, keeping the number in phone and the
 * returned code in vStr. handler_v then reports the result and starts a 120-second countdown on
 * the button. On_Reg, fired when the register button is released, checks the inputs against phone
 * and vStr before posting the registration on another worker thread. handler_reg shows the result
 * and closes the screen on success; since phone and vStr start empty, registration cannot pass its
 * checks until a code has been requested for the current number.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegActivity extends BaseActivity{

	private EditText et_v;
	private EditText et_phone;
	private EditText et_pwd;
	/**
	 * et_yqm and et_ywm are sent as typed, possibly empty, as icode and bcode.
	 */
	private EditText et_yqm,et_ywm;
	private Button reg_btn,btn_getV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		changTitle("注册");

		init();
	}
	private void init() {

		et_phone = (EditText) findViewById(R.id.regist_et_phone);
		et_v = (EditText) findViewById(R.id.regist_et_yanzhengma);
		et_pwd = (EditText) findViewById(R.id.regist_et_mima);
		et_yqm = (EditText) findViewById(R.id.regist_et_yqm);
		et_ywm = (EditText) findViewById(R.id.regist_et_ywm);
		reg_btn = (Button) findViewById(R.id.reg_button);
		btn_getV = (Button) findViewById(R.id.get_v);

		btn_getV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getV();
			}
		});
		// 注册
		reg_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dims the button to alpha 100 while pressed and restores 255 on release or
				// cancel; registration starts only on ACTION_UP, and returning true consumes every
				// touch, so no click listener on the button fires.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.getBackground().setAlpha(100);
						break;
					case MotionEvent.ACTION_UP:
						v.getBackground().setAlpha(255);
						On_Reg();
						break;
					case MotionEvent.ACTION_CANCEL:
						v.getBackground().setAlpha(255);
						break;
				}
				return true;
			}
		});
	}

	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
		// 7～8位座机号、带区号的座机号，或以1开头、第二位为3/4/5/7/8的11位手机号
		String telRegex = "^((\\d{7,8})|(0\\d{2,3}-\\d{7,8})|(1[34578]\\d{9}))$";
		// Examples: 13812345678 matches the 11-digit mobile form, 010-12345678 the area-code form
		// and 1234567 the short form; 12812345678 fails because its second digit is 2.
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	// 获取验证码
	public void getV() {
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入手机号");
		} else if (!isMobileNO(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "手机号格式错误");
		} else {
			if (CommonUtil.isNetworkAvailable(this) == 0) {
				PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
				return;
			}
			pd_v = new ProgressDialog(this);
			pd_v.setMessage("发送验证码中...");
			pd_v.show();
			new Thread() {

				public void run() {
					try {
						// action=c_sendcode&phone=手机号&flag=0
						phone = et_phone.getText().toString();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_sendcode");
						params.put("phone", et_phone.getText().toString());
						params.put("flag", "0");

						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base2, params);

						// An empty reply or an exception sends 1, which handler_v answers only by
						// closing the progress dialog; msgcode "1" stores the returned code in
						// vStr and sends 0, and any other msgcode sends the server msg as what 2.
						if (TextUtils.isEmpty(jsonStr)) {
							handler_v.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							getVData = gson.fromJson(jsonStr, GetVM.class);
							if (getVData.getMsgcode().equals("1")) {
								vStr = getVData.getData().getCode();
								handler_v.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = getVData.getMsg();
								handler_v.sendMessage(msg);
							}
						}

					} catch (Exception e) {
						handler_v.sendEmptyMessage(1);
					}
				};
			}.start();

		}
	}

	// 注册方法
	public void On_Reg() {
		// Checks run in order and stop at the first failure: number present and well-formed,
		// unchanged since the code request, password 6 to 12 characters, code present and equal to
		// vStr; e.g. a 5-character password is rejected before the code is checked.
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入手机号");
		} else if (!isMobileNO(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "手机号格式错误");
		} else if (!phone.equals(et_phone.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请重新获取验证码");
		} else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入密码");
		} else if (et_pwd.getText().toString().length() < 6|| et_pwd.getText().toString().length() > 12) {
			PromptManager.showToast(getApplicationContext(), "密码长度应为6～12位");
		} else if (TextUtils.isEmpty(et_v.getText().toString())) {
			PromptManager.showToast(getApplicationContext(), "请输入验证码");
		} else if(!vStr.equals(et_v.getText().toString())){
			PromptManager.showToast(getApplicationContext(), "验证码错误");
		} else {
			if (CommonUtil.isNetworkAvailable(this) == 0) {
				PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
				return;
			}
			pd_reg = new ProgressDialog(this);
			pd_reg.setMessage("注册中...");
			pd_reg.show();
			new Thread() {

				public void run() {
					try {
						// action=c_register&phone=用户手机号&pwd=密码&code=短信验证码&bcode=经纪人验证码&icode=邀请码
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Optional fields left blank go to the server as empty strings.
						params.put("action", "c_register");
						params.put("phone", et_phone.getText().toString());
						params.put("pwd", et_pwd.getText().toString());
						params.put("code", et_v.getText().toString());
						params.put("bcode", et_ywm.getText().toString());
						params.put("icode", et_yqm.getText().toString());

						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base2, params);

						if (TextUtils.isEmpty(jsonStr)) {
							handler_reg.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							regData = gson.fromJson(jsonStr, RegM.class);
							if (regData.getMsgcode().equals("1")) {
								handler_reg.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = regData.getMsg();
								handler_reg.sendMessage(msg);
							}
						}

					} catch (Exception e) {
						handler_reg.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}
	/**
	 * 获取验证码请求
	 */
	private ProgressDialog pd_v;
	private GetVM getVData;
	private String phone="";
	private int timer = 120;
	private Handler handler_time = new Handler();
	/**
	 * After a successful code request, runnable ticks once a second; the first tick leaves timer
	 * at 119 and shows "119秒后继续" with the button disabled, and the tick that reaches 0 re-enables
	 * it, restores the label and resets timer to 120 without rescheduling.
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
	/**
	 * Receives a copy of vStr on success; On_Reg compares against vStr, not yzm.
	 */
	private String yzm="";
	private Handler handler_v = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (pd_v.isShowing()) {
				pd_v.dismiss();
			}
			switch (msg.what) {

				case 0: // 成功获取验证码
					PromptManager.showToast(getApplicationContext(), "验证码发送成功，请查看手机短信");
					// The countdown starts one second after a successful send; an error message
					// leaves the button as it was.
					handler_time.postDelayed(runnable, 1000);
					yzm = vStr;
					break;
				case 2: // 有错误信息
					PromptManager.showToast(getApplicationContext(), (String) msg.obj);
					break;
			}

		};
	};

	/**
	 * 注册请求
	 */
	private ProgressDialog pd_reg;
	private RegM regData;   // Json格式
	private String vStr="";
	private Handler handler_reg = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Success toasts and finishes the activity, 1 shows a generic failure, and 2 shows the
			// server message.
			if (pd_reg.isShowing()) {
				pd_reg.dismiss();
			}
			switch (msg.what) {

				case 0: // 注册成功
					PromptManager.showToast(getApplicationContext(), "注册成功");

					RegActivity.this.finish();
					break;
				case 1: // 失败
					PromptManager.showToast(getApplicationContext(), "注册失败");
					break;
				case 2: // 返回结果
					PromptManager.showToast(getApplicationContext(), msg.obj.toString());
					break;
			}

		};
	};
}
