/*
 * Single-choice filter popup whose flag extra picks the list to show: fixed price ranges, brands
 * from the server, or server categories followed by their sub-categories. getData queues two POST
 * requests on a single-thread executor, brands first and categories second; the second task hands
 * both responses to ShowData on the UI thread. Tapping a category calls getSort, whose worker
 * thread reports to handler_xiaoSort, and that handler swaps the category list for the
 * sub-category list. ItemClick keeps one 0/1 flag per row of the list in pop_listview2, and pos is
 * the checked row. Confirm returns the chosen id with result code 13.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.BannerM;
import com.selnolin.yiteli.domin.DaSortM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品筛选(弹出界面)
 */
public class ProductSaiXuanActivity extends BaseActivity {

    private TextView cancle, title, sure;
    private ListView pop_listview2, pop_listview3;
    private String[] PopList = { "价格", "品牌", "品类" };
    private String[] PriceList = { "全部", "0-100", "100-500", "500-1500",
            "1500-3000", "3000-35000" };
    private DanXuanPinPaiListAdapter pinpaiAdapter;// 品牌adapter
    private SortLeftListAdapter adapter;// 左边adapter
    private DanXuanListAdapter danxuanAdapter;// 价格adapter
    /**
     * Holds one entry per row of the list currently in pop_listview2: 1 for the checked row and 0
     * otherwise. It is rebuilt whenever that list's adapter changes, because every adapter here
     * indexes it by row position.
     */
    private ArrayList<Integer> ItemClick;// 各项选中状态
    private int SelectFlag = -1;// 判断是价格，品牌，品类中的哪一个的选择
    /**
     * Index of the checked row. It is not reset when a new list is loaded, so the same index
     * becomes checked in the new list.
     */
    private int pos = 0;
    private BannerM banner;
    // 品牌分类
    private DaSortM pinpai;
    private List<DaSortM.DaSortInfo> pinpaiList;
    // 大分类
    private DaSortM sort1;
    private List<DaSortM.DaSortInfo> sortList;
    // 小分类
    private DaSortM xiaosort;
    // 网络访问
    ExecutorService executor;
    /**
     * Responses in request order: index 0 holds brands and index 1 holds categories. A failed
     * request adds an empty string.
     */
    private List<String> jsonList = new ArrayList<String>();

    private ProgressDialog pd_banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_listview_address);

        // A single thread runs the two requests in getData one after the other, which keeps the
        // response order that ShowData relies on.
        executor = Executors.newSingleThreadExecutor();
        cancle = (TextView) findViewById(R.id.cancle_pop);
        title = (TextView) findViewById(R.id.title_pop);
        sure = (TextView) findViewById(R.id.tv_sure_pop);
        sure.setVisibility(View.VISIBLE);
        pop_listview2 = (ListView) findViewById(R.id.pop_listview2);
        pop_listview3 = (ListView) findViewById(R.id.pop_listview3);

        // The caller names the list: 0 price, 1 brand, 2 category (big, then small).
        SelectFlag = getIntent().getIntExtra("flag", 0);
        ItemClick = new ArrayList<Integer>();
        // Creates six flags for the six price rows, with row 0 checked, matching the price adapter
        // attached below.
        for (int i = 0; i < PriceList.length; i++) {
            ItemClick.add(i == pos ? 1 : 0);
        }
        // For categories the top-level list is shown first, and the single-choice list stays
        // hidden until a category is picked.
        if (SelectFlag == 2) {
            pop_listview3.setVisibility(View.VISIBLE);
            pop_listview2.setVisibility(View.GONE);
        }
        danxuanAdapter = new DanXuanListAdapter(PriceList);
        pop_listview2.setAdapter(danxuanAdapter);

        // 监听事件
        setLiserner();

        getData();
    }

    /**
     * 监听事件
     */
    private void setLiserner() {
        // 取消
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 确认
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brands and categories answer only once their list has come.
                if (SelectFlag != 0 && (pinpaiAdapter == null || pinpaiAdapter.getCount() == 0))
                    return;
                Intent intent = new Intent();
                intent.putExtra("flag", SelectFlag);
                switch (SelectFlag) {
                case 0:
                    // The price answer is the row index as text; for example, checking "100-500"
                    // gives "2".
                    intent.putExtra("id", pos + "");
                    break;
                case 1:
                    intent.putExtra("id", pinpaiList.get(pos).getId());
                    break;
                case 2:
                    // For categories, the id is that of the checked sub-category from the list
                    // loaded by handler_xiaoSort.
                    intent.putExtra("id", xiaosort.getData().get(pos).getId());
                    break;
                default:
                    break;
                }
                // Result code 13 carries the flag extra, so the caller can tell which list
                // answered.
                setResult(13, intent);
                finish();
            }
        });

        // 单选：取消旧选中项，标记新选中项
        pop_listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Clearing the old mark before setting the new one leaves exactly one flag at 1.
                // For example, with pos 0, a tap on row 3 gives [0,0,0,1,...] and pos becomes 3.
                // Tapping the already checked row clears and sets the same index, so it stays
                // checked.
                ItemClick.set(pos, 0);
                ItemClick.set(position, 1);
                pos = position;

                // Only the adapter on screen is refreshed; flags 1 and 2 both show their rows
                // through pinpaiAdapter.
                switch (SelectFlag) {
                case 0:
                    danxuanAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    pinpaiAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    pinpaiAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }
        });
        pop_listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A category tap fetches that category's sub-categories; the list swap happens
                // later in handler_xiaoSort.
                getSort(sortList.get(position).getId());
            }
        });
    }

    /**
     * 价格的Adapter
     */
    public class DanXuanListAdapter extends BaseAdapter {
        private String[] danxuan;

        public DanXuanListAdapter(String[] danxuan) {
            this.danxuan = danxuan;
        }

        @Override
        public int getCount() {
            return danxuan.length;
        }

        @Override
        public Object getItem(int position) {
            return danxuan[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when convertView is null, and otherwise reuses the recycled row and
         * its ViewHolder. Visibility is set on both branches, so a recycled row never keeps
         * another row's check mark.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(ProductSaiXuanActivity.this)
                        .inflate(R.layout.item_saixuan_selelct, null);
                holder = new ViewHolder();
                holder.text = (TextView) view
                        .findViewById(R.id.saixuan_select_tv);
                holder.img = (ImageView) view
                        .findViewById(R.id.saixuan_selelct_img);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            if (ItemClick.get(position) == 0) {
                holder.img.setVisibility(View.GONE);
            } else {
                holder.img.setVisibility(View.VISIBLE);
            }
            holder.text.setText(danxuan[position]);
            return view;
        }

        public class ViewHolder {
            private TextView text;
            private ImageView img;
        }
    }

    /**
     * 品牌的Adapter
     */
    public class DanXuanPinPaiListAdapter extends BaseAdapter {
        private List<DaSortM.DaSortInfo> pinpaiList;

        public DanXuanPinPaiListAdapter(List<DaSortM.DaSortInfo> pinpaiList) {
            this.pinpaiList = pinpaiList;
        }

        @Override
        public int getCount() {
            return pinpaiList.size();
        }

        @Override
        public Object getItem(int position) {
            return pinpaiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(ProductSaiXuanActivity.this)
                        .inflate(R.layout.item_saixuan_selelct, null);
                holder = new ViewHolder();
                holder.text = (TextView) view
                        .findViewById(R.id.saixuan_select_tv);
                holder.img = (ImageView) view
                        .findViewById(R.id.saixuan_selelct_img);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            if (ItemClick.get(position) == 0) {
                holder.img.setVisibility(View.GONE);
            } else {
                holder.img.setVisibility(View.VISIBLE);
            }
            holder.text.setText(pinpaiList.get(position).getName());
            return view;
        }

        public class ViewHolder {
            private TextView text;
            private ImageView img;
        }
    }

    /**
     * 左边Adapter
     */
    public class SortLeftListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return PopList.length;
        }

        @Override
        public Object getItem(int position) {
            return PopList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(ProductSaiXuanActivity.this)
                        .inflate(R.layout.item_saixuan_productlist, null);
                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.saixuan_text1);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.text.setText(PopList[position]);
            return view;
        }

        public class ViewHolder {
            private TextView text;
        }

    }

    /**
     * 分类Adapter
     */
    public class SortListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sortList.size();
        }

        @Override
        public Object getItem(int position) {
            return sortList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(ProductSaiXuanActivity.this)
                        .inflate(R.layout.item_saixuan_productlist, null);
                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.saixuan_text1);
                holder.tv_all = (TextView) view.findViewById(R.id.saixuan_all);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.text.setText(sortList.get(position).getName());
            holder.tv_all.setVisibility(View.GONE);
            return view;
        }

        public class ViewHolder {
            private TextView text;
            private TextView tv_all;
        }

    }

    /**
     * 初始化筛选数据
     */
    private void getData() {
        if (CommonUtil.isNetworkAvailable(ProductSaiXuanActivity.this) == 0) {
            PromptManager.showToast(ProductSaiXuanActivity.this, "当前无网络连接，请检查网络设置");
            return;
        } else {
            pd_banner = new ProgressDialog(this);
            pd_banner.setMessage("请稍等，加载数据中...");
            pd_banner.show();

            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "o_getallbrand");
                        // Brands are requested for every flag; ShowData uses them only when the
                        // flag is 1.
                        jsonList.add(getJson(HttpIp.Ip_Base, params));
                    }
                });

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "o_getbtype");
                        jsonList.add(getJson(HttpIp.Ip_Base, params));

                        // Posting from the second task means both responses are already in
                        // jsonList when ShowData runs, since the executor finished the first task
                        // before starting this one.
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
     * Returns the response body, or an empty string when the request throws; ShowData reports an
     * empty string as a server failure.
     */
    private String getJson(String URL, Map<String, Object> map) {
        String json = "";
        try {
            json = NetUtils.sendByClientPost(URL, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 显示品牌和品类
     * 
     * @param list
     */
    private void ShowData(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String result = list.get(i);
            try {
                if (TextUtils.isEmpty(result)) {
                    PromptManager.showToast(ProductSaiXuanActivity.this,
                            "服务器获取数据失败");
                    return;
                }
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("msgcode") != 1) {
                    PromptManager.showToast(this, obj.getString("msg"));
                    return;
                }

                // Brand rows are loaded only for flag 1. ItemClick is rebuilt to the brand count
                // with row pos checked, replacing the six price flags.
                if (i == 0 && SelectFlag == 1) {
                    // 品牌
                    Gson gson1 = new Gson();
                    pinpai = gson1.fromJson(result, DaSortM.class);
                    pinpaiList = pinpai.getData();
                    ItemClick = new ArrayList<Integer>();
                    for (int k = 0; k < pinpaiList.size(); k++) {
                        ItemClick.add(k == pos ? 1 : 0);
                    }
                    pinpaiAdapter = new DanXuanPinPaiListAdapter(pinpaiList);
                    pop_listview2.setAdapter(pinpaiAdapter);
                }
                // Categories are parsed and attached to pop_listview3 whatever the flag is.
                if (i == 1) {
                    // 品类
                    Gson gson2 = new Gson();
                    sort1 = gson2.fromJson(result, DaSortM.class);
                    sortList = sort1.getData();
                    SortListAdapter sortAdapter = new SortListAdapter();
                    pop_listview3.setAdapter(sortAdapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                pd_banner.dismiss();
            }
        }
    }

    private ProgressDialog pd_xiaoSort;

    /**
     * 获取子级分类
     * 
     * @param id
     */
    private void getSort(final String id) {
        if (CommonUtil.isNetworkAvailable(ProductSaiXuanActivity.this) == 0) {
            PromptManager.showToast(ProductSaiXuanActivity.this, "当前无网络连接，请检查网络设置");
            return;
        } else {
            pd_xiaoSort = new ProgressDialog(this);
            pd_xiaoSort.setMessage("请稍等，加载数据中...");
            pd_xiaoSort.show();

            new Thread() {

                @Override
                public void run() {
                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("action", "o_getstype");
                        params.put("id", id);

                        String jsonStr = NetUtils.sendByClientPost(
                                HttpIp.Ip_Base, params);
                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_xiaoSort.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            // xiaosort is written on this thread and read by the handler after
                            // message 0 arrives, so this assignment has to come before the send.
                            xiaosort = gson.fromJson(jsonStr, DaSortM.class);
                            if (xiaosort.getMsgcode().equals("1")) {
                                handler_xiaoSort.sendEmptyMessage(0);
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = xiaosort.getMsg();
                                handler_xiaoSort.sendMessage(msg);
                            }
                        }

                    } catch (Exception e) {
                        handler_xiaoSort.sendEmptyMessage(1);
                    }
                }

            }.start();
        }
    }

    /**
     * Created together with the activity, so it handles messages on the main thread and may touch
     * views. Every message dismisses the dialog, but only message 0 changes the lists.
     */
    Handler handler_xiaoSort = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (pd_xiaoSort.isShowing()) {
                pd_xiaoSort.dismiss();
            }

            switch (msg.what) {
            case 0:
                // Flags are rebuilt to the sub-category count with pos checked; for example, pos 1
                // and four sub-categories give [0,1,0,0].
                ItemClick = new ArrayList<Integer>();
                if (xiaosort != null && xiaosort.getData().size() > 0) {
                    for (int i = 0; i < xiaosort.getData().size(); i++) {
                        ItemClick.add(0);
                    }
                    ItemClick.set(pos, 1);
                }
                // Sub-categories reuse the brand adapter. That lets confirm's pinpaiAdapter check
                // pass for flag 2, and lets the shared item click listener refresh this list.
                pinpaiAdapter = new DanXuanPinPaiListAdapter(
                        xiaosort.getData());
                pop_listview2.setAdapter(pinpaiAdapter);
                // Swaps the lists, so the sub-categories appear with the same single-choice
                // behaviour as prices and brands.
                pop_listview3.setVisibility(View.GONE);
                pop_listview2.setVisibility(View.VISIBLE);

                break;
            default:
                break;
            }
        }
    };
}
