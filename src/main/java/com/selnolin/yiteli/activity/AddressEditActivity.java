/*
 * Lets the user create a delivery address or edit an existing one, chosen by the intent's "type"
 * extra: 1 (also the default) creates, any other value edits the address named by the "uaid"
 * extra. In edit mode GetData fetches the stored address on a worker thread, and handler_address
 * fills the form and the three region ids on the main thread. A region comes from
 * SelectCityActivity through onActivityResult or from a BuyPopWindow through its callbacks; both
 * write the same id fields and hasQu. The save button validates the form, save posts it on a
 * worker thread, and handler_save reports the outcome.
 */
package com.selnolin.yiteli.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.AddressDetail;
import com.selnolin.yiteli.domin.AddressinfoM;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.BuyPopWindow;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地址编辑
 */
@SuppressLint("HandlerLeak")
public class AddressEditActivity extends BaseActivity implements BuyPopWindow.OnItem2ClickListener, BuyPopWindow.OnClickListener {
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private Button btn_wenzi;
    private PreferencesUtils sp;
    private BuyPopWindow popWindow;
    private TextView tv_quyue;
    private LinearLayout lay_quyu;
    private ProgressDialog pd_upload;
    private ProgressDialog pd_address;
    private CommontM commontdata;
    /**
     * Set once a region has been picked on this screen. It is only checked when creating, because
     * in edit mode the region ids come from the loaded address.
     */
    private boolean hasQu = false;
    AddressinfoM addressInfo;
    /**
     * Province, city and area ids, sent as pid, cid and aid. They are filled by the loaded address
     * in edit mode or by a region pick, and stay null until one of these happens.
     */
    String shenid, cityid, countryid;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        if (getIntent().getIntExtra("type", 1) == 1) {
            changTitle("新增地址");
        } else {
            changTitle("编辑地址");
            // GetData runs before init binds the views. This works because its result arrives
            // through handler_address on the main thread, so it cannot be handled until onCreate
            // has returned.
            GetData();
        }
        init();
    }

    private void init() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_quyue = (TextView) findViewById(R.id.tv_quyue);
        lay_quyu = (LinearLayout) findViewById(R.id.lay_quyu);
        lay_quyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressEditActivity.this, SelectCityActivity.class);
                // Request code 15 is matched in onActivityResult, which reads the pick only when
                // the result code is 16.
                startActivityForResult(intent, 15);
            }
        });

        btn_wenzi = (Button) findViewById(R.id.btn_wenzi);
        btn_wenzi.setText("保存");
        btn_wenzi.setVisibility(View.VISIBLE);
        btn_wenzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: all three text fields non-empty, then a region chosen
                // when creating, then the phone pattern. Only the first failing check shows a
                // toast, and save runs only when all of them pass.
                if (!TextUtils.isEmpty(et_name.getText().toString())
                        && !TextUtils.isEmpty(et_address.getText().toString())
                        && !TextUtils.isEmpty(et_phone.getText().toString())) {
                    if (!hasQu && getIntent().getIntExtra("type", 1) == 1) {
                        PromptManager.showToast(getApplicationContext(), "请选择区域");
                    } else {
                        if (!isMobileNO(et_phone.getText().toString())) {
                            PromptManager.showToast(getApplicationContext(), "手机号格式错误");
                        } else {
                            save();
                        }
                    }
                } else {
                    PromptManager.showToast(getApplicationContext(), "请输入完整数据");

                }
            }

        });

    }

    // 选择收货地址
    private void showPopWindow(View v) {
        // A new window is built on each call and replaces the one held in popWindow, which the two
        // pop callbacks dismiss.
        popWindow = new BuyPopWindow(AddressEditActivity.this);
        popWindow.showAsDropDown(v);
        popWindow.setOnItem2ClickListener(this);
        popWindow.setOnClickListener(this);
    }

    // 判断手机号码是否合理
    public boolean isMobileNO(String mobiles) {
        // Accepts the whole string only in one of three forms: 7 or 8 digits; a 0 plus two or
        // three digits, a hyphen and 7 or 8 digits; or 11 digits starting with 1 and then 3, 4, 5,
        // 7 or 8. For example 13812345678 and 010-12345678 match, while 12812345678 fails on its
        // second digit.
        Pattern p = Pattern.compile("^((\\d{7,8})|(0\\d{2,3}-\\d{7,8})|(1[34578]\\d{9}))$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void save() {
        // A return of 0 means no connection; the save is then dropped with a toast and no dialog
        // is shown.
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            PromptManager.showToast(AddressEditActivity.this, "当前无网络连接，请检查网络设置");

        } else {
            pd_upload = new ProgressDialog(this);
            pd_upload.setMessage("获取数据中...");
            pd_upload.show();
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        String jsonStr = null;
                        // Both branches send the same fields to the same endpoint. The edit branch
                        // differs only in its action and in adding the uaid of the address being
                        // changed. Field values are read off the views from this worker thread.
                        if (getIntent().getIntExtra("type", 1) == 1) {
                            params.put("action", "c_addaddress");
                            params.put("uid", PreferencesUtils.getString(AddressEditActivity.this, "uid"));
                            params.put("name", et_name.getText().toString());
                            params.put("phone", et_phone.getText().toString());
                            params.put("pid", shenid);
                            params.put("cid", cityid);
                            params.put("aid", countryid);
                            params.put("address", et_address.getText().toString());
                            jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);

                        } else {
                            params.put("uid", PreferencesUtils.getString(AddressEditActivity.this, "uid"));
                            params.put("action", "c_modaddress");
                            params.put("uaid", getIntent().getStringExtra("uaid"));
                            params.put("name", et_name.getText().toString());
                            params.put("phone", et_phone.getText().toString());
                            params.put("pid", shenid);
                            params.put("cid", cityid);
                            params.put("aid", countryid);
                            params.put("address", et_address.getText().toString());
                            jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
                        }
                        // The worker never touches the dialog itself. It sends what 0 for success,
                        // 1 for an empty reply or any exception (including a parse failure or a
                        // null msgcode), and 2 for a server refusal carrying its msg text.
                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_save.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            commontdata = gson.fromJson(jsonStr, CommontM.class);
                            if (commontdata.getMsgcode().equals("1")) { // 成功
                                handler_save.sendEmptyMessage(0);

                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = commontdata.getMsg();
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

    @SuppressLint("HandlerLeak")
    private Handler handler_save = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (pd_upload.isShowing()) {
                pd_upload.dismiss();
            }
            switch (msg.what) {
                case 0:
                    PromptManager.showToast(AddressEditActivity.this, "保存成功");
                    finish();
                    break;
                case 2:
                    PromptManager.showToast(AddressEditActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The last address loaded by GetData. It is written on the worker thread and read by
     * handler_address only after the what 0 message.
     */
    private AddressDetail productdata;

    private void GetData() {
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            PromptManager.showToast(AddressEditActivity.this, "当前无网络连接，请检查网络设置");

        } else {
            pd_address = new ProgressDialog(this);
            pd_address.show();
            new Thread() {
                @SuppressWarnings("deprecation")
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // The address to load is named by the same uaid extra that save later
                        // sends with c_modaddress.
                        params.put("uaid", getIntent().getStringExtra("uaid"));
                        params.put("action", "c_getaddressid");
                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_address.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            productdata = gson.fromJson(jsonStr,
                                    AddressDetail.class);
                            if (productdata.getMsgcode().equals("1")) { // 成功
                                handler_address.sendEmptyMessage(0);

                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = productdata.getMsg();
                                handler_address.sendMessage(msg);
                            }
                        }

                    } catch (Exception e) {
                        handler_address.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    Handler handler_address = new Handler() {
        // Only what 0 has an effect. It copies the loaded ids into shenid, cityid and countryid,
        // so a save without a new region pick sends them again, and it fills the form. Messages 1
        // and 2 only dismiss the dialog.
        public void handleMessage(android.os.Message msg) {
            if (pd_address.isShowing()) {
                pd_address.dismiss();
            }
            switch (msg.what) {
                case 0:
                    AddressDetail.AddressDetailInfo info = productdata.getData();
                    shenid = info.getPid();
                    cityid = info.getCid();
                    countryid = info.getAid();
                    et_name.setText(info.getName());
                    et_phone.setText(info.getPhone());
                    et_address.setText(info.getAddress());
                    // The region label joins the three names with no separator, the same format
                    // used after a region pick.
                    tv_quyue.setText(info.getPname() + info.getCname() + info.getAname());

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClickOKPop(AddressinfoM address) {
        popWindow.dissmiss();
        tv_quyue.setText(address.getProvince() + address.getCity() + address.getCountry());
        shenid = address.getProvinceId();
        cityid = address.getCityId();
        countryid = address.getCountryId();
        hasQu = true;

    }

    @Override
    public void onClickCanclePop() {
        popWindow.dissmiss();
        // Cancelling clears hasQu but keeps any ids and label that were set earlier.
        hasQu = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the current region unchanged, and data is only
        // dereferenced inside this branch.
        if (requestCode == 15 && resultCode == 16) {
            addressInfo = (AddressinfoM) data.getSerializableExtra("address");
            hasQu = true;
            tv_quyue.setText(addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getCountry());
            shenid = addressInfo.getProvinceId();
            cityid = addressInfo.getCityId();
            countryid = addressInfo.getCountryId();

        }
    }
}
