/*
 * Loads one detail record by the id passed in the launching Intent and shows its images in an
 * auto-scrolling banner with indicator dots and its HTML content in a WebView. Each network
 * request runs on a new worker thread, stores the parsed result in a field, and posts a status
 * code to a Handler. The Handler runs on the main thread, dismisses the progress dialog and
 * updates the views. Two layouts act as touch buttons: one posts a collect request, and the other
 * opens ProductDetailActivity with the record's gid. The loaded record is shared between the
 * worker thread, the Handler and the touch handler.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.BaikeDetailM;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.AsyncImageLoader;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.ImagePager2Adapter;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.AutoScrollViewPager;
import com.talnovex.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductBaiKeDetailActivity extends BaseActivity implements View.OnTouchListener{
	private ImageView[] tips;
	private AutoScrollViewPager vp_lunbo;
	private LinearLayout linearLayout;
	private LinearLayout lay_goGoods;
	private LinearLayout lay_shoucang;


	private CommontM resultData;
	private PullToRefreshScrollView scrollview;
	private RelativeLayout rr_home_vp_parent;
	private int width;
	private int height;
	private AsyncImageLoader asyncImageLoader;
	private PreferencesUtils sp;
	private String id = "";
	private ProgressDialog pd_baike;
	private BaikeDetailM baikedara;
	private WebView web_content;
	private MyListView lv_pingjia;
	private List<String> imageList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		changTitle("百科详情");
		// getStringExtra gives null when the extra is absent. The id is sent both as the detail
		// request's id and as the collect request's typeid.
		id = getIntent().getStringExtra("id");
		scrollview = (PullToRefreshScrollView) findViewById(R.id.scrolliew);

		final TextView tv_nulltxt = (TextView) findViewById(R.id.tv_nulltxt);
        web_content = (WebView)findViewById(R.id.web_content);
		asyncImageLoader = AsyncImageLoader.getInstance(this);
		vp_lunbo = (AutoScrollViewPager) findViewById(R.id.view_pager);
		linearLayout = (LinearLayout) findViewById(R.id.viewGroup);
		lay_goGoods = (LinearLayout) findViewById(R.id.lay_goGoods);
		lay_shoucang = (LinearLayout) findViewById(R.id.lay_shoucang);
		//得到屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		rr_home_vp_parent = (RelativeLayout)findViewById(R.id.rr_home_vp_parent);
		// The banner is sized to screen width by half that width, so a 1080px-wide screen gives a
		// 1080x540 banner.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width/2);
		rr_home_vp_parent.setLayoutParams(params);
		lay_goGoods.setOnTouchListener(this);
		lay_shoucang.setOnTouchListener(this);
		getBaikeDetailData();
	}


	/**
	 * Appends one dot per image to linearLayout, each with 3px side margins, then marks index 0 as
	 * selected.
	 */
	private void initViewPagerTips(List<String> bannerList) {
		tips = new ImageView[bannerList.size()];
		for (int i = 0; i < bannerList.size(); i++) {
			ImageView mImageView = new ImageView(this);
			tips[i] = mImageView;

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			mImageView.setBackgroundResource(R.drawable.lb_01);
			linearLayout.addView(mImageView, layoutParams);
		}
		setImageBackground(0);
	}


	// 设置选中状态
	private void setImageBackground(int selectItems) {
		// The dot at selectItems gets lb_01 and every other dot gets lb_02. An index outside the
		// array leaves all dots as lb_02.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.lb_01);
			} else {
				tips[i].setBackgroundResource(R.drawable.lb_02);
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread. Workers send 0 for
	 * success, 1 for an empty reply or exception, and 2 for a msgcode other than "1" with the
	 * message in obj. The dialog is dismissed for every code, but only 0 changes the UI.
	 */
	Handler handler_baike = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (pd_baike.isShowing()) {
				pd_baike.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowBaikeData();
				break;
			default:
				break;
			}
		}
	};
	private void getBaikeDetailData() {
		// A result of 0 means no connection; the user gets a toast and no request is made.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		}else{
			pd_baike = new ProgressDialog(this);
			// The dialog is shown before the thread starts, so it exists when the Handler
			// dismisses it.
			pd_baike.show();
			new Thread(){
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_gettedetials");
						params.put("id", id);
						// Blocking POST on the worker thread with action and id parameters.
						String get = NetUtils.sendByClientPost(HttpIp.Ip_Base,params);
						if (TextUtils.isEmpty(get)) {
							handler_baike.sendEmptyMessage(1);
						}else{
							Gson gson = new Gson();
							// baikedara is assigned before code 0 is sent, so ShowBaikeData reads
							// the parsed record after the message arrives.
							baikedara = gson.fromJson(get, BaikeDetailM.class);
							if (baikedara.getMsgcode().equals("1")) {
								handler_baike.sendEmptyMessage(0);
							}else{
								Message msg = new Message();
								msg.what = 2;
								msg.obj = baikedara.getMsg();
								handler_baike.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// Any failure, including a Gson parse error or a null msgcode, is reported
						// as code 1.
						handler_baike.sendEmptyMessage(1);
					}
				};
			}.start();
		}

	}


	private void ShowBaikeData(){

		imageList = baikedara.getData().getImages();
		// With the infinite-loop adapter, page positions can exceed the image count, so the page
		// listener takes the position modulo the list size.
		vp_lunbo.setAdapter(new ImagePager2Adapter(ProductBaiKeDetailActivity.this, imageList).setInfiniteLoop(true));
		initViewPagerTips(imageList);
		// Advances the banner every 5000 ms.
		vp_lunbo.setInterval(5000);
		vp_lunbo.startAutoScroll();
		// 设置一个监听器，当ViewPager中的页面改变时调用
		vp_lunbo.setOnPageChangeListener(new MyOnPageChangeListener());
        // HttpIp.Ip is the base URL, so relative links and images in the HTML content resolve
        // against it.
        web_content.loadDataWithBaseURL(HttpIp.Ip, baikedara.getData().getContent(), "text/html", "utf-8", "");
	}




	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// An alpha of 100 out of 255 dims the pressed layout as visual feedback.
			v.getBackground().setAlpha(100);// 0~255透明度值
			break;
		case MotionEvent.ACTION_CANCEL:
			v.getBackground().setAlpha(255);// 0~255透明度值
			break;
		case MotionEvent.ACTION_UP://恢复按钮背景色
			v.getBackground().setAlpha(255);// 0~255透明度值
			// The action runs only on ACTION_UP, so a cancelled gesture just restores full
			// opacity.
			switch (v.getId()) {
			case R.id.lay_shoucang:
				getShouChangData();
				break;
			case R.id.lay_goGoods:
				// This reads the loaded detail data, so a tap before the load has succeeded does
				// nothing.
				if (baikedara == null || baikedara.getData() == null) {
					break;
				}
				String id = baikedara.getData().getGid();
				Intent i = new Intent(ProductBaiKeDetailActivity.this, ProductDetailActivity.class);
				i.putExtra("id", id);
				startActivity(i);
				break;

			default:
				break;
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, which keeps later events such as ACTION_UP coming
		// to this view.
		return true;
	}
	/**
	 * 收藏接口
	 */
	private ProgressDialog pd_shouchang;
	/**
	 * Uses the same status codes as the detail request. It also ends any pull-to-refresh state on
	 * the scroll view.
	 */
	private Handler handler_shouchang = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_shouchang.isShowing()) {
				pd_shouchang.dismiss();
			}
			scrollview.onRefreshComplete();
			switch (msg.what) {
			case 0:
				PromptManager.showToast(ProductBaiKeDetailActivity.this, "收藏成功");
				break;
			case 2:
				PromptManager.showToast(ProductBaiKeDetailActivity.this, msg.obj.toString());
				break;
			}
		}
	};
	private void getShouChangData() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		}else{
			pd_shouchang = new ProgressDialog(this);
			pd_shouchang.setMessage("获取数据中...");
			pd_shouchang.show();
			new Thread(){
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_addcollect");
						// Type 2 together with the detail id names the item to collect. uid is
						// read from stored preferences.
						params.put("type", 2);
						params.put("typeid", id);
						params.put("uid", PreferencesUtils.getString(ProductBaiKeDetailActivity.this, "uid"));
						String get = NetUtils.sendByClientPost(HttpIp.Ip_Base,params);
						if (TextUtils.isEmpty(get)) {
							handler_shouchang.sendEmptyMessage(1);
						}else{
							Gson gson = new Gson();
							resultData = gson.fromJson(get, CommontM.class);
							if (resultData.getMsgcode().equals("1")) {
								handler_shouchang.sendEmptyMessage(0);
							}else{
								Message msg = new Message();
								msg.what = 2;
								msg.obj = resultData.getMsg();
								handler_shouchang.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_shouchang.sendEmptyMessage(1);
					}
				};
			}.start();
		}

	}



	// ViewPager的监听器
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// 设置ImageView的背景
			setImageBackground(position% imageList.size());

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}
}
