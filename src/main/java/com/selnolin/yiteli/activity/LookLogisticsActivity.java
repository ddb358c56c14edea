/*
 * Shows the courier company and tracking number for one order, whose id comes from the "oid"
 * intent extra. onCreate calls GetLogisticsData, which posts the id from a worker thread, parses
 * the reply into logisticsdata and signals handler_logistics. On the UI thread, handler_logistics
 * fills the two text views or shows a toast.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.LogisticsM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;

/**
 * 查看物流
 */
public class LookLogisticsActivity extends BaseActivity {
    private TextView logistics_gs;
    private TextView logistics_dh;

    private LogisticsM logisticsdata;

    private ProgressDialog pd_logistics;

    private PreferencesUtils sp;

    private int page = 1;

    private String oid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_logistics);
        changTitle("查看物流");
        logistics_gs = (TextView) findViewById(R.id.logist_gongsi);
        logistics_dh = (TextView) findViewById(R.id.logist_danhao);

        // If the extra is missing, getStringExtra returns null, and that null replaces the empty
        // default and is sent as the oid parameter.
        oid = getIntent().getStringExtra("oid");
        GetLogisticsData();
    }

    /**
     * 获取物流数据
     */
    private void GetLogisticsData() {
        // With no network only a toast shows; no dialog is created and no request is made.
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
        } else {
            pd_logistics = new ProgressDialog(LookLogisticsActivity.this);
            pd_logistics.show();
            // Message codes: 0 when msgcode is "1", 2 with the server msg for any other code, and
            // 1 for an empty reply or any exception, such as a missing msgcode during the check.
            new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("oid", oid);
                        params.put("action", "c_getlogistics");
                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_logistics.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            // Written on the worker thread before the message is sent, so case 0
                            // in the handler can read its data.
                            logisticsdata = gson.fromJson(jsonStr, LogisticsM.class);
                            if (logisticsdata.getMsgcode().equals("1")) {
                                handler_logistics.sendEmptyMessage(0);
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = logisticsdata.getMsg();
                                handler_logistics.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        handler_logistics.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    Handler handler_logistics = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog is closed for every message; what=0 fills the views, the others toast.
            if (pd_logistics.isShowing()) {
                pd_logistics.dismiss();
            }
            switch (msg.what) {
                case 0:
                    logistics_gs.setText(logisticsdata.getData().getName());
                    logistics_dh.setText(logisticsdata.getData().getOrder());
                    break;
                case 1:
                    PromptManager.showToast(LookLogisticsActivity.this, "服务器获取数据失败");
                    break;
                case 2:
                    // obj carries the server msg set by the worker thread and is cast to String
                    // here.
                    PromptManager.showToast(LookLogisticsActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

}
