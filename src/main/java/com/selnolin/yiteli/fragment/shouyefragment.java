/*
 * Builds the home screen inside its host activity: an auto-scrolling banner with indicator dots, a
 * fixed three-item shortcut grid, a category grid, a scene grid, and two tiles that open offer
 * lists. The banner and the two server-filled grids get their data from three POST requests run in
 * order on a single-thread executor. Their raw JSON strings are collected in jsonList and passed
 * back to the UI thread, where ShowData parses each one by its position. If no result makes
 * ShowData return early, it then starts a version check on a separate thread, whose answer reaches
 * the UI through a Handler and may show an update dialog. The grid adapters and click listeners
 * read the lists that ShowData fills, indexing them by position. Hiding the fragment through
 * setMenuVisibility hides its view, and showing it again reloads everything.
 */
package com.selnolin.yiteli.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.SplishActivity;
import com.selnolin.yiteli.activity.GongJuSortListViewActivity;
import com.selnolin.yiteli.activity.KeFuActivity;
import com.selnolin.yiteli.activity.LoginActivity;
import com.selnolin.yiteli.activity.MenDianShowActivity;
import com.selnolin.yiteli.activity.TaoZhuangTeHuiActivity;
import com.selnolin.yiteli.activity.TeJiaProductListActivity;
import com.selnolin.yiteli.activity.WorkSortActivity;
import com.selnolin.yiteli.domin.BannerM;
import com.selnolin.yiteli.domin.DaSortM;
import com.selnolin.yiteli.domin.NomalCodeM;
import com.selnolin.yiteli.domin.ZYCJM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.AppManager;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.ImagePagerAdapter;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.AutoScrollViewPager;
import com.eldaren.calendar.CarlendarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-screen fragment; its view fields are bound in initView and must exist before setLisener and
 * the adapters use them.
 */
public class shouyefragment extends Fragment {
    private AutoScrollViewPager viewPager;
    private LinearLayout linearLayout;
    private ImageView[] tips;
    private PreferencesUtils sp;
    /**
     * User id read from preferences under "uid" in onViewCreated; the click listeners read
     * preferences again rather than this field.
     */
    private String id = "";
    /**
     * Cleared by the first task of each getData batch, so a reload starts from an empty list and
     * indices 0 to 2 refer to the current batch.
     */
    private List<String> jsonList = new ArrayList<>();
    /**
     * Created in onViewCreated; because a single-thread executor runs tasks one at a time in
     * submission order, the requests of one batch, and successive batches, never overlap.
     */
    ExecutorService executor;
    private GridView lay1_gridview, lay2_gridview, lay3_gridview;
    private ZYCJM zycjdata;
    /**
     * Replaced by ShowData from the scene response and read by GridView2Adapter and the
     * lay2_gridview listener by position.
     */
    private List<ZYCJM.ZYCJInfo> zycjinfoList = new ArrayList<>();
    private DaSortM dasort;
    /**
     * Replaced by ShowData from the category response and read by GridView3Adapter and the
     * lay3_gridview listener by position.
     */
    private List<DaSortM.DaSortInfo> dasortList = new ArrayList<>();

    /**
     * Set in onViewCreated before initView, which sizes the banner from it; the scene tiles are
     * also sized from it.
     */
    private int width; // 屏幕的宽度
    private int height;// 屏幕的高度
    private ProgressDialog pd_banner;
    private BannerM banner;
    /**
     * Banner entries; its size sets the number of indicator dots and the modulo in
     * MyOnPageChangeListener.
     */
    private List<BannerM.BannerInfo> imageIdList = new ArrayList<>();
    /**
     * Labels for the first grid, matched by index with img; the click listener's positions 0, 1
     * and 2 follow this order.
     */
    private String[] str = {"客服", "实体店", "签到有礼"};
    private int[] img = {R.drawable.skf_01, R.drawable.sstd_02,
            R.drawable.sqd_03};

    private RelativeLayout rr_home_vp_parent;
    private RelativeLayout lay1_relative,lay2_relative;
    private int[] img2 = {R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher};
    private int[] img3 = {R.drawable.sydd_01,
            R.drawable.sysd_02, R.drawable.syjg_03, R.drawable.syqd_04,
            R.drawable.sypj_05, R.drawable.syqzy_05, R.drawable.syhj_06, R.drawable.syky_08,
            R.drawable.syfj_09};

    public shouyefragment() {
    }

    /**
     * Static factory; returns a fresh instance with no arguments.
     */
    public static shouyefragment instantiation() {
        return new shouyefragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the fragment manager adds the returned view to container.
        return inflater.inflate(R.layout.fragment_shouye, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * 获取分辨率
         */
        DisplayMetrics metric = new DisplayMetrics();
        // Full display pixels are read before initView because the banner height is derived from
        // width.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 宽度（PX）
        height = metric.heightPixels;// 高度（PX）

        // initView must run before setLisener, which attaches listeners to the views it finds.
        initView(view);
        executor = Executors.newSingleThreadExecutor();
        setLisener();

        id = PreferencesUtils.getString(getActivity(), "uid");
        // Stores the current version name under "Version" in preferences.
        PreferencesUtils.putString(getActivity(), "Version", getVersion());
        AppManager.getAppManager().addActivity(getActivity());
        // Starts the first load; setMenuVisibility can start later ones.
        getData();
    }


    /**
     * Three requests go to the single-thread executor in a fixed order, so their results land in
     * jsonList as banner, then categories, then scenes. The last one hands a copy of jsonList to
     * ShowData, so only the executor thread touches jsonList. ShowData reads each result by its
     * index, so the order of these submissions must not change.
     */
    private void getData() {

        // A zero result from isNetworkAvailable means no connection: only a toast is shown and no
        // request is queued.
        if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
            PromptManager.showToast(getActivity(), "当前无网络连接，请检查网络设置");
        } else {
            try {
                // 载入banner

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing inside the first task keeps the reset on the executor thread
                        // and ahead of this batch's adds.
                        jsonList.clear();
                        Map<String, Object> params = new HashMap<>();
                        params.put("site", "10");
                        params.put("action", "o_getadver");
                        jsonList.add(getJson(HttpIp.Ip_Base, params));
                    }
                });
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "o_getbtype");
                        jsonList.add(getJson(HttpIp.Ip_Base, params));
                    }
                });
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "o_getscene");
                        jsonList.add(getJson(HttpIp.Ip_Base, params));
                        // The copy is what crosses to the UI thread, so a later batch clearing
                        // jsonList cannot change what ShowData reads.
                        final List<String> results = new ArrayList<>(jsonList);
                        // 在Ui线程显示数据，其他的都放在子线程
                        // Once the user has left the screen there is no activity and nothing to show.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The fragment may be detached between posting and running;
                                // ShowData touches views and getActivity, so it only runs while
                                // the fragment is added.
                                if (isAdded()) {
                                    ShowData(results);
                                }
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
     * Posts map to URL through NetUtils and returns the body, or an empty string if the call
     * throws; ShowData treats that empty string as a reason to stop.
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
     * 显示商品数据
     *
     * @param list
     */
    private void ShowData(List<String> list) {
        // Index i follows the request order: 0 is the banner, 1 the categories for lay3_gridview,
        // 2 the scenes for lay2_gridview.
        for (int i = 0; i < list.size(); i++) {
            String result = list.get(i);
            try {
                // An empty response ends the whole method, so later results are not shown and
                // updateVersion is not called.
                if (TextUtils.isEmpty(result)) {

                    return;
                }
                JSONObject obj = new JSONObject(result);
                // A msgcode other than 1 shows the server's msg as a toast and likewise ends the
                // method.
                if (obj.getInt("msgcode") != 1) {
                    PromptManager.showToast(getActivity(), obj.getString("msg"));
                    return;
                }
                if (i == 0) {
                    Gson gson = new Gson();
                    banner = gson.fromJson(result, BannerM.class);
                    ShowBanner();
                }
                if (i == 1) {
                    Gson gson = new Gson();
                    dasort = gson.fromJson(result, DaSortM.class);
                    // The field is replaced and a fresh adapter is set, so the grid reads the new
                    // list.
                    dasortList = dasort.getData();
                    GridView3Adapter adapter = new GridView3Adapter();
                    lay3_gridview.setAdapter(adapter);
                }
                if (i == 2) {
                    Gson gson = new Gson();
                    zycjdata = gson.fromJson(result, ZYCJM.class);
                    zycjinfoList = zycjdata.getData();
                    GridView2Adapter adapter2 = new GridView2Adapter();
                    lay2_gridview.setAdapter(adapter2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Reached only when no result caused an early return.
        updateVersion(getVersion());
    }

    /***
     * 显示banner
     */
    private void ShowBanner() {
        // Drops the previous entries before a reload replaces them.
        if (imageIdList != null)
            imageIdList.clear();
        // With no banner entries, the pager gets no new adapter, dots or auto-scroll setup.
        if (banner.getData() != null && banner.getData().size() > 0) {
            imageIdList = banner.getData();
            // The infinite loop lets page positions run past the list size, which is why the page
            // listener uses modulo.
            viewPager.setAdapter(new ImagePagerAdapter(getActivity(), imageIdList).setInfiniteLoop(true));
            initViewPagerTips(imageIdList);
            viewPager.setInterval(5000);
            viewPager.startAutoScroll();
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        }
    }

    /**
     * 设置按钮监听,以及点击某个按钮后的事件
     */
    private void setLisener() {
        // Positions follow str and img: 0 and 2 open the login screen when no uid is stored, and
        // their own screen otherwise; 1 always opens the store page.
        lay1_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "uid"))) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), KeFuActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        Intent intent1 = new Intent(getActivity(), MenDianShowActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "uid"))) {
                            Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(login_intent);
                        } else {
                            Intent intent = new Intent(getActivity(), CarlendarActivity.class);
                            startActivity(intent);
                        }

                        break;
                }
            }

        });
        lay2_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Position indexes zycjinfoList, the same list GridView2Adapter shows, so the
                // tapped tile and the extras match.
                Intent intent = new Intent(getActivity(), WorkSortActivity.class);
                // 把点击的场景信息传递到下一个页面
                intent.putExtra("id", zycjinfoList.get(position).getId());
                // The image extra is a full address: HttpIp.Ip prefixed to the relative path from
                // the server.
                intent.putExtra("image", HttpIp.Ip + zycjinfoList.get(position).getImage());
                intent.putExtra("name", zycjinfoList.get(position).getName());
                intent.putExtra("desc", zycjinfoList.get(position).getDesc());
                startActivity(intent);
            }

        });


        lay3_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GongJuSortListViewActivity.class);
                // 把点击的分类传递到下一个页面
                intent.putExtra("id", dasortList.get(position).getId());
                intent.putExtra("name", dasortList.get(position).getName());
                startActivity(intent);
            }

        });

        lay1_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), TaoZhuangTeHuiActivity.class);
                startActivity(intent);
            }
        });
        lay2_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), TeJiaProductListActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The view is set to GONE whenever menuVisible is false.
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);

        // Each switch to visible while a view exists runs getData again, so the three requests and
        // then the version check repeat.
        if (this.getView() != null && menuVisible) {
            getData();
        }
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        linearLayout = (LinearLayout) view.findViewById(R.id.viewGroup);
        rr_home_vp_parent = (RelativeLayout) view.findViewById(R.id.rr_home_vp_parent);
        // The banner box is full width with height width / 2.4; for example, 1080 px wide gives
        // 450 px tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width / 2.4));
        rr_home_vp_parent.setLayoutParams(params);

        lay1_gridview = (GridView) view.findViewById(R.id.lay1_gridview);
        lay2_gridview = (GridView) view.findViewById(R.id.lay2_gridview);
        lay3_gridview = (GridView) view.findViewById(R.id.lay3_gridview);
        lay1_relative = (RelativeLayout) view.findViewById(R.id.lay_taozhuang1_relative);
        lay2_relative = (RelativeLayout) view.findViewById(R.id.lay_taozhuang2_relative);

        // Only the first grid gets an adapter here; the other two get theirs in ShowData once
        // their data arrives.
        GridViewAdapter adapter = new GridViewAdapter(str, img);
        lay1_gridview.setAdapter(adapter);
    }

    /**
     * ViewPager的滑动监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Pager positions grow without bound under the infinite loop; modulo maps them to a
            // dot, so with 3 banners position 7 selects dot 1.
            setImageBackground(position % imageIdList.size());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 初始化轮播图底部指示点
     */
    private void initViewPagerTips(List<BannerM.BannerInfo> bannerList) {
        // One dot per banner; the array is rebuilt and old dots are removed, so a reload does not
        // stack them.
        tips = new ImageView[bannerList.size()];
        linearLayout.removeAllViews();
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView mImageView = new ImageView(getActivity());
            tips[i] = mImageView;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A margin of 3 px on each side spaces the dots.
            layoutParams.rightMargin = 3;
            layoutParams.leftMargin = 3;
            mImageView.setBackgroundResource(R.drawable.lb_01);
            linearLayout.addView(mImageView, layoutParams);
        }
        // Marks the first dot as selected.
        setImageBackground(0);
    }

    /**
     * 切换图片的小线条
     *
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        // lb_01 marks the selected dot and lb_02 all others; a selectItems outside the range
        // leaves every dot unselected.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.lb_01);
            } else {
                tips[i].setBackgroundResource(R.drawable.lb_02);
            }
        }
    }

    /**
     * 返回当前程序版本名称
     *
     */
    public String getVersion() {
        // Reads versionName of this app's own package, falling back to "1.0" when the lookup
        // throws; the fragment must be attached, since the lookup goes through getActivity.
        PackageManager manager = getActivity().getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getActivity()
                    .getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0";
        }
        return version;
    }

    /**
     * Written by the version-check thread before it sends message 0 or 2, then read by the
     * handler, so the write happens before the send.
     */
    private NomalCodeM nomalCodeUpdate;

    /**
     * 从服务器检查是否有新版本
     *
     * @param banbenStr
     */
    private void updateVersion(final String banbenStr) {

        // Same no-network check as getData: only a toast is shown and no thread is started.
        if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
            PromptManager.showToast(getActivity(), "当前无网络连接，请检查网络设置");
        } else {
            //从服务器获取软件版本

            new Thread() {

                public void run() {
                    try {
                        Map<String, Object> params = new HashMap<>();
                        params.put("action", "c_getver");
                        params.put("type", 0);
                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);

                        // An empty body and any exception both send 1, which the handler ignores.
                        if (TextUtils.isEmpty(jsonStr)) {
                            hanlder_version.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            nomalCodeUpdate = gson.fromJson(jsonStr, NomalCodeM.class);

                            // msgcode is compared as a string here, while ShowData reads it as an
                            // int.
                            if (nomalCodeUpdate.getMsgcode().equals("1")) {
                                hanlder_version.sendEmptyMessage(0);
                            } else {
                                // Other codes pass the server's msg through msg.obj so the handler
                                // can show it as a toast.
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = nomalCodeUpdate.getMsg();
                                hanlder_version.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {

                        hanlder_version.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; only
     * messages 0 and 2 do anything.
     */
    private Handler hanlder_version = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The answer may come after the user has left the screen; there is nothing to show then.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Both versions are compared part by part as numbers. For example, a server
                    // value of "1.2" or "1.1.1" against a local "1.1" shows the dialog.
                    if (SplishActivity.compareVersions(nomalCodeUpdate.getData().getVer(),
                            getVersion()) > 0) {
                        View view2 = View.inflate(
                                getActivity(), R.layout.setting_custom_dialog, null);
                        // setContentView is called after show, since AlertDialog installs its own
                        // content when shown; the custom layout supplies text_dialog, cancle and
                        // sure.
                        final Dialog dialog = new AlertDialog.Builder(
                                getActivity()).create();
                        dialog.show();
                        dialog.getWindow().setContentView(view2);

                        TextView tishi = (TextView) view2.findViewById(R.id.text_dialog);
                        // Shows the server's update notes after a fixed prefix.
                        tishi.setText("版本更新：" + nomalCodeUpdate.getData().getContent());

                        TextView btn_Cancel = (TextView) view2
                                .findViewById(R.id.cancle);// 找到取消按钮
                        btn_Cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        TextView btn_OK = (TextView) view2.findViewById(R.id.sure);//确定按钮
                        btn_OK.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {
                                    String urlStr;
                                    if (nomalCodeUpdate.getData().getUrl().contains("https://")) {
                                        urlStr = nomalCodeUpdate.getData().getUrl();
                                    } else {
                                        urlStr = "https://" + nomalCodeUpdate.getData().getUrl();
                                    }
                                    Uri uri = Uri.parse(urlStr);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    System.out.println();
                                    // After the address is handed to a viewer, the host activity
                                    // is closed; any exception from these steps is dropped.
                                    getActivity().finish();
                                } catch (Exception e) {

                                }

                            }
                        });

                    }
                    break;
                case 2:
                    PromptManager.showToast(getActivity(), msg.obj.toString());
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Shows the fixed label and icon arrays side by side; getCount uses the label array, so draw
     * must be at least as long.
     */
    public class GridViewAdapter extends BaseAdapter {
        private String[] list;
        private int[] draw;

        public GridViewAdapter(String[] list, int[] draw) {
            super();
            this.list = list;
            this.draw = draw;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_button_shouye, null);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.shouye_item_ll);
            ll.setBackgroundResource(R.drawable.bg_item);
            ImageView button = (ImageView) view.findViewById(R.id.shouye_item_img);
            TextView tv = (TextView) view.findViewById(R.id.shouye_item_tv);
            button.setBackgroundResource(draw[position]);
            tv.setText(list[position]);
            return view;
        }
    }

    /**
     * Reads zycjinfoList on each call, so ShowData refreshes the grid by replacing that field and
     * setting a new adapter.
     */
    public class GridView2Adapter extends BaseAdapter {


        @Override
        public int getCount() {
            return zycjinfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return zycjinfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_grid2_shouye, null);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.shouye_item_ll);
            ll.setBackgroundResource(R.drawable.conner);
            ImageView button = (ImageView) view.findViewById(R.id.shouye_item_img);
            TextView tv = (TextView) view.findViewById(R.id.shouye_item_tv);

            // Each tile is half the screen width minus 128 px, and its height keeps a 1.44:1
            // ratio. For example, a width of 1080 px gives 476 px, and 476 / 1.44 gives a height
            // of 330 px.
            int width2 = (width-128)/2;
            int height2 = (int) (width2/1.44);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height2);
            button.setLayoutParams(params2);

            // The image loads through the shared ImageLoader from HttpIp.Ip plus the relative
            // path.
            ImageLoader.getInstance().displayImage(HttpIp.Ip
                    + zycjinfoList.get(position).getImage(), button);
            tv.setText(zycjinfoList.get(position).getName());
            return view;
        }
    }

    /**
     * Same pattern over dasortList, using the button item layout with a remote icon in place of a
     * local drawable.
     */
    public class GridView3Adapter extends BaseAdapter {


        @Override
        public int getCount() {
            return dasortList.size();
        }

        @Override
        public Object getItem(int position) {
            return dasortList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_button_shouye, null);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.shouye_item_ll);
            ll.setBackgroundResource(R.drawable.bg_item);
            ImageView button = (ImageView) view.findViewById(R.id.shouye_item_img);
            TextView tv = (TextView) view.findViewById(R.id.shouye_item_tv);
            DaSortM.DaSortInfo tj = dasortList.get(position);
            tv.setText(tj.getName());
            ImageLoader.getInstance().displayImage(HttpIp.Ip
                    + dasortList.get(position).getImage(), button);
            return view;
        }
    }

}
