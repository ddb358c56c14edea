/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by a status tab and an
 * optional keyword, and lets the user act on each order from its row. GetData posts a paged
 * request on a worker thread and parses the reply with Gson into orderdata. It then reports a
 * result code to handler_order, which advances index1 and calls ShowOrder to merge the page into
 * orderList for OrderAdapter. Row buttons call sureShouhuo for server-side actions; its
 * handler_save either reloads page one or, for an after-sales request, calls getKefu, whose
 * handler_kefu opens a RongIM private chat. Worker threads and handlers share fields such as
 * orderdata, nomalCodeData, kefuData and action; each is written on the worker before its message
 * is sent and read in the handler that receives it.
 */
package com.selnolin.yiteli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.KeFuM;
import com.selnolin.yiteli.domin.OrderM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.MyListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the checked-change listener so that all five status tabs route through
 * onCheckedChanged, which turns a tab into a status code and reloads.
 */
public class MyOrderListActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private PullToRefreshListView listView;
    private PreferencesUtils sp;
    /**
     * A new dialog is assigned on every GetData call, and handler_order dismisses whichever dialog
     * this field holds when a reply arrives.
     */
    private ProgressDialog pd_order;
    private ProgressDialog pd_upload;
    private ProgressDialog pd_kefu;
    private LinearLayout ll_tishi_order;
    private RadioButton rb_1, rb_2, rb_3, rb_4, rb_5;
    private EditText order_et_key;
    private Button order_btn_search;
    /**
     * Holds the most recently parsed page. The worker in GetData writes it, and ShowOrder reads it
     * only after handler_order has received the success message.
     */
    private OrderM orderdata;
    private CommontM nomalCodeData;

    /**
     * Intent extra from 0 to 4 that picks the starting tab; onCreate maps it onto the server
     * status code.
     */
    private int type = 0;
    /**
     * Set to 1 by every checked-change event and back to 0 when a page loads successfully.
     * onResume reloads only while it is 0, so a load just started by a tab switch is not started
     * again on resume.
     */
    private int Flag = 0;
    /**
     * Runs on the main thread. A what of 0 means the server answered with msgcode "1", 1 means any
     * other msgcode, and 2 means an empty reply or an exception in the worker.
     */
    Handler handler_order = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (pd_order.isShowing()) {
                pd_order.dismiss();
            }
            listView.onRefreshComplete();
            switch (msg.what) {
                case 0:
                    // index1 is the page the next request will ask for, so after this increment a
                    // value of 2 means page one has just arrived. For example, a pull-down sets it
                    // to 1, page 1 succeeds, index1 becomes 2, and ShowOrder clears the list
                    // before adding the rows.
                    index1 += 1;
                    Flag = 0;
                    ShowOrder();
                    break;
                case 1:
                    // If index1 is still 1, the first page itself had no orders, so rows from an
                    // earlier filter are dropped. A later page with no data keeps the rows already
                    // loaded and only shows a toast.
                    if (index1 == 1) {
                        orderList.clear();
                        PromptManager.showToast(MyOrderListActivity.this, "您暂时没有订单数据");
                    } else {
                        PromptManager.showToast(MyOrderListActivity.this, "没有更多的订单数据");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    Toast.makeText(MyOrderListActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    break;


            }

        }
    };
    /**
     * Server status code sent with each request. The tabs use 0, 1, 3, 4 and 6, which is the same
     * set that onCreate derives from type.
     */
    private int status = 0;
    /**
     * Search keyword. An empty value means no filter, and GetData then leaves it out of the
     * request.
     */
    private String name = "";
    /**
     * Page number for the next request, starting at 1. Each load that restarts the list resets it
     * to 1, and it grows by one only on a successful reply.
     */
    private int index1 = 1;
    /**
     * Rows that OrderAdapter displays. It is cleared on a tab change, on an empty first page, and
     * in ShowOrder when page one arrives.
     */
    private List<OrderM.OrderInfo> orderList = new ArrayList<OrderM.OrderInfo>();
    /**
     * Receives the result of sureShouhuo. On success, arg1 carries the action type; on a server
     * refusal, obj carries the server's message for the toast.
     */
    private Handler handler_save = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (pd_upload.isShowing()) {
                pd_upload.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // Type 3, the after-sales application, goes on to fetch the support contact
                    // and open a chat. Every other action reloads page one so the order's new
                    // status shows in its row.
                    if (msg.arg1== 3){
                        getKefu();
                    }else{
                        PromptManager.showToast(MyOrderListActivity.this, "提交成功");
                        index1 = 1;
                        GetData();
                    }
                    break;
                case 2:
                    PromptManager.showToast(MyOrderListActivity.this, (String) msg.obj);
                    break;

            }
        }

        ;
    };
    /**
     * Chosen on the main thread in sureShouhuo before the worker starts, and read by that worker
     * when it builds the request.
     */
    String action = "";
    /**
     * SouHuoID is filled by handler_kefu. The user_ fields are read from preferences in onCreate
     * and used to label the user in chat.
     */
    private String SouHuoID,user_name,user_logo,user_uid;
    private KeFuM kefuData;
    private List<KeFuM.KeFuInfo>list = new ArrayList<>();
    /**
     * Receives the support-contact list from getKefu. On success it opens a private chat with the
     * after-sales contact.
     */
    private Handler handler_kefu = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (pd_kefu.isShowing()) {
                pd_kefu.dismiss();
            }
            switch (msg.what) {
                case 0:
                    list = kefuData.getInfo();
                    // Scans for the entry named "售后客服". If several entries match, the last one
                    // wins; if none match, SouHuoID keeps its earlier value, which is null at
                    // first.
                    for (int j = 0; j < list.size(); j++) {
                        if ("售后客服".equals(list.get(j).getName())) {
                            SouHuoID = list.get(j).getId();
                        }

                    }
                    // Puts display names for both parties into RongIM's user cache so the chat
                    // screen can label them. The user's logo is a path appended to HttpIp.Ip.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(SouHuoID, "售后客服", null));
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(user_uid, user_name, Uri.parse(HttpIp.Ip + user_logo)));
                    RongIM.getInstance().startPrivateChat(MyOrderListActivity.this, SouHuoID, "售后客服");
                    break;
                case 2:
                    PromptManager.showToast(MyOrderListActivity.this, (String) msg.obj);
                    break;

            }

        }

        ;
    };


    /**
     * Binds the views, connects to RongIM and selects the starting tab. The tab selection triggers
     * the first load, and only after that are the list and its listeners set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        changTitle("我的订单");
        rb_1 = (RadioButton) findViewById(R.id.rb_my_select_all);
        rb_2 = (RadioButton) findViewById(R.id.rb_my_select_1);
        rb_3 = (RadioButton) findViewById(R.id.rb_my_select_2);
        rb_4 = (RadioButton) findViewById(R.id.rb_my_select_3);
        rb_5 = (RadioButton) findViewById(R.id.rb_my_select_4);
        order_et_key = (EditText) findViewById(R.id.order_et_key);
        order_et_key.setHint("请输入订单号/商品名称");
        order_btn_search = (Button) findViewById(R.id.order_btn_search);
        // Connects with the token stored in preferences, so that a chat opened later from
        // handler_kefu has a session.
        httpGetTokenSuccess(PreferencesUtils.getString(this, "Token"));
        user_name = PreferencesUtils.getString(this, "name");
        user_uid = PreferencesUtils.getString(this, "uid");
        user_logo = PreferencesUtils.getString(this, "logo");
        // Handles the keyboard's search action: it hides the soft keyboard, takes the typed text
        // as the keyword and loads page one.
        order_et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    //搜索动作
                    name = order_et_key.getText().toString();
                    // A new keyword restarts paging. Old rows stay visible until ShowOrder clears
                    // them when page one of the filtered result arrives.
                    index1 = 1;
                    GetData();
                    return true;
                }
                return false;
            }
        });
        rb_1.setOnCheckedChangeListener(this);
        rb_2.setOnCheckedChangeListener(this);
        rb_3.setOnCheckedChangeListener(this);
        rb_4.setOnCheckedChangeListener(this);
        rb_5.setOnCheckedChangeListener(this);
        // Maps the entry point to a tab and status code; for example, type 2 gives status 3 and
        // checks rb_3. Any value outside 0 to 4 matches no case and leaves status at 0 with no tab
        // checked here.
        type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 0:
                status = 0;
                // When this changes the button's state, onCheckedChanged runs at once, sets Flag
                // to 1 and starts the first load, so onResume then skips its own load.
                rb_1.setChecked(true);
                break;
            case 1:
                status = 1;
                rb_2.setChecked(true);
                break;
            case 2:
                status = 3;
                rb_3.setChecked(true);
                break;
            case 3:
                status = 4;
                rb_4.setChecked(true);
                break;
            case 4:
                status = 6;
                rb_5.setChecked(true);
                break;
        }

        listView = (PullToRefreshListView) findViewById(R.id.my_order_listview);
        // Pull-down refreshes from page one, and pull-up asks for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ll_tishi_order = (LinearLayout) findViewById(R.id.ll_tishi_order);
        // The hint layout is shown while the adapter reports zero rows, including while the first
        // request is still running.
        listView.setEmptyView(ll_tishi_order);

        // Does the same as the keyboard search action but leaves the keyboard open.
        order_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = order_et_key.getText().toString();
                index1 = 1;
                GetData();
            }
        });

        order_et_key.addTextChangedListener(new TextWatcher() {
            CharSequence temp = "";

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whenever an edit leaves the field empty, the keyword is dropped and the
                // unfiltered first page is reloaded.
                if (temp.length() == 0) {
                    name = "";
                    index1 = 1;
                    GetData();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                Intent intent = new Intent(MyOrderListActivity.this, OrderDetailActivity.class);
                // The pull-to-refresh list counts its header row in pos, so pos - 1 gives the
                // index into orderList.
                intent.putExtra("oid", orderList.get(pos - 1).getOid());
                startActivity(intent);

            }
        });


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            // Formatted once when the listener is created, so every refresh shows that same time
            // as its last-updated label.
            String label = DateUtils.formatDateTime(MyOrderListActivity.this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label);
                // 下啦刷新
                index1 = 1;
                GetData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // index1 is not reset here, so the request asks for the page after the last one
                // that loaded successfully.
                ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
                startLables.setLastUpdatedLabel(label);
                // 上来加载
                GetData();
            }
        });
    }

    /**
     * Reloads page one when the screen returns, for example from payment or detail screens, so
     * status changes show. It is skipped while Flag is 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Flag == 0) {
            index1 = 1;
            GetData();
        }
    }

    /**
     * All three callbacks are empty, so a wrong token or a connection error is not reported, and
     * nothing waits for the connection before a chat is opened.
     */
    private void httpGetTokenSuccess(String Token) {
        RongIM.connect(Token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            /**
             * 连接融云成功
             *
             */
            @Override
            public void onSuccess(String userid) {

            }

            /**
             * 连接融云失败
             *
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }


    /**
     * Fetches one page of orders for the current status, keyword and index1 on a worker thread and
     * reports to handler_order. With no network it only shows a toast and ends the refresh
     * indicator (the list is not there yet for the tab checked in onCreate).
     */
    private void GetData() {
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
            if (listView != null) {
                listView.onRefreshComplete();
            }
            return;
        } else {
            pd_order = new ProgressDialog(MyOrderListActivity.this);
            pd_order.show();

            new Thread() {
                @Override
                public void run() {
                    try {
                        // The request carries the user id from preferences together with the
                        // current status, keyword and page.
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "c_getmyorder");
                        params.put("uid", PreferencesUtils.getString(MyOrderListActivity.this, "uid"));
                        params.put("status", status);
                        // An empty keyword is left out entirely, so the server applies no name
                        // filter.
                        if (!TextUtils.isEmpty(name)) {
                            params.put("name", name);
                        }
                        params.put("index1", index1);
                        String re = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);

                        // An empty reply is treated the same way as an exception and shows the
                        // failure toast.
                        if (TextUtils.isEmpty(re)) {
                            handler_order.sendEmptyMessage(2);
                        } else {
                            Gson gson = new Gson();
                            orderdata = gson.fromJson(re, OrderM.class);
                            // Only msgcode "1" counts as success. Any other code sends what 1, and
                            // the handler's case 1 shows its own text rather than msg.obj.
                            if (orderdata.getMsgcode().equals("1")) {
                                handler_order.sendEmptyMessage(0);
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = orderdata.getMsg();
                                handler_order.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        // Network and JSON parse errors both end up here and become what 2.
                        handler_order.sendEmptyMessage(2);
                    }
                }
            }.start();

        }
    }

    /**
     * Created on the first call to ShowOrder, then reused and only notified after that.
     */
    OrderAdapter adapter;

    /**
     * Merges orderdata into orderList. When index1 is 2, page one has just loaded, so old rows are
     * replaced; with any larger index the page is appended. Exceptions are swallowed, which leaves
     * the list as it was.
     */
    private void ShowOrder() {
        try {
            if (orderdata != null) {
                if (index1 == 2) {
                    orderList.clear();
                }
                // Rows are appended without any de-duplication, so an order returned on two pages
                // is listed twice.
                orderList.addAll(orderdata.getData());
            }
            if (adapter == null) {
                adapter = new OrderAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Sends one order action by type: 1 is cancel from btn_cancle, 2 is confirm receipt from
     * btn_sure, 3 is the after-sales application, and 4 comes from btn_cancle_shouhuo. Any other
     * type leaves action at its previous value.
     */
    private void sureShouhuo(final int type, final String oid) {
        if (CommonUtil.isNetworkAvailable(MyOrderListActivity.this) == 0) {
            PromptManager.showToast(MyOrderListActivity.this, "当前无网络连接，请检查网络设置");
            return;
        } else {
            pd_upload = new ProgressDialog(MyOrderListActivity.this);
            pd_upload.show();
            if (type == 1) {
                action = "c_cancleorder";
            } else if (type == 2) {
                action = "c_confirmorder";
            } else if (type == 3) {
                action = "o_modorderas";
            }else if (type == 4) {
                action = "o_qxshorder";
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // Only the order id and the action are sent; the user id is not included,
                        // unlike in GetData.
                        params.put("oid", oid);
                        params.put("action", action);
                        String re = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
                        System.out.println();
                        if (TextUtils.isEmpty(re)) {
                            handler_save.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            nomalCodeData = gson.fromJson(re, CommontM.class);
                            // Success passes the action type in arg1 so that handler_save can tell
                            // an after-sales application apart from the other actions.
                            if (nomalCodeData.getMsgcode().equals("1")) {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.arg1 = type;
                                handler_save.sendMessage(msg);
                            } else {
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
        return;
    }

    /**
     * Builds one row per order. Each row has a nested goods list and a set of action buttons
     * chosen by the order's status.
     */
    public class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int pos) {
            return orderList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(MyOrderListActivity.this).inflate(R.layout.today_order_list_item, null);
                holder = new ViewHolder();
                holder.tv_state = (TextView) view.findViewById(R.id.order_today_item_state);
                holder.tv_id = (TextView) view.findViewById(R.id.order_today_item_id);
                holder.tv_jianshu = (TextView) view.findViewById(R.id.order_today_item_jianshu);
                holder.tv_yunfei = (TextView) view.findViewById(R.id.order_today_item_yunfei);
                holder.tv_price = (TextView) view.findViewById(R.id.order_today_item_totalprice);
                holder.btn_hasPingjia = (Button) view.findViewById(R.id.btn_hasPingjia);
                holder.btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
                holder.btn_look_logistics = (Button) view.findViewById(R.id.btn_look_logistics);
                holder.btn_fahuo = (Button) view.findViewById(R.id.btn_fahuo);
                holder.btn_pay = (Button) view.findViewById(R.id.btn_pay);
                holder.btn_shouhuo = (Button) view.findViewById(R.id.btn_souhuo);
                holder.btn_pingjia = (Button) view.findViewById(R.id.btn_pingjia);
                holder.btn_cancle_shouhuo = (Button) view.findViewById(R.id.btn_cacle_souhuo);
                holder.btn_sure = (Button) view.findViewById(R.id.btn_sure);
                holder.listview = (MyListView) view.findViewById(R.id.today_order_listview);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Captured as final so that each listener set below acts on the order bound in this
            // call. Because listeners are reassigned on every bind, a recycled row never keeps the
            // previous order's handlers.
            final OrderM.OrderInfo info = orderList.get(pos);
            holder.tv_id.setText("订单号：" + info.getOid());
            holder.tv_jianshu.setText("共" + info.getGoodslist().size() + "件商品");
            holder.tv_yunfei.setText("运费：" + info.getYmoney());
            holder.tv_price.setText("实付：￥" + info.getTmoney());
            // A fresh goods adapter is created on every bind, since the nested list shows a
            // different order each time the row is reused.
            ProductAdapter adapter = new ProductAdapter(info.getGoodslist());
            holder.listview.setAdapter(adapter);

            // Tapping any goods line opens the detail screen for the whole order, not for that
            // product.
            holder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    Intent intent = new Intent(MyOrderListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("oid", info.getOid());
                    startActivity(intent);
                }
            });

            int state = info.getStatus();
            // Status 6 relabels this button; a reused row gets its own label back first.
            holder.btn_look_logistics.setText("查看物流");
            // Each case sets all nine buttons, so a recycled row keeps no visibility from its
            // previous order. A status outside 0 to 6 matches no case and keeps the previous text
            // and buttons.
            switch (state) {
                case 0:// 失败
                    holder.tv_state.setText("订单状态：失败");
                    holder.btn_hasPingjia.setVisibility(View.GONE);
                    holder.btn_cancle.setVisibility(View.VISIBLE);
                    holder.btn_look_logistics.setVisibility(View.GONE);
                    holder.btn_fahuo.setVisibility(View.GONE);
                    holder.btn_pay.setVisibility(View.GONE);
                    holder.btn_pingjia.setVisibility(View.GONE);
                    holder.btn_shouhuo.setVisibility(View.GONE);
                    holder.btn_sure.setVisibility(View.GONE);
                    holder.btn_cancle_shouhuo.setVisibility(View.GONE);
                    break;
                case 1:// 待付款
                    holder.tv_state.setText("订单状态：待付款");
                    holder.btn_hasPingjia.setVisibility(View.GONE);
                    holder.btn_cancle.setVisibility(View.VISIBLE);
                    holder.btn_look_logistics.setVisibility(View.GONE);
                    holder.btn_fahuo.setVisibility(View.GONE);
                    holder.btn_pay.setVisibility(View.VISIBLE);
                    holder.btn_pingjia.setVisibility(View.GONE);
                    holder.btn_shouhuo.setVisibility(View.GONE);
                    holder.btn_sure.setVisibility(View.GONE);
                    holder.btn_cancle_shouhuo.setVisibility(View.GONE);
                    break;
                case 2:// 待发货
                    holder.tv_state.setText("订单状态：待发货");
                    holder.btn_hasPingjia.setVisibility(View.GONE);
                    holder.btn_cancle.setVisibility(View.GONE);
                    holder.btn_look_logistics.setVisibility(View.GONE);
                    holder.btn_fahuo.setVisibility(View.VISIBLE);
                    holder.btn_pay.setVisibility(View.GONE);
                    holder.btn_pingjia.setVisibility(View.GONE);
                    holder.btn_shouhuo.setVisibility(View.GONE);
                    holder.btn_sure.setVisibility(View.GONE);
                    holder.btn_cancle_shouhuo.setVisibility(View.GONE);
                    break;
                case 3:// 待收货
                    holder.tv_state.setText("订单状态：待收货");
                    holder.btn_hasPingjia.setVisibility(View.GONE);
                    holder.btn_cancle.setVisibility(View.GONE);
                    holder.btn_look_logistics.setVisibility(View.VISIBLE);
                    holder.btn_fahuo.setVisibility(View.GONE);
                    holder.btn_pay.setVisibility(View.GONE);
                    holder.btn_pingjia.setVisibility(View.GONE);
                    holder.btn_shouhuo.setVisibility(View.GONE);
                    holder.btn_sure.setVisibility(View.VISIBLE);
                    holder.btn_cancle_shouhuo.setVisibility(View.VISIBLE);
                    break;
                case 4:// 待评价
                    holder.tv_state.setText("订单状态：待评价");
                    holder.btn_hasPingjia.setVisibility(View.GONE);
                    holder.btn_cancle.setVisibility(View.GONE);
                    holder.btn_look_logistics.setVisibility(View.VISIBLE);
                    holder.btn_fahuo.setVisibility(View.GONE);
                    holder.btn_pay.setVisibility(View.GONE);
                    holder.btn_pingjia.setVisibility(View.VISIBLE);
                    holder.btn_shouhuo.setVisibility(View.GONE);
                    holder.btn_sure.setVisibility(View.GONE);
                    holder.btn_cancle_shouhuo.setVisibility(View.GONE);
                    break;
                case 5:// 已完成
                    holder.tv_state.setText("订单状态：已完成");
                    holder.btn_hasPingjia.setVisibility(View.VISIBLE);
                    holder.btn_cancle.setVisibility(View.GONE);
                    holder.btn_look_logistics.setVisibility(View.VISIBLE);
                    holder.btn_fahuo.setVisibility(View.GONE);
                    holder.btn_pay.setVisibility(View.GONE);
                    holder.btn_pingjia.setVisibility(View.GONE);
                    holder.btn_shouhuo.setVisibility(View.VISIBLE);
                    holder.btn_sure.setVisibility(View.GONE);
                    holder.btn_cancle_shouhuo.setVisibility(View.GONE);
                    break;
                case 6:
                    holder.tv_state.setText("订单状态：售后");
                    holder.btn_hasPingjia.setVisibility(View.GONE);
                    holder.btn_cancle.setVisibility(View.GONE);
                    holder.btn_look_logistics.setVisibility(View.VISIBLE);
                    holder.btn_look_logistics.setText("联系客服");
                    holder.btn_fahuo.setVisibility(View.GONE);
                    holder.btn_pay.setVisibility(View.GONE);
                    holder.btn_pingjia.setVisibility(View.GONE);
                    holder.btn_shouhuo.setVisibility(View.GONE);
                    holder.btn_sure.setVisibility(View.GONE);
                    holder.btn_cancle_shouhuo.setVisibility(View.VISIBLE);
                    break;
            }
            // Visible for status 3 and 6, and sends action type 4 straight away, with no
            // confirmation dialog.
            holder.btn_cancle_shouhuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sureShouhuo(4,info.getOid());
                }
            });
            holder.btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //提示收货

                    View linearLayout = LinearLayout
                            .inflate(MyOrderListActivity.this, R.layout.setting_custom_dialog, null);

                    // The custom layout is set on the window after show(), because AlertDialog
                    // installs its own content when it is first shown and would otherwise replace
                    // the custom layout.
                    final Dialog dialog = new AlertDialog.Builder(MyOrderListActivity.this)
                            .create();
                    dialog.show();
                    dialog.getWindow().setContentView(linearLayout);
                    TextView title = ((TextView) linearLayout.findViewById(R.id.text_dialog));
                    title.setText("确定收货？");
                    TextView btn_Cancel = (TextView) linearLayout
                            .findViewById(R.id.cancle);
                    btn_Cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView btn_OK = (TextView) linearLayout
                            .findViewById(R.id.sure);
                    btn_OK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The dialog is closed before the request starts, and sureShouhuo
                            // shows its own progress dialog.
                            sureShouhuo(2, info.getOid());
                        }
                    });

                }
            });
            holder.btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //去支付
                    Intent intent = new Intent(MyOrderListActivity.this, ZhiFuActivity.class);
                    intent.putExtra("oid", info.getOid());
                    intent.putExtra("price", info.getTmoney());
                    startActivity(intent);
                }
            });
            holder.btn_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //提示取消订单
                    View linearLayout = LinearLayout
                            .inflate(MyOrderListActivity.this, R.layout.setting_custom_dialog, null);

                    // Uses the same dialog layout as the receipt confirmation, only with a
                    // different title; confirming it sends action type 1.
                    final Dialog dialog = new AlertDialog.Builder(
                            MyOrderListActivity.this).create();
                    dialog.show();
                    dialog.getWindow().setContentView(linearLayout);
                    TextView title = ((TextView) linearLayout.findViewById(R.id.text_dialog));
                    title.setText("确定取消订单？");
                    TextView btn_Cancel = (TextView) linearLayout
                            .findViewById(R.id.cancle);
                    btn_Cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView btn_OK = (TextView) linearLayout
                            .findViewById(R.id.sure);
                    btn_OK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            sureShouhuo(1,info.getOid());
                        }
                    });
                }
            });
            // Shown only for completed orders. It sends the after-sales application directly, and
            // on success handler_save opens the support chat.
            holder.btn_shouhuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //申请售后
                    sureShouhuo(3,info.getOid());
                }
            });
            holder.btn_pingjia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //去评价
                    Intent intent = new Intent(MyOrderListActivity.this, DingDanPingJiaListActivity.class);
                    // The order id and goods are handed over through static fields on Params, set
                    // before startActivity so the next screen can read them.
                    Params.Temp_PingJiaOid = info.getOid();
                    Params.Temp_PingJiaGoodsList = info.getGoodslist();
                    startActivity(intent);
                }
            });
            holder.btn_look_logistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                 // 看物流
                    switch (info.getStatus()) {
                        // A row with status 6 has this button relabelled, so here it repeats the
                        // after-sales request, which leads to the support chat. Every other status
                        // opens the logistics screen.
                        case 6 :
                            sureShouhuo(3, info.getOid());
                            break;
                        default:
                            Intent intent = new Intent(MyOrderListActivity.this, LookLogisticsActivity.class);
                            intent.putExtra("oid", info.getOid());
                            startActivity(intent);
                            break;
                    }
                }
            });
            return view;
        }

        /**
         * Caches the row's views so that findViewById runs only when a row is first inflated.
         */
        public class ViewHolder {
            private TextView tv_state, tv_id, tv_jianshu, tv_price, tv_yunfei;
            private MyListView listview;
            private Button btn_hasPingjia, btn_cancle, btn_look_logistics, btn_pay, btn_fahuo,
                    btn_pingjia, btn_shouhuo,btn_sure,btn_cancle_shouhuo;
            private LinearLayout linear;

        }

    }

    /**
     * Shows the goods of one order. It keeps a reference to the list it is given, and getCount
     * reads that list's size.
     */
    public class ProductAdapter extends BaseAdapter {

        private List<OrderGoods> goodsList;

        public ProductAdapter(List<OrderGoods> list) {
            this.goodsList = list;
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int pos) {
            return goodsList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(MyOrderListActivity.this).inflate(R.layout.item_order_listview, null);
                holder = new ViewHolder();
                holder.goods_name = (TextView) view.findViewById(R.id.item_good_name);
                holder.goods_num = (TextView) view.findViewById(R.id.order_good_shul);
                holder.goods_price = (TextView) view.findViewById(R.id.item_good_price);
                holder.goods_guige = (TextView) view.findViewById(R.id.order_good_guige);
                holder.goods_img = (ImageView) view.findViewById(R.id.goods_item_img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            OrderGoods goodsInfo = goodsList.get(pos);
            holder.goods_name.setText(goodsInfo.getGname());
            holder.goods_num.setText("X" + goodsInfo.getNum());
            holder.goods_price.setText("￥" + goodsInfo.getDmoney());
            holder.goods_guige.setText("规格：" + goodsInfo.getGsname());
            // The image URL is HttpIp.Ip followed by the goods' relative logo path, and
            // ImageLoader loads it into the recycled ImageView.
            ImageLoader.getInstance().displayImage(HttpIp.Ip + goodsInfo.getGlogo(), holder.goods_img);
            return view;
        }

        public class ViewHolder {
            private TextView goods_name, goods_num, goods_price, goods_guige;
            private ImageView goods_img;
        }

    }

    /**
     * Called for the button that loses its check as well as the one that gains it. Flag is set in
     * both calls, but only the newly checked button (b true) starts a load.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Flag = 1;
        if (b) {
            switch (compoundButton.getId()) {
                case R.id.rb_my_select_all:// 全部
                    status = 0;
                    index1 = 1;
                    // Clearing before the request makes the previous tab's rows disappear straight
                    // away, and the notify after the switch redraws the now-empty list.
                    orderList.clear();
                    GetData();
                    break;
                case R.id.rb_my_select_1:// 待付款
                    status = 1;
                    index1 = 1;
                    orderList.clear();
                    GetData();
                    break;
                case R.id.rb_my_select_2:// 待收货
                    status = 3;
                    index1 = 1;
                    orderList.clear();
                    GetData();
                    break;
                case R.id.rb_my_select_3:// 待评价
                    status = 4;
                    index1 = 1;
                    orderList.clear();
                    GetData();
                    break;
                case R.id.rb_my_select_4:// 售后
                    status = 6;
                    index1 = 1;
                    orderList.clear();
                    GetData();
                    break;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Fetches the support-contact list from HttpIp.Ip_Base rather than Ip_Base2. It is called only
     * after an after-sales request succeeds.
     */
    private void getKefu() {
        if (CommonUtil.isNetworkAvailable(MyOrderListActivity.this) == 0) {
            PromptManager.showToast(MyOrderListActivity.this, "当前无网络连接，请检查网络设置");
            return;
        } else {
            pd_kefu = new ProgressDialog(MyOrderListActivity.this);
            // A new dialog is assigned here for each call, and handler_kefu dismisses it when the
            // reply arrives.
            pd_kefu.setMessage("提交数据中...");
            pd_kefu.show();

            new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "o_getESQ");
                        String re = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
                        System.out.println();
                        if (TextUtils.isEmpty(re)) {
                            handler_kefu.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            kefuData = gson.fromJson(re, KeFuM.class);
                            // Only msgcode "1" leads to opening the chat; any other code shows the
                            // server's message in a toast.
                            if (kefuData.getMsgcode().equals("1")) {
                                handler_kefu.sendEmptyMessage(0);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = kefuData.getMsg();
                                handler_kefu.sendMessage(msg);
                            }

                        }

                    } catch (Exception e) {
                        handler_kefu.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }
}
