/*
 * Customer-service screen. It logs into the RongIM chat service with the stored token, then loads
 * three server replies and uses them to open private chats or offer a phone call. getData queues
 * three requests on a single-thread executor, and each appends its reply to jsonList. Because the
 * executor runs them one after another, index 0 is the service list, 1 the contact phone rule and
 * 2 the user profile. The last task posts ShowData to the UI thread. ShowData parses each entry
 * into fields, and onClick reads those fields: a tap whose data has not arrived does nothing.
 */
package com.selnolin.yiteli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.KeFuM;
import com.selnolin.yiteli.domin.NomalCodeM;
import com.selnolin.yiteli.domin.PersonM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import io.rong.app.photo.PhotoCollectionsProvider;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class KeFuActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout souqian_lay;//售前
    private RelativeLayout souhou_lay;//售后
    private RelativeLayout weixiu_lay;//维修
    private TextView kefu_phone;//联系方式

    private PreferencesUtils sp;
    private KeFuM loginData;
    private List<KeFuM.KeFuInfo> list;
    private String SouQianID;
    private String SouHuoID;
    private String WeiXiuID;
    private PersonM personData;
    private String name;
    private String logo;
    private String uid;
    /**
     * Single-threaded, so the three tasks run one at a time in submission order, which keeps the
     * position of each reply in jsonList fixed.
     */
    ExecutorService executor;
    /**
     * Filled on the executor thread and read on the UI thread once the third task has appended its
     * entry.
     */
    private List<String> jsonList = new ArrayList<String>();
    private ProgressDialog pd_kefu;
    private NomalCodeM phonedata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_kefu);
        changTitle("及时通讯");
        executor = Executors.newSingleThreadExecutor();
        souqian_lay = (RelativeLayout) findViewById(R.id.souqian_lay);
        souhou_lay = (RelativeLayout) findViewById(R.id.souhou_lay);
        weixiu_lay = (RelativeLayout) findViewById(R.id.weixiu_lay);
        kefu_phone = (TextView) findViewById(R.id.kefu_phone);

        // Connects with the cached token before any data is requested. The connection result does
        // not affect the rest of the screen.
        httpGetTokenSuccess(PreferencesUtils.getString(this, "Token"));

        getData();


        // 设置点击事件
        kefu_phone.setOnClickListener(this);
        souqian_lay.setOnClickListener(this);
        souhou_lay.setOnClickListener(this);
        weixiu_lay.setOnClickListener(this);

        // These values are read once here. ShowData later stores a fresh name and logo in
        // preferences, but these fields keep the values read here until the next onCreate.
        name = PreferencesUtils.getString(this, "name");
        logo = PreferencesUtils.getString(this, "logo");
        uid = PreferencesUtils.getString(this, "uid");
    }

    /**
     * @param token
     * @category 当自己服务器获取到token之后使用融云服务器登录
     */
    private void httpGetTokenSuccess(String token) {
//        提供token连接融云服务器

        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_LONG).show();
                InputProvider.ExtendProvider[] provider = {
                        new PhotoCollectionsProvider(RongContext.getInstance()),// 相册
                        new CameraInputProvider(RongContext.getInstance()),     // 照相机
                };
                RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onTokenIncorrect() {

            }
        });
    }

    /**
     * With no network the user gets a toast, and no request is sent. The service IDs and phonedata
     * then stay null, so every row tap is ignored.
     */
    private void getData() {
        // 连接网络
        if (CommonUtil.isNetworkAvailable(this) == 0)
            PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
        else {
            pd_kefu = new ProgressDialog(this);
            pd_kefu.show();
            try {
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        HashMap<String, Object> params = new HashMap<>();

                        // Index 0: the service list, posted to Ip_Base.
                        params.put("action", "o_getESQ");
                        jsonList.add(getJson(HttpIp.Ip_Base, params));
                    }
                });
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        HashMap<String, Object> params = new HashMap<>();
                        // Index 1: the contact rule of type 5, posted to Ip_Base2, which holds the
                        // phone number.
                        params.put("action", "c_getinterule");
                        params.put("type", 5);
                        jsonList.add(getJson(HttpIp.Ip_Base2, params));
                    }
                });
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "c_getcenter");
                        // Index 2: the user's profile for the stored uid.
                        params.put("uid", PreferencesUtils.getString(KeFuActivity.this, "uid"));
                        jsonList.add(getJson(HttpIp.Ip_Base2, params));
                        // Only the last task posts ShowData. On a single thread, the two earlier
                        // tasks have already added their entries by this point.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShowData(jsonList);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when the request throws. ShowData treats that the same as an empty reply and
     * stops with a failure toast.
     */
    private String getJson(String URL, Map<String, Object> map)
    {
        String json = "";
        try
        {
            json = NetUtils.sendByClientPost(URL, map);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json ;
    }

    /**
     * Parses results in order and stops at the first empty or failed one. Later entries stay
     * unparsed, so phonedata or the service IDs can stay null; their taps then do nothing.
     */
    private void ShowData(final List<String> list)
    {
        // i is the request index: 0 fills the service IDs through ShowKeFu, 1 fills phonedata, and
        // 2 stores the user's name and logo.
        for (int i = 0 ; i < list.size() ; i ++)
        {
            String result = list.get(i);
            try
            {
                if (TextUtils.isEmpty(result)) {
                    PromptManager.showToast(KeFuActivity.this, "服务器获取数据失败");
                    return;
                }
                else
                {
                    JSONObject obj = new JSONObject(result);
                    // 判断是否请求数据成功,成功获取数据 , 否则提示请求失败信息
                    if (obj.getInt("msgcode") != 1){
                        PromptManager.showToast(KeFuActivity.this, obj.getString("msg"));
                        return;
                    }
                    else
                    {
                        if (i == 0)
                        {
                            Gson gson = new Gson();
                            loginData = gson.fromJson(result, KeFuM.class);
                            ShowKeFu();
                        }
                        if (i == 1)
                        {
                            Gson gson = new Gson();
                            phonedata = gson.fromJson(result, NomalCodeM.class);
                        }
                        if (i == 2)
                        {
                            Gson gson = new Gson();
                            personData = gson.fromJson(result, PersonM.class);
                            // The stored name and logo are read by onCreate the next time this
                            // screen is opened.
                            PersonM.PersonInfo info1=personData.getData();
                            PreferencesUtils.putString(KeFuActivity.this, "name", info1.getName());
                            PreferencesUtils.putString(KeFuActivity.this, "logo", info1.getLogo());
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on every pass, including the early returns, so the dialog closes whatever
                // the outcome.
                pd_kefu.dismiss();
            }
        }


    }
    /**
     * @category 获得三个客服的数据
     */
    private void ShowKeFu() {
        // Matches services by display name. A name that is missing leaves its ID null (its row
        // then opens no chat), and a duplicate name makes the last match win.
        list = loginData.getInfo();
        // Scans every entry, so all three names are looked up in one pass.
        for (int i = 0; i < list.size(); i++) {
            if ("售前客服".equals(list.get(i).getName())) {
                SouQianID = list.get(i).getId();
            }
            if ("售后客服".equals(list.get(i).getName())) {
                SouHuoID = list.get(i).getId();
            }
            if ("维修客服".equals(list.get(i).getName())) {
                WeiXiuID = list.get(i).getId();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Each service row is checked for a loaded ID, then refreshes the chat cache for both the
        // service and the current user, and opens a private chat titled with the service name.
        switch (v.getId()) {
            case R.id.souqian_lay:// 售前客服
                if (SouQianID == null) {// the service list has not loaded
                    break;
                }
                // 刷新用户信息缓存
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(SouQianID, "售前客服", null));
                // The user's avatar URI is HttpIp.Ip plus the stored logo path. With no logo, the
                // URI is just the base address.
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, name, Uri.parse(HttpIp.Ip + logo)));
                // 打开私聊
                RongIM.getInstance().startPrivateChat(KeFuActivity.this, SouQianID, "售前客服");
                break;
            case R.id.souhou_lay:// 售后客服
                if (SouHuoID == null) {// the service list has not loaded
                    break;
                }
                // 刷新用户信息缓存
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(SouHuoID, "售后客服", null));
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, name, Uri.parse(HttpIp.Ip + logo)));
                // 打开私聊
                RongIM.getInstance().startPrivateChat(KeFuActivity.this, SouHuoID, "售后客服");
                break;
            case R.id.weixiu_lay:// 维修客服
                if (WeiXiuID == null) {// the service list has not loaded
                    break;
                }
                // 刷新用户信息缓存
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(WeiXiuID, "维修客服", null));
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, name, Uri.parse(HttpIp.Ip + logo)));
                // 打开私聊
                RongIM.getInstance().startPrivateChat(KeFuActivity.this, WeiXiuID, "维修客服");
                break;
            case R.id.kefu_phone://拨打电话
                //拨打电话接口
                if (phonedata == null) {// the phone number has not loaded
                    break;
                }
                // Confirms the number in a custom dialog before any call is placed.
                View view2 = View.inflate(this, R.layout.setting_custom_dialog, null);
                final Dialog dialog = new AlertDialog.Builder(this).create();
                dialog.show();
                // The custom layout is set after show(), because the dialog's window content is
                // replaced only once the dialog is showing.
                dialog.getWindow().setContentView(view2);// 自定义布局应该在这里添加，要在dialog.show()的后面
                TextView tishi = (TextView) view2.findViewById(R.id.text_dialog);
                tishi.setText("联系电话:" + phonedata.getData().getInte());
                //确定、取消点击事件
                TextView btn_Cancel = (TextView) view2.findViewById(
                        R.id.cancle);
                btn_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView btn_OK = (TextView) view2.findViewById(R.id.sure);
                btn_OK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // ACTION_CALL places the call directly without opening the dialer, so the
                        // app needs the CALL_PHONE permission at run time.
                        Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonedata.getData().getInte()));
                        startActivity(intent_call);
                    }
                });
                break;
            default:
                break;
        }
    }
}
