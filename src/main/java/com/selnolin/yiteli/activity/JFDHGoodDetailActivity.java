/*
 * Shows one points-exchange product in detail and lets the user start exchanging it. onCreate
 * reads the product id from the intent, sizes the banner and calls getJiFenDetail, which posts the
 * request on a worker thread, parses the reply with Gson into helpData and signals handler_save.
 * On the main thread the handler closes the progress dialog and, on success, runs ShowJiFenDetail.
 * That method fills the text views, starts the looping image banner with its dot indicators and
 * loads the HTML description into the WebView. The exchange button does nothing until
 * ShowJiFenDetail has set info; after that it passes helpData's data on to
 * JiFenDuiHuanPopActivity.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.JiFenDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.ImagePager2Adapter;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 积分商城 的 积分兑换商品详情 详情
 */
public class JFDHGoodDetailActivity extends BaseActivity {
	private WebView webview;
	/**
	 * Stays null until ShowJiFenDetail runs, and the exchange button checks that before opening
	 * the next screen.
	 */
	JiFenDetailM.JiFenDetailInfo info;
	/**
	 * Written on the worker thread before the message is sent, then read on the main thread by
	 * ShowJiFenDetail and the exchange button.
	 */
	private JiFenDetailM helpData;
	List<String> imageList;
	private ProgressDialog pd_upload;
	private TextView tv_name,tv_price,tv_jifen,tv_youfei,tv_duihuan;
	private String id = "";
	String myInte = "0";
	private PreferencesUtils sp;
	private AutoScrollViewPager vp_lunbo;
	private RelativeLayout rr_home_vp_parent; // 轮播图所在的父布局
	/**
	 * One dot view per banner image, built by initViewPagerTips and recoloured by
	 * setImageBackground.
	 */
	private ImageView[] tips;
	private LinearLayout linearLayout;
	private int width;
	private int height;
	private int index1 = 1;
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread. what 0
	 * is success, 1 is an empty reply or any exception (the dialog is only closed), and 2 carries
	 * the server's message in obj.
	 */
	private Handler handler_save = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pd_upload is created before the worker thread starts, so it exists whenever a
			// message arrives.
			if (pd_upload.isShowing()) {
				pd_upload.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowJiFenDetail();
				break;
			case 1:
				break;
			case 2:
				PromptManager.showToast(JFDHGoodDetailActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jfshgood_detail);
		changTitle("积分兑换商品详情");
		vp_lunbo = (AutoScrollViewPager) findViewById(R.id.view_pager);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）

		rr_home_vp_parent = (RelativeLayout) findViewById(R.id.rr_home_vp_parent);
		// The banner is as wide as the screen and width/1.1 tall; for example, a 1080 px width
		// gives 1080/1.1 = 981.8, truncated to 981 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width / 1.1));
		rr_home_vp_parent.setLayoutParams(params);
		linearLayout = (LinearLayout) findViewById(R.id.viewGroup);
		
		tv_name=(TextView) findViewById(R.id.jfsc_detail_name);
		tv_price=(TextView) findViewById(R.id.jfsc_detail_jiage);
		tv_jifen=(TextView) findViewById(R.id.jfsc_detail_jifen);
		tv_youfei=(TextView) findViewById(R.id.jfsc_detail_youfei);
		tv_duihuan=(TextView) findViewById(R.id.jfsc_detail_duihuan);
		webview=(WebView) findViewById(R.id.jifen_web_content);
		
		id =getIntent().getStringExtra("id");
		myInte = PreferencesUtils.getString(this, "inte");
		// Pressing dims the button's background. Releasing restores it and, once the detail has
		// loaded, opens the exchange screen with it. ACTION_UP has no break, so it falls through to
		// ACTION_CANCEL, which sets the alpha to 255 again. Returning true consumes every event,
		// so no click listener on this view would fire.
		tv_duihuan.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ent) {
				switch (ent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getBackground().setAlpha(100);
					break;
				case MotionEvent.ACTION_UP:
					v.getBackground().setAlpha(255);
					if (info == null) {
						break;
					}
					Intent intent = new Intent(JFDHGoodDetailActivity.this,JiFenDuiHuanPopActivity.class);
					intent.putExtra("jifenProduct",helpData.getData());
					startActivity(intent);
				case MotionEvent.ACTION_CANCEL:
					v.getBackground().setAlpha(255);
					break;
				default:
					break;
				}
				
				return true;
			}
				
				
			
		});
		getJiFenDetail();
	}

	/**
	 * Adds one dot per image URL to linearLayout, each with 3 px margins on both sides, then marks
	 * the first dot as selected.
	 */
	private void initViewPagerTips(List<String> imageList) {
		tips = new ImageView[imageList.size()];
		for (int i = 0; i < imageList.size(); i++) {
			ImageView mImageView = new ImageView(this);
			tips[i] = mImageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			mImageView.setBackgroundResource(R.drawable.lb_01);
			linearLayout.addView(mImageView, layoutParams);
		}
		setImageBackground(0);

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Reduces the page position modulo the image count, so positions from the looping adapter
		 * map back to a dot; for example, with 4 images, position 9 selects dot 1.
		 */
		public void onPageSelected(int position) {
			setImageBackground(position % imageList.size());
		}
	}

	/**
	 * The selected dot gets lb_01 and every other dot gets lb_02.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.lb_01);
			} else {
				tips[i].setBackgroundResource(R.drawable.lb_02);
			}
		}
	}
	private void getJiFenDetail() {
		// A result of 0 means no connection: only a toast is shown, with no dialog and no request.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_upload = new ProgressDialog(this);
			pd_upload.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("id", id);
						params.put("action", "c_getintegoodsdetails");
						// Blocking POST sent from the worker thread, carrying the product id and
						// the detail action.
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
						System.out.println();
						if (TextUtils.isEmpty(jsonStr)) {
							handler_save.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							helpData = gson.fromJson(jsonStr, JiFenDetailM.class);

							// Only msgcode "1" counts as success; any other code shows the
							// server's msg as a toast.
							if (helpData.getMsgcode().equals("1")) {
								handler_save.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = helpData.getMsg();
								handler_save.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// Network, parse and null-field errors all end here and just close the
						// dialog.
						handler_save.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}
	private void ShowJiFenDetail() {
		// Setting info here is what enables the exchange button.
		info = helpData.getData();
		tv_name.setText(info.getName());
		tv_price.setText("￥"+info.getOprice());    
		tv_jifen.setText(info.getInte());
		// The shipping string is parsed as a double, so "0" and "0.00" both show free shipping;
		// any other value, such as "8.00", is shown as "邮费：8.00".
		tv_youfei.setText(Double.valueOf(info.getShip())==0.00?"邮费：包邮":"邮费："+info.getShip());
		imageList = new ArrayList<String>();
		imageList = info.getImages();
		// The banner is set up, started and wired to the dots only when there is at least one
		// image.
		if (imageList.size() > 0) {
			vp_lunbo.setAdapter(new ImagePager2Adapter(this, imageList).setInfiniteLoop(true));
			initViewPagerTips(imageList);
			vp_lunbo.setInterval(5000);
			vp_lunbo.startAutoScroll();
			vp_lunbo.setOnPageChangeListener(new MyOnPageChangeListener());
		}
		/***  加载详情布局**/
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 使用这个方法，不使用默认浏览器来访问url；而是使用webview来访问；系统会调用shouldOverrideUrlLoading()方法来处理该url
		webview.setWebViewClient(new WebViewClient());
		webview.setBackgroundColor(getResources().getColor(R.color.Bg_Grag));
		// Wraps the HTML description from the server in a page whose CSS narrows the text column
		// and limits images to the screen width.
		String str_canshu = "<!doctype html><html>" + "\n" + "<meta charset=\"utf-8\">"
				+ "<style type=\"text/css\">" + "body{padding:0; margin:0;}" + "\n"
				+ ".view_h1{ width:90%%;display:block; overflow:hidden; margin:0 auto; font-size:1.3em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}"
				+ "\n"
				+ ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}"
				+ "\n"
				+ ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}"
				+ "\n"
				+ ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}"
				+ "\n"
				+ " .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}"
				+ "\n" + "</style>" + "\n" + "<body style=\"padding:0; margin:0; \">" 
				+ "<div class=\"con\">" + info.getDesc() + "</div>" + "</body><ml>";
		// Using HttpIp.Ip as the base URL lets relative image paths inside the description resolve
		// against the server.
		webview.loadDataWithBaseURL(HttpIp.Ip, str_canshu, "text/html", "utf-8", "");
	}
}
