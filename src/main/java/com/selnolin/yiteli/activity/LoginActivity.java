/*
 * Shows the login screen, checks the phone number and password on the UI thread, then posts them
 * from a worker thread and hands the result back through a Handler. A successful reply is parsed
 * into loginData. The handler then calls ShowUser, which stores uid and Token in preferences,
 * registers push, connects to RongIM and closes the screen. The register and forgot-password links
 * open their own activities, and the back key returns to MainActivity.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.LoginM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button LoginBtn;
    private TextView Regist;
    private TextView ForgetPasswort;

    private EditText Tel;
    private EditText PassWord;

    private LoginM loginData;

    private ProgressDialog pd_login;

    private PreferencesUtils sp;

    /**
     * Static, so the flag is shared by every LoginActivity instance; exitBy2Click sets it and a
     * timer clears it.
     */
    private static Boolean isExit = false;//用于判断是否退出程序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
        setContentView(R.layout.activity_regist);
        changTitle("登录");
        initView();
        HiddenBtnBack();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        LoginBtn = (Button) findViewById(R.id.denglu_btn_login);
        ForgetPasswort = (TextView) findViewById(R.id.denglu_btn_forger);
        Regist = (TextView) findViewById(R.id.denglu_btn_regist);

        Tel = (EditText) findViewById(R.id.denglu_et_phone);
        PassWord = (EditText) findViewById(R.id.denglu_et_password);

        // Login is driven by this touch listener, not a click listener: it dims the button while
        // pressed and calls getData on release.
        LoginBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        v.getBackground().setAlpha(100);  //设置按钮背景透明度

                        break;
                    case MotionEvent.ACTION_UP:

                        v.getBackground().setAlpha(255);  //还原按钮背景透明度

                        getData();
                    // ACTION_UP has no break, so after getData it falls through here and restores
                    // the alpha a second time.
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().setAlpha(255);
                        break;
                }
                return true;    //要返回true,不然收不到up事件
            }
        });

        //注册、忘记密码按钮响应事件
        Regist.setOnClickListener(this);
        ForgetPasswort.setOnClickListener(this);
    }

    /**
     * 点击反应
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.denglu_btn_regist:
                Intent reg_intent = new Intent(LoginActivity.this, RegActivity.class);
                startActivity(reg_intent);
                break;
            case R.id.denglu_btn_forger:
                Intent intent = new Intent(LoginActivity.this, FindPassWordActivity.class);
                startActivity(intent);
                break;

        }

    }

    /**
     * 获取界面输入的账号密码，判断后点击登录获取信息
     */
    private void getData() {
        // The checks run in order and stop at the first failure, so at most one toast shows; e.g.
        // a valid number with password "abc12" (5 chars) fails at the length check and no request
        // is sent.
        if (TextUtils.isEmpty(Tel.getText().toString())) {
            PromptManager.showToast(getApplicationContext(), "请输入手机号");
        } else if (!CommonUtil.isMobileNO(Tel.getText().toString())) {
            PromptManager.showToast(getApplicationContext(), "手机号格式错误");
        } else if (TextUtils.isEmpty(PassWord.getText().toString())) {
            PromptManager.showToast(getApplicationContext(), "请输入密码");
        } else if (PassWord.getText().toString().length() < 6 || PassWord.getText().toString().length() > 12) {
            PromptManager.showToast(getApplicationContext(), "密码长度应为6～12位");
        } else if (CommonUtil.isNetworkAvailable(this) == 0) {
            PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
        } else {
            pd_login = new ProgressDialog(LoginActivity.this);
            pd_login.setMessage("登录中...");
            pd_login.show();
            // The request runs off the UI thread and reports back only as messages: 0 when msgcode
            // is "1", 1 for an empty reply or any other code (obj then holds the server msg), and
            // 2 for any exception, such as a parse failure.
            new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "c_login");
                        params.put("phone", Tel.getText().toString());
                        params.put("pwd", PassWord.getText().toString());
                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_login.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            // loginData is written here before the message is sent, so ShowUser
                            // can read it on the UI thread.
                            loginData = gson.fromJson(jsonStr, LoginM.class);
                            if (loginData.getMsgcode().equals("1")) {
                                handler_login.sendEmptyMessage(0);
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = loginData.getMsg();
                                handler_login.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        handler_login.sendEmptyMessage(2);
                    }
                }
            }.start();
        }
    }

    /**
     * Created as a field, so it is bound to the thread that builds the activity and handleMessage
     * runs there. An empty reply (what 1 with null obj) and an exception (what 2) only close the
     * dialog and show no toast.
     */
    Handler handler_login = new Handler() {
        public void handleMessage(Message msg) {
            if (pd_login.isShowing()) {
                pd_login.dismiss();
            }
            switch (msg.what) {
                case 0:
                    ShowUser();
                    break;
                case 1:
                    if (msg.obj != null) {
                        PromptManager.showToast(LoginActivity.this, msg.obj.toString());
                    }
                    break;
            }
        }
    };

    /**
     * A single Message bound to a plain Handler; the push callbacks below put a status text in obj
     * and send it.
     */
    Message m = Message.obtain(new Handler());

    /**
     * 获取到的账号信息处理
     */
    private void ShowUser() {
        PromptManager.showToast(LoginActivity.this, "登录成功");
        // uid is saved first because the setTag call below reads it back from preferences.
        PreferencesUtils.putString(LoginActivity.this, "uid", loginData.getData().getUid());
        PreferencesUtils.putString(LoginActivity.this, "Token", loginData.getData().getToken());
        XGPushConfig.getToken(this);
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                m.obj = "+++ register push sucess. token:" + data;
                m.sendToTarget();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                m.obj = "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg;
                m.sendToTarget();
            }
        });
        XGPushManager.setTag(this, PreferencesUtils.getString(this, "uid"));
        Params.Temp_Push = 1;

        // Connects to RongIM with the same token just stored.
        httpGetTokenSuccess(loginData.getData().getToken());
        // MainActivity is started only when Params.isTuichu is set; finish runs either way.
        if (Params.isTuichu) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void httpGetTokenSuccess(final String token) {
        // All three callbacks are empty, so a wrong token, a success or an error all pass without
        // any action or message.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            /**
             * Token 错误。可以从下面两点检查 1.  Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
             * 2.  token 对应的 appKey 和工程里设置的 appKey 是否一致
             */
            @Override
            public void onTokenIncorrect() {

            }

            /**
             * 返回服务器的用户id
             * @param userid
             */
            @Override
            public void onSuccess(String userid) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 点击返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens MainActivity with IndexTag set to 1 and closes this screen; the
        // method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            Params.IndexTag = 1;
            startActivity(intent);
            finish();
        }
        return false;
    }

    //双击退出函数
    private void exitBy2Click() {
        // The first call sets the flag and schedules a 2000 ms timer that clears it; a second call
        // while it is still set finishes the activity and ends the process with System.exit(0).
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(LoginActivity.this, "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            finish();
            System.exit(0);
        }
    }
}
