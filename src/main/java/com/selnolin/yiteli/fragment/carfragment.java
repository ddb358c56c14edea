/*
 * Shows the signed-in user's shopping cart and keeps the selection, the totals and the checkout
 * count in step with each other. GetData, Num and Del each post to the server on a background
 * thread and report an outcome code to a Handler, and that Handler updates the screen. A
 * successful quantity change or delete leads to a new GetData call. On success ShowProduct
 * replaces productList, rebuilds the selection and installs a new adapter. Selection is kept in
 * the static isSelected map, keyed by list position. SuanMoney, both select-all boxes, the row
 * checkboxes, delete and checkout all read that map. The flag field switches the bottom area
 * between the checkout bar and the delete bar.
 */
package com.selnolin.yiteli.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.TianXieDingDanActivity;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.domin.CarM;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.AppManager;
import com.selnolin.yiteli.util.AsyncImageLoader;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class carfragment extends Fragment {

    private PreferencesUtils sp; // 读写配置文件

    private AsyncImageLoader asyncImageLoader;// 下载图片功能

    // 空购物车时
    private LinearLayout ll_tishi_car; // 空购物车提示语
    private LinearLayout lay_go_jiesuan; //结算栏
    RelativeLayout lay_go_delet; //编辑后
    private Button btn_car_delete; //删除按钮
    private ListView car_listview;// 购物车listview商品内容

    private TextView tv_delect; // 编辑/完成切换
    private TextView jiesuan_car; // 结算按钮
    private TextView tv_heji; // 总价格
    private TextView tv_zongjine; // 总价格加运费
    private CheckBox ck_isok; // 全选checkbox
    private CheckBox ck_isok_del; // 全选checkbox
    /**
     * Two-decimal format used by SuanMoney to round the running product total. SuanMoney recreates
     * it on every call.
     */
    DecimalFormat df;

    /**
     * Null until the first successful load. After that, ShowProduct replaces it with a new
     * instance on every successful load. The failure branches of handler_product check it before
     * clearing the list.
     */
    ProductAdapter adapter;

    /**
     * pd_del is created and shown by Del. handler_del dismisses it whichever outcome code arrives.
     */
    private ProgressDialog pd_num, pd_del;

    /**
     * Holds the last parsed delete response. The loader thread writes it before posting to
     * handler_del.
     */
    private CommontM resultData;

    public static carfragment instantiation() {
        return new carfragment();
    }

    /**
     * intiButton uses this value to choose which bottom bar is visible. The tv_delect click
     * toggles it only while the cart has items. A successful delete resets it to 0.
     */
    private int flag = 0; // 0代表完成 1代表编辑

    /**
     * The loader thread writes this field before posting code 0. ShowProduct then reads it on the
     * Handler's thread.
     */
    private CarM productdata; // 购物车数据源

    /**
     * A successful quantity update sets this to true just before reloading, so that ShowProduct
     * keeps the current per-position selections. ShowProduct clears it on every successful load,
     * and a successful delete clears it too.
     */
    private boolean isChange = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        AppManager.getAppManager().addActivity(getActivity());
        asyncImageLoader = AsyncImageLoader.getInstance(getActivity());
    }

    /**
     * True only while a load started from setMenuVisibility is pending. While it is set, onResume
     * skips its own load. Every outcome in handler_product clears it, and so does the no-network
     * branch of GetData.
     */
    private boolean isRun = false;

    @Override
    public void onResume() {
        super.onResume();

        if (!isRun) {
            GetData();
        }

        // Both select-all boxes are checked on every resume without touching isSelected. This
        // matches the all-selected state that a fresh load from ShowProduct produces.
        ck_isok.setChecked(true);
        ck_isok_del.setChecked(true);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        if (getView() != null && menuVisible) {
            // Set as the load starts so the following onResume does not load a second time; the
            // load's answer, or finding no network, resets it.
            isRun = true;
            GetData();
        }
    }

    /**
     * Looks up the views and attaches every listener. It must run before any load result arrives,
     * because ShowProduct and SuanMoney write to the views found here.
     */
    private void initView(View view) {

        ll_tishi_car = (LinearLayout) view.findViewById(R.id.ll_tishi_car);
        lay_go_jiesuan = (LinearLayout) view.findViewById(R.id.lay_go_jiesuan);
        lay_go_delet = (RelativeLayout) view.findViewById(R.id.lay_go_delet);
        tv_delect = (TextView) view.findViewById(R.id.tv_delect);
        btn_car_delete = (Button) view.findViewById(R.id.btn_car_delete); //删除按钮

        // flag is 0 at this point, so the checkout bar starts visible and the delete bar hidden.
        intiButton();

        tv_delect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Switching into edit mode is refused on an empty cart. The label and the bars are
                // left as they were.
                if (productList.size() == 0) {
                    PromptManager.showToast(getActivity(), "您的购物车没有商品");
                } else {
                    switch (flag) {
                        case 0:
                            flag = 1;
                            tv_delect.setText("完成");

                            break;

                        case 1:
                            flag = 0;
                            tv_delect.setText("编辑");

                            break;
                    }
                    intiButton();
                }
            }
        });

        tv_delect = (TextView) view.findViewById(R.id.tv_delect);
        car_listview = (ListView) view.findViewById(R.id.car_listview);

        // The list hides itself and shows the empty-cart hint whenever the adapter reports zero
        // rows, including before any adapter is set.
        car_listview.setEmptyView(ll_tishi_car);

        ck_isok_del = (CheckBox) view.findViewById(R.id.ck_isok_del);
        ck_isok = (CheckBox) view.findViewById(R.id.ck_isok);
        tv_heji = (TextView) view.findViewById(R.id.tv_heji);
        jiesuan_car = (TextView) view.findViewById(R.id.jiesuan_car);
        tv_zongjine = (TextView) view.findViewById(R.id.tv_zongjine);

        // Dims the button while it is pressed. On ACTION_UP it gathers the ids of the selected
        // rows and passes them to Del as one string. Returning true consumes every event, so the
        // release here is the button's only action.
        btn_car_delete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setAlpha(100);
                        break;

                    case MotionEvent.ACTION_UP:
                        view.getBackground().setAlpha(255);
                        ArrayList<String> delList = new ArrayList<String>();
                        // Keys of isSelected are positions in productList, so each id is fetched
                        // by position. The order of the ids follows the map's iteration order.
                        Iterator iter = isSelected.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            Integer pos = (Integer) entry.getKey();
                            boolean isck = (Boolean) entry.getValue();
                            if (isck == true) {
                                delList.add(productList.get(pos).getId());
                            }
                        }

                        // Joins the ids with commas and leaves no trailing comma. For example, ids
                        // "12" and "15" become "12,15".
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < delList.size(); i++) {
                            if (i == delList.size() - 1) {
                                sb.append(delList.get(i));
                            } else {
                                sb.append(delList.get(i) + ",");
                            }
                        }

                        Del(sb.toString());

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().setAlpha(255);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // On release, collects the selected CarInfo objects and opens the order screen. The screen
        // receives them together with the totals last computed by SuanMoney, passed as strings;
        // for example, 34.7 becomes "34.7".
        jiesuan_car.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setAlpha(100);
                        break;

                    case MotionEvent.ACTION_UP:
                        view.getBackground().setAlpha(255);

                        ArrayList<CarInfo> carinfoList = new ArrayList<CarInfo>();
                        Iterator iter = isSelected.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            Integer pos = (Integer) entry.getKey();
                            boolean isck = (Boolean) entry.getValue();
                            if (isck == true) {
                                carinfoList.add(productList.get(pos));
                            }
                        }

                        if (carinfoList.size() > 0) {
                            Intent intent = new Intent(getActivity(), TianXieDingDanActivity.class);
                            // The isGoods extra is always 1 from this screen.
                            intent.putExtra("isCheckProduct", carinfoList);
                            intent.putExtra("tv_heji", allmoney + "");
                            intent.putExtra("allship", allship + "");
                            intent.putExtra("isGoods", 1);
                            startActivity(intent);
                        } else {
                            PromptManager.showToast(getActivity(), "请选择您要购买的商品");
                        }


                        break;

                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().setAlpha(255);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The click has already flipped the box by the time this runs. On an empty cart the box is
        // unchecked again. Otherwise every position takes the new state, the totals are
        // recomputed, the delete-bar box is mirrored, and the rows redraw their own checkboxes.
        ck_isok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (productList.size() == 0) {
                    ck_isok.setChecked(false);
                    PromptManager.showToast(getActivity(), "您的购物车没有商品");
                } else {
                    if (ck_isok.isChecked()) {
                        for (int i = 0; i < productList.size(); i++) {
                            isSelected.put(i, true);
                        }
                    } else {
                        for (int i = 0; i < productList.size(); i++) {
                            isSelected.put(i, false);
                        }
                    }
                    SuanMoney();
                    ck_isok_del.setChecked(ck_isok.isChecked());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Mirror of the handler above for the box in the delete bar. It has no empty-cart check;
        // on an empty cart the loops simply do nothing.
        ck_isok_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ck_isok_del.isChecked()) {
                    for (int i = 0; i < productList.size(); i++) {
                        isSelected.put(i, true);
                    }
                } else {
                    for (int i = 0; i < productList.size(); i++) {
                        isSelected.put(i, false);
                    }
                }
                ck_isok.setChecked(ck_isok_del.isChecked());
                SuanMoney();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 按钮
     */
    private void intiButton() {

        // Keeps exactly one of the two bars visible for the values 0 and 1. Any other value leaves
        // both bars as they are.
        switch (flag) {
            case 0:
                lay_go_jiesuan.setVisibility(View.VISIBLE);
                lay_go_delet.setVisibility(View.GONE);
                break;
            case 1:
                lay_go_jiesuan.setVisibility(View.GONE);
                lay_go_delet.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private int page = 1; // 首次加载商品

    /**
     * Created when the fragment is constructed, so it delivers messages on that thread's looper.
     * Code 0 means loaded, code 1 means an empty response or an exception, and code 2 means the
     * server reported a failure. For code 2 the server's message is in obj but is not shown.
     */
    Handler handler_product = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Success; isRun is cleared so later onResume calls may load again, as it is on the
                // failures below.
                case 0:
                    isRun = false;
                    ShowProduct();
                    break;

                case 1:
                    isRun = false;
                    // Before the first successful load there is no adapter, so a failure leaves
                    // the list and labels exactly as they were.
                    if (productList != null && adapter != null) {
                        productList.clear();
                        isSelected.clear();
                        tv_heji.setText("合计：￥0.00");
                        tv_zongjine.setText("总金额：￥0.00");
                        jiesuan_car.setText("去结算(0)");
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 2:
                    isRun = false;
                    if (productList != null && adapter != null) {
                        productList.clear();
                        isSelected.clear();
                        tv_heji.setText("合计：￥0.00");
                        tv_zongjine.setText("总金额：￥0.00");
                        jiesuan_car.setText("去结算(0)");
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    // 获取购物车信息
    private void GetData() {

        // A result of 0 from isNetworkAvailable is treated as offline. isRun is reset here,
        // because no message will arrive to reset it.
        if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
            PromptManager.showToast(getActivity(), "当前无网络连接，请检查网络设置");
            isRun = false;
        } else {
            // Sends the stored uid with the cart-query action. A reply whose msgcode is "1" counts
            // as success. Any exception, including a parse failure, is reported as code 1.
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("uid", PreferencesUtils.getString(carfragment.this.getActivity(), "uid"));
                        params.put("action", "o_getscar");

                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);

                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_product.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            productdata = gson.fromJson(jsonStr, CarM.class);
                            if (productdata.getMsgcode().equals("1")) {
                                handler_product.sendEmptyMessage(0);
                            } else {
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
     * Starts as an empty list so that size checks in the click handlers work before the first
     * load. ShowProduct replaces it with the list held by productdata.
     */
    private List<CarInfo> productList = new ArrayList<CarInfo>();

    /**
     * 加载ListView数据
     */
    private void ShowProduct() {
        productList = productdata.getData();
        // After a quantity edit the same items come back in the same order, so the old
        // per-position selections still apply; otherwise, or when the cart has meanwhile gained
        // or lost items, everything starts selected.
        if (!isChange || isSelected.size() != productList.size()) {
            isChange = false;
            isSelected.clear();
            for (int i = 0; i < productList.size(); i++) { // 初始化 让每个条目都呈选中状态
                isSelected.put(i, true);
            }

            SuanMoney();
            ck_isok.setChecked(true);
            ck_isok_del.setChecked(true);
        } else {
            // Only the reload right after the quantity change keeps the selection.
            isChange = false;
            SuanMoney();
        }

        // A new adapter is set on every load, so the rows are rebuilt from the new productList.
        adapter = new ProductAdapter();
        car_listview.setAdapter(adapter);
    }

    // 计算价格
    double allmoney = 0; // 商品总价
    double allship = 0; // 运费

    /**
     * Walks isSelected and adds each selected row's price times count to allmoney and its shipping
     * to allship. Each step of allmoney is rounded to two decimals through df and parsed back.
     * Example: price "9.9" with count "3" gives 29.700000000000003, which is formatted to "29.70"
     * and stored as 29.7. Adding price "5" with count "1" then gives 34.7. For a total below one,
     * the format yields ".50", which Double.valueOf still reads as 0.5.
     */
    private void SuanMoney() {
        // "#.00" is formatted with a dot as the decimal separator whatever the locale, since the
        // result is parsed back with Double.valueOf, which expects one.
        df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        Iterator iter = isSelected.entrySet().iterator();
        allmoney = 0;
        allship = 0;
        // Counts every selected row, including rows skipped below because their price or shipping
        // is null.
        int isselelct = 0;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer pos = (Integer) entry.getKey();
            boolean isck = (Boolean) entry.getValue();
            if (isck == true) {
                isselelct++;
                CarInfo info = productList.get(pos);
                if (info.getdAllShip() != null && info.getPrice() != null) {
                    allship += Double.valueOf(info.getdAllShip());
                    allmoney = Double.valueOf(df.format(allmoney + Double.valueOf(info.getPrice()) * Integer.valueOf(info.getNum())));
                }
            }
        }
        tv_heji.setText("合计：￥" + allmoney);
        // Shipping is not rounded. The label shows the raw sum of the two doubles.
        tv_zongjine.setText("总金额：￥" + (allmoney + allship));
        jiesuan_car.setText("去结算(" + isselelct + ")");
    }

    /**
     * On code 0 it marks the change as a quantity edit and reloads, so ShowProduct keeps the
     * selection. Any other code leaves the screen unchanged.
     */
    private Handler handler_num = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    isChange = true;
                    GetData();
                    break;

                case 2:
                    break;
            }
        }
    };

    // 修改数量
    private void Num(final String id, final int num) {

        if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
            PromptManager.showToast(getActivity(), "当前无网络连接，请检查网络设置");
        } else {
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "o_modscar");
                        params.put("id", id);
                        params.put("uid", PreferencesUtils.getString(carfragment.this.getActivity(), "uid"));
                        params.put("num", num);

                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);

                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_num.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            CommontM job = gson.fromJson(jsonStr, CommontM.class);
                            if (job.getMsgcode().equals("1")) {
                                handler_num.sendEmptyMessage(0);
                            } else {
                                handler_num.sendEmptyMessage(2);
                            }
                        }
                    } catch (Exception e) {
                        handler_num.sendEmptyMessage(2);
                    }
                }
            }.start();
        }
    }

    // 删除购物车
    private void Del(final String id) {

        if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
            PromptManager.showToast(getActivity(), "当前无网络连接，请检查网络设置");
        } else {
            pd_del = new ProgressDialog(getActivity());
            pd_del.setMessage("删除中...");
            pd_del.show();

            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "o_delscar");
                        params.put("id", id);
                        params.put("uid", PreferencesUtils.getString(carfragment.this.getActivity(), "uid"));

                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);

                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_del.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            resultData = gson.fromJson(jsonStr, CommontM.class);
                            if (resultData.getMsgcode().equals("1")) {
                                handler_del.sendEmptyMessage(0);
                            } else {
                                handler_del.sendEmptyMessage(2);
                            }
                        }
                    } catch (Exception e) {
                        handler_del.sendEmptyMessage(2);
                    }
                }
            }.start();
        }
    }

    /**
     * Runs for every code. Any pending dialog is closed first. Only code 0 has further effect: it
     * leaves edit mode and reloads with isChange cleared, so every remaining row comes back
     * selected.
     */
    private Handler handler_del = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // pd_del is assigned in Del before the worker thread starts, so it exists by the time
            // any message arrives.
            if (pd_del.isShowing()) {
                pd_del.dismiss();
            }
            switch (msg.what) {

                case 0:
                    PromptManager.showToast(getActivity(), "删除成功");
                    isChange = false;
                    flag=0;
                    tv_delect.setText("编辑");
                    intiButton();
                    GetData();
                    break;

                case 2:
                    break;
            }
        }
    };

    /**
     * ListView适配器
     */
    public class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return productList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses the row view through its ViewHolder. Every listener is attached again on each
         * bind and captures the current position and item, so a recycled row acts on the item it
         * now shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_car_listview, null);
                ViewHolder holder = new ViewHolder();
                holder.is_car = (CheckBox) convertView.findViewById(R.id.ck_car);
                holder.img = (ImageView) convertView.findViewById(R.id.car_img);
                holder.tv_title = (TextView) convertView.findViewById(R.id.car_title);
                holder.tv_price = (TextView) convertView.findViewById(R.id.car_price);
                holder.bt_jia = (Button) convertView.findViewById(R.id.btn_jia);
                holder.bt_jian = (Button) convertView.findViewById(R.id.btn_jian);
                holder.num_et = (EditText) convertView.findViewById(R.id.et_num);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            final CarInfo info = productList.get(position);
            // The type field, parsed as an integer, selects the title. Type 0 shows the plain
            // name. Type 1 appends an inline drawable through an img tag whose src is the resource
            // id as a decimal string, which ProImageGetter turns back into an image.
            switch (Integer.valueOf(info.getType())) {
                case 0:
                    holder.tv_title.setText(info.getName());
                    break;

                case 1:

                    String height = String.valueOf(CommonUtil.dip2px(getActivity(), 15));
                    String width = String.valueOf(CommonUtil.dip2px(getActivity(), 60));
                    String str = info.getName() + "  " + "<img height=" + height + " width=" + width + " src=\""
                            + R.drawable.yh_ico + "\">";
                    holder.tv_title.setText(Html.fromHtml(str, new ProImageGetter(), null));
                    break;
            }

            holder.tv_price.setText("￥" + info.getPrice());
            holder.num_et.setText(info.getNum());
            // Toggles this position in the map. It then checks whether any entry is false and sets
            // both select-all boxes to match, after recomputing the totals.
            holder.is_car.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isSelected.get(position)) {
                        isSelected.put(position, false);
                    } else {
                        isSelected.put(position, true);
                    }

                    // 总选 删除，应同选择一致
                    Iterator iter = isSelected.entrySet().iterator();
                    boolean isallselelct = true;
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        boolean isck = (Boolean) entry.getValue();
                        if (isck == false) {
                            isallselelct = false;
                        }
                    }
                    SuanMoney();
                    ck_isok.setChecked(isallselelct);
                    ck_isok_del.setChecked(isallselelct);
                }
            });
            // Applied after the listener is set. setChecked does not fire the click listener, so
            // binding a row never changes the map.
            holder.is_car.setChecked(isSelected.get(position));
            final EditText et_num = holder.num_et;
            holder.bt_jian.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // The count is read from the row's text field, not from CarInfo, unless the
                    // field has been emptied (it takes digits only).
                    int num = et_num.length() == 0 ? Integer.valueOf(info.getNum()) : Integer.valueOf(et_num.getText().toString());
                    // Example: a field showing "3" sends 2 for this item's id. A count of 1 is
                    // refused with a toast instead. The row itself is not changed here.
                    if (num == 1) {
                        PromptManager.showToast(getActivity(), "不能再减了");
                    } else {
                        num--;
                        final int num_car = num == 0 ? 1 : num;
                        Num(info.getId(), num_car);
                    }
                }
            });
            holder.bt_jia.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Example: a field showing "3" sends 4. No upper limit is checked here.
                    int num = et_num.length() == 0 ? Integer.valueOf(info.getNum()) : Integer.valueOf(et_num.getText().toString());
                    num++;
                    Num(info.getId(), num);
                }
            });

            // The image address is HttpIp.Ip followed by the item's logo path. The displayImage
            // call of the shared ImageLoader loads it into the row.
            ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getLogo(), holder.img);
            return convertView;
        }

        /**
         * Holds a row's child views so that recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {
            private CheckBox is_car;
            private ImageView img;
            private TextView tv_title;
            private TextView tv_price;
            private Button bt_jia;
            private Button bt_jian;
            private EditText num_et;
        }
    }

    /**
     * Resolves img sources produced by getView. The source string is parsed as a resource id, and
     * the drawable is bounded to its intrinsic size.
     */
    private final class ProImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;

            int id = Integer.parseInt(source);
            drawable = getResources().getDrawable(id); // 取得你放置的img
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); // 设置图片宽高
            return drawable;
        }

    }

    /**
     * Declared static, so it is shared by every instance of this fragment and outlives any one of
     * them. ShowProduct fills it with keys from 0 to size minus 1, and the failure branches of
     * handler_product clear it.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
}
