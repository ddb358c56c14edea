/*
 * Shows one article or video fetched by the "id" extra and lets the user add it to their
 * collection. GetData posts the request on a worker thread, Gson parses the reply into
 * productdata, and handler_product, on the main thread, closes the progress dialog and calls
 * ShowDetail to fill the text views and the WebView. The collect button runs the same pattern
 * through getShouChangData and handler_shouchang, which reports the result in a toast.
 * myChromeClient swaps the WebView for the player's full-screen view and back, turning the screen
 * between landscape and portrait. onDestroy sets destroyed, and handler_product checks it before
 * it touches any view.
 */
package com.selnolin.yiteli.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.JiShuZhiDaoDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;

public class JieJueFangAnDetailActivity extends BaseActivity {

    private WebView content;//内容
    private TextView tv_title;//标题
    private TextView tv_auth;//作者
    private TextView tv_time;//时间
    private TextView tv_keys;//关键字
    private TextView tv2_keys;//第二个关键字
    private LinearLayout collect_lay;//收藏
    private PreferencesUtils sp;
    private String id;
    /**
     * Content kind from the "type" extra. It selects the title in onCreate and the rendering in
     * ShowDetail: 0 and 1 wrap the content in a styled page, and 2 loads it as sent.
     */
    private int type = 0;
    private ProgressDialog pd_product;
    private ProgressDialog pd_shouchang;
    /**
     * Written by the GetData worker thread and read on the main thread by ShowDetail, which runs
     * only after message 0 shows the parse succeeded.
     */
    private JiShuZhiDaoDetailM productdata;
    private JiShuZhiDaoDetailM.JiShuZhiDaiDetailInfo info;
    private CommontM resultData;
    /**
     * Set in onDestroy and read by handler_product, so a reply that arrives after the screen
     * closes changes nothing.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiejuefangan_detail);
        tv_title = (TextView) findViewById(R.id.wenzhang_title);
        tv_auth = (TextView) findViewById(R.id.wenzhang_zuozhe);
        tv_time = (TextView) findViewById(R.id.wenzhang_time);
        tv_keys = (TextView) findViewById(R.id.keys_one);
        tv2_keys = (TextView) findViewById(R.id.keys_two);
        content = (WebView) findViewById(R.id.wenzhang_content);
        // JavaScript and plugins are switched on so that players embedded in the loaded HTML can
        // run.
        WebSettings ws = content.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
//处理全屏播放
        content.setWebChromeClient(myChromeClient);

        collect_lay = (LinearLayout) findViewById(R.id.collect_lay);

        // A missing extra gives 0. A value outside 0..2 leaves the title unchanged, and ShowDetail
        // then loads nothing into the WebView.
        type = getIntent().getIntExtra("type", 0);
        id = getIntent().getStringExtra("id");
        switch (type) {
            case 0:
                changTitle("解决方案文章");
                break;
            case 1:
                changTitle("技术指导文章");
                break;
            case 2:
                changTitle("技术指导视频");
                break;
        }
        // The views stay empty until handler_product receives message 0.
        GetData(id);

        // The collect request reads the uid through the unassigned sp; getString is static, so
        // that works.
        collect_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShouChangData();//收藏该文章
            }
        });
        /**
         * 点击查询关键字相关内容
         */
        tv_keys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches with the keyword's current text. Before the detail loads, that text is
                // whatever the layout holds.
                Intent s_intent = new Intent(JieJueFangAnDetailActivity.this, JiShuZhiDaoActivity.class);
                s_intent.putExtra("kword", tv_keys.getText().toString());
                startActivity(s_intent);
            }
        });

        tv2_keys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent s_intent = new Intent(JieJueFangAnDetailActivity.this, JiShuZhiDaoActivity.class);
                s_intent.putExtra("kword", tv2_keys.getText().toString());
                startActivity(s_intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The WebView is destroyed here so that it releases its page and any media that is
        // playing.
        if (content != null) {
            content.destroyDrawingCache();
            content.destroy();
        }
    }

    /**
     * When CommonUtil reports 0, the user only gets a toast: no dialog opens and no request is
     * sent.
     */
    private void GetData(final String id) {
        // 连接网络，获取某一个详情信息
        if (CommonUtil.isNetworkAvailable(this) == 0)
            PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
        else {
            pd_product = new ProgressDialog(this);
            pd_product.show();
            // Results go to handler_product as codes: 0 when msgcode is "1", 2 with the server's
            // msg as obj for any other msgcode, and 1 for an empty reply or any exception,
            // including a Gson failure.
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("id", id);
                        params.put("action", "o_gettadetials");
                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
                        if (TextUtils.isEmpty(jsonStr))
                            handler_product.sendEmptyMessage(1);
                        else {
                            Gson gson = new Gson();
                            productdata = gson.fromJson(jsonStr, JiShuZhiDaoDetailM.class);
                            // msgcode is compared as the string "1". A null msgcode throws, and
                            // the catch below turns that into message 1.
                            if (productdata.getMsgcode().equals("1"))
                                handler_product.sendEmptyMessage(0);
                            else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = productdata.getMsg();
                                handler_product.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        handler_product.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views. Messages 1 and 2 only close the dialog and show nothing to the user.
     */
    @SuppressLint("HandlerLeak")
    Handler handler_product = new Handler() {
        public void handleMessage(Message msg) {
            // pd_product is only created when the network check passes, and only then can a
            // message arrive, so it is not null here. A reply after the screen was left is
            // dropped: its dialog's window and the WebView are gone.
            if (destroyed)
                return;
            if (pd_product.isShowing())
                pd_product.dismiss();
            switch (msg.what) {
                case 0:
                    ShowDetail();
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        };
    };

    /**
     * Fills the header views from the parsed data and then loads the body into the WebView
     * according to type.
     */
    private void ShowDetail() {
        info = productdata.getData();
        tv_title.setText(info.getTitle());//标题
        tv_auth.setText("作者：" + info.getAuthor());//作者
        tv_time.setText(info.getTime());//发布时间
        //处理关键字
        String[] Keywords = info.getKeywords().split(",");
        if (Keywords.length == 0) {
            //隐藏关键字控件
            tv_keys.setVisibility(View.GONE);
            tv2_keys.setVisibility(View.GONE);
        } else if (Keywords.length == 1) {
            tv_keys.setText(Keywords[0]);
            tv2_keys.setVisibility(View.GONE);
        } else {
            //赋值关键字
            tv_keys.setText(Keywords[0]);
            tv2_keys.setText(Keywords[1]);
        }


        switch (type) {
            // Cases 0 and 1 fall through to the same HTML wrapper.
            case 0://解决方案文章
            case 1:
                // Puts the server HTML inside div.con. The CSS centres it at 90% width and caps
                // images at 100% width so they do not overflow the screen.
                String str_canshu = "<!doctype html><html>\n"
                        + "<meta charset=\"utf-8\">"
                        + "<style type=\"text/css\">"
                        + "body{padding:0; margin:0;}\n"
                        + ".view_h1{ width:90%%;display:block; overflow:hidden; margin:0 auto; font-size:1.3em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n"
                        + ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n"
                        + ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}\n"
                        + ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n"
                        + " .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n"
                        + "</style>\n"
                        + "<body style=\"padding:0; margin:0; \">"
                        + "<div class=\"con\">" + info.getContent() + "</div>"
                        + "</body><ml>";
                // With a null base URL, relative links in the content have no host to resolve
                // against.
                content.loadDataWithBaseURL(null, str_canshu, "text/html", "utf-8", null);
                break;
            case 2://技术指导视频

                // Video content is loaded as received, with no wrapper or styles.
                content.loadDataWithBaseURL(null, info.getContent(), "text/html", "utf-8", null);
                break;
        }
    }

    /**
     * myView and myCallback are non-null only while a full-screen view replaces the WebView. The
     * two overrides swap the views in opposite directions.
     */
    WebChromeClient myChromeClient = new WebChromeClient() {
        private View myView = null;
        private CustomViewCallback myCallback = null;

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // This runs only while a full-screen view is showing. The callback is told first, and
            // the views are then swapped back.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                // addView without an index appends, so the WebView returns as the parent's last
                // child.
                parent.addView(content);
                myView = null;
                // 设置竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            //如果一个视图已经存在，那么立刻终止
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            } else {
                // The WebView's parent receives the player view in its place, so the player fills
                // the area the page used.
                ViewGroup parent = (ViewGroup) content.getParent();
                String parentClassName = parent.getClass().getName();
                parent.removeView(content);
                parent.addView(view);
                myView = view;
                myCallback = callback;
                // 设置横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

    };

    /**
     * 根据用户ID和文章ID提交收藏
     */
    private void getShouChangData() {
        // 连接网络，提交收藏
        if (CommonUtil.isNetworkAvailable(this) == 0)
            PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
        else {
            // A fresh dialog is created for each tap and closed by handler_shouchang when a reply,
            // of any outcome, arrives.
            pd_shouchang = new ProgressDialog(this);
            pd_shouchang.setMessage("获取数据中...");
            pd_shouchang.show();
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("action", "o_addcollect");
                        // type is always 1 here, whatever the activity's own type. typeid is the
                        // article id from the intent.
                        params.put("type", 1);
                        params.put("typeid", id);
                        params.put("uid", sp.getString(JieJueFangAnDetailActivity.this, "uid"));

                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);

                        // Uses the same 0/1/2 message codes as GetData: an empty reply or an
                        // exception gives 1.
                        if (TextUtils.isEmpty(jsonStr))
                            handler_shouchang.sendEmptyMessage(1);
                        else {
                            Gson gson = new Gson();
                            resultData = gson.fromJson(jsonStr, CommontM.class);
                            if (resultData.getMsgcode().equals("1"))
                                handler_shouchang.sendEmptyMessage(0);
                            else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = resultData.getMsg();
                                handler_shouchang.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        handler_shouchang.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    /**
     * 0 shows a success toast and 2 shows the server's message. 1 only closes the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_shouchang = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (pd_shouchang.isShowing())
                pd_shouchang.dismiss();
            switch (msg.what) {
                case 0:
                    PromptManager.showToast(JieJueFangAnDetailActivity.this, "收藏成功");
                    break;
                case 1:
                    break;
                case 2:
                    PromptManager.showToast(JieJueFangAnDetailActivity.this, msg.obj.toString());
                    break;
            }
        }

        ;
    };
}
