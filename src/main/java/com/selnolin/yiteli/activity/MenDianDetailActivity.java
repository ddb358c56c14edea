/*
 * Shows one store's details, its photos and its map position. onCreate sizes the image views from
 * the screen width, starts GetData, sets up the Baidu map and then registers the click handlers.
 * GetData posts the store id on a background thread and parses the JSON reply with Gson into
 * mendiandata. It then signals handler_mendian: what 0 means success, 1 means an empty reply or an
 * exception, and 2 carries the server's message. On what 0 the handler runs ShowProduct on the
 * main thread, which fills info and ImageList, loads the images and adds a marker at the store's
 * coordinates. The click handlers do nothing until info is set, and showImgDialog refills the
 * static list that SamplePagerAdapter pages through.
 */
package com.selnolin.yiteli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.MenDianDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class MenDianDetailActivity extends BaseActivity {
    /**
     * Static so the static SamplePagerAdapter can read it; showImgDialog clears and refills it
     * each time a photo is opened.
     */
    private static List<String> list = new ArrayList<String>();
    BitmapDescriptor mCurrentMarker;
    private MapView map_mdshow;
    private TextView tv_jyfw, tv_address, tv_lxr, tv_phone;
    private ImageView img1_mdshow, img2_mdshow, img3_mdshow;
    private Button map_lookMap;
    private LinearLayout mendian_phone;
    /**
     * Screen size in pixels, captured once in onCreate and used only to size the image views.
     */
    private int width, height;
    private MenDianDetailM mendiandata;
    /**
     * Null until ShowProduct runs; the phone and map-button handlers check it before use.
     */
    private MenDianDetailM.MenDianDetailInfo info;
    private ProgressDialog pd_mendian;
    private String id;
    /**
     * Image paths relative to HttpIp.Ip; null until a successful load.
     */
    private List<String> ImageList;
    LatLng ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mendian_detail);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Store id passed by the caller; it is the only store-specific request parameter.
        id = getIntent().getStringExtra("id");
        tv_jyfw = (TextView) findViewById(R.id.mdshow_jyfw);
        tv_address = (TextView) findViewById(R.id.md_address);
        tv_lxr = (TextView) findViewById(R.id.md_lxr);
        tv_phone = (TextView) findViewById(R.id.md_phone);
        img1_mdshow = (ImageView) findViewById(R.id.img1_mdshow);
        // Header image spans the full width at half that height, e.g. a 1080-pixel screen gives
        // 1080 by 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width / 2);
        img1_mdshow.setLayoutParams(params);

        // Two thumbnails share the width minus 30 pixels at a 3:2 ratio, e.g. 1080 gives w = 525
        // and h = 350.
        int w = (width - 30) / 2;
        int h = (int) (w / (3.0 / 2));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w, h);
        img2_mdshow = (ImageView) findViewById(R.id.img2_mdshow);
        img3_mdshow = (ImageView) findViewById(R.id.img3_mdshow);

        img2_mdshow.setLayoutParams(params2);
        img3_mdshow.setLayoutParams(params2);
        mMapView = (MapView) findViewById(R.id.mendian_bmapView);
        map_lookMap = (Button) findViewById(R.id.map_lookMap);
        mendian_phone = (LinearLayout) findViewById(R.id.mendian_phone);

        // The request starts before mBaiduMap is assigned. The handler delivers on the main thread
        // only after onCreate returns, so the map exists when ShowProduct adds the marker.
        GetData();
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        // 设置地图缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Must run after mBaiduMap is assigned, because it registers the marker click listener on
        // it.
        setLiserner();
    }

    private void setLiserner() {
        mendian_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the detail has loaded there is no number to call.
                if (info == null) {
                    return;
                }
                View view2 = View.inflate(MenDianDetailActivity.this, R.layout.setting_custom_dialog, null);
                final Dialog dialog = new AlertDialog.Builder(MenDianDetailActivity.this).create();
                dialog.show();
                // The custom layout replaces the dialog's content after show(), and the text and
                // buttons are then looked up inside view2.
                dialog.getWindow().setContentView(view2);
                TextView tishi = (TextView) view2.findViewById(R.id.text_dialog);
                tishi.setText("拨打联系人电话:" + info.getPhone());
                TextView btn_Cancel = (TextView) view2.findViewById(R.id.cancle);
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
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which requires the CALL_PHONE permission.
                        Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info.getPhone()));
                        MenDianDetailActivity.this.startActivity(intent_call);
                    }
                });
            }
        });

        map_lookMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info == null) {
                    return;
                }
                // Hands the store's coordinates and address to LocationDemo exactly as the server
                // returned them.
                Intent intent = new Intent(MenDianDetailActivity.this, LocationDemo.class);
                intent.putExtra("lon", info.getLongitude());
                intent.putExtra("lat", info.getLatitude());
                intent.putExtra("address", info.getAddress());
                startActivity(intent);

            }
        });

        img2_mdshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument is the pager page to open first: 0 for the first photo, 1 for the
                // second.
                showImgDialog(0);
            }
        });

        img3_mdshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImgDialog(1);
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The button is never added to a layout. It is rendered to a bitmap for the info
                // window, and the -47 y offset lifts the window above the marker icon. The null
                // listener makes the window ignore taps.
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.ltr);
                InfoWindow.OnInfoWindowClickListener listener = null;
                button.setText(info.getAddress());
                button.setGravity(Gravity.CENTER);
                button.setTextColor(getResources().getColor(R.color.tv_gray));
                LatLng ll = marker.getPosition();
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });

    }

    private void GetData() {
        // A result of 0 means no connection, so no request is sent and no progress dialog is
        // created.
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
        } else {
            // Dismissed by handler_mendian on any reply, or in onDestroy.
            pd_mendian = new ProgressDialog(this);
            pd_mendian.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("id", id);
                        params.put("action", "o_getpsdetails");

                        // Blocking network call, which is why it runs on this worker thread.
                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_mendian.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            mendiandata = gson.fromJson(jsonStr, MenDianDetailM.class);
                            // Only msgcode "1" counts as success; otherwise the server's msg text
                            // travels to the handler as what 2.
                            if (mendiandata.getMsgcode().equals("1")) {
                                handler_mendian.sendEmptyMessage(0);
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = mendiandata.getMsg();
                                handler_mendian.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure lands here, including a network error, malformed JSON or a
                        // missing msgcode, and is reported as what 1.
                        handler_mendian.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    Handler handler_mendian = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after onDestroy (which clears mMapView) is dropped.
            if (mMapView == null) {
                return;
            }
            // pd_mendian is non-null here, since messages are only sent from the thread started
            // after it is created.
            if (pd_mendian.isShowing()) {
                pd_mendian.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // Only success updates the screen; cases 1 and 2 just close the progress
                    // dialog.
                    ShowProduct();
                    break;
                case 1:
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }
    };

    private void ShowProduct() {
        // Setting info here is what enables the phone and map-button handlers.
        info = mendiandata.getData();
        ImageList = info.getImglist();
        tv_jyfw.setText("    " + info.getScope());
        tv_address.setText(info.getAddress());
        tv_lxr.setText(info.getMan());
        tv_phone.setText(info.getPhone());
        changTitle(info.getName());

        // No images hides both thumbnails, one image hides the second, and two or more fill both;
        // any images past the second are not shown.
        if (ImageList == null || ImageList.size() == 0) {
            img2_mdshow.setVisibility(View.GONE);
            img3_mdshow.setVisibility(View.GONE);
        } else {
            if (ImageList.size() == 1) {
                ImageLoader.getInstance().displayImage(HttpIp.Ip + ImageList.get(0), img2_mdshow);
                img3_mdshow.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(HttpIp.Ip + ImageList.get(0), img2_mdshow);
                ImageLoader.getInstance().displayImage(HttpIp.Ip + ImageList.get(1), img3_mdshow);
            }
        }

        // The header image URL comes from the launching intent's "image" extra, not from the
        // response.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), img1_mdshow);

        // 添加覆盖物A
        LatLng llA = new LatLng(Double.valueOf(info.getLatitude()), Double.valueOf(info.getLongitude()));
        // Parsing the latitude and longitude strings throws NumberFormatException on the main
        // thread if either is not numeric.
        OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
                .zIndex(9).draggable(true);
        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
        // Centres the map on the store, at the zoom of 16 set in onCreate.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
        mBaiduMap.animateMapStatus(u);

    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Nulling mMapView is the signal that handler_mendian and MyLocationListenner check so
        // they drop late callbacks.
        mMapView.onDestroy();
        mMapView = null;
        // Null when there was no network at start, because GetData then never creates it.
        if (pd_mendian != null) {
            pd_mendian.dismiss();
        }
        super.onDestroy();
    }

    private void showImgDialog(int tag) {
        // Before a load there are no images to show. An empty list cannot reach here, because both
        // thumbnails are hidden in that case.
        if (ImageList == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_msg, null);
        HackyViewPager mViewPager = (HackyViewPager) view.findViewById(R.id.img_bg);
        list.clear();//先清空在添加，解决重复添加
        list.add(HttpIp.Ip + ImageList.get(0));
        if (ImageList.size() > 1) {
            list.add(HttpIp.Ip + ImageList.get(1));
        }
        // The adapter pages through the static list just rebuilt, and setCurrentItem opens on the
        // tapped photo.
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setCurrentItem(tag);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 定位SDK监听函数
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    // 定位相关
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Set to NORMAL in onCreate.
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 如果bdlocation为空或mMapView为空
            if (location == null || mMapView == null) {
                return;
            }
            // Accuracy uses the fix radius, while direction is a fixed 100 degrees rather than a
            // measured heading.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }

        public void onReceivePoi(BDLocation poiLocation) {
            return;
        }
    }

    /**
     * A static nested class has no activity reference, so it reads the static list instead of
     * ImageList.
     */
    static class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One or two pages, matching the number of photos showImgDialog copied.
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            ImageLoader.getInstance().displayImage(list.get(position), photoView);
            // Each page is a zoomable PhotoView filling the pager, and it is returned as the
            // page's key object.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Assigned in onCreate and set to null in onDestroy.
     */
    MapView mMapView;
    BaiduMap mBaiduMap;

    /**
     * 初始化Marker mark
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_ditu3);
    /**
     * 覆盖物
     */
    private Marker mMarkerA;

    /**
     * 弹出弹窗内容
     */
    private InfoWindow mInfoWindow;
}
