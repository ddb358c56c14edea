/*
 * Shows one product's page: a picture carousel, the name and price, an HTML description, a
 * parameter table and paged buyer comments, with a quantity box and actions to favourite, pick a
 * spec, add to cart, buy now, open the cart or chat with support. onCreate loads the product
 * details and then the spec list on one background executor. ShowData then fills the header on the
 * UI thread, caches the product locally and asks for the cart count. Every other server call runs
 * on its own Thread and posts a what code to its own Handler, which does the UI work on the main
 * thread. The confirmed spec (guigeID, guigeName, guigePrice) is shared state, set automatically
 * when exactly one spec exists or from the spec dialog. Add-to-cart and buy-now stop while guigeID
 * is empty, and account actions send the user to the login screen while uid is empty.
 */
package com.selnolin.yiteli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.ProductDbHelper;
import com.selnolin.yiteli.domin.CanShuM;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.domin.CarNumM;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.GuiGeM;
import com.selnolin.yiteli.domin.KeFuM;
import com.selnolin.yiteli.domin.PingJiaM;
import com.selnolin.yiteli.domin.ProductDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.AsyncImageLoader;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.ImagePager2Adapter;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.AutoScrollViewPager;
import com.talnovex.view.CircularImage;
import com.talnovex.view.MyListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductDetailActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	/**
	 * Product ID from the launching Intent's "id" extra. The first two requests send it; later
	 * requests send the gid read back from the loaded details.
	 */
	private String id = "";
	/**
	 * Flash-sale mode flag from the "tejia" extra. Only the exact value "tejia" turns it on; null
	 * or any other value gives normal mode.
	 */
	String tejia = "";
	private TextView tv_name, tv_price, tv_price1, tv_price3, tv_kuaidi,
			tv_kuaidi_fei, tv_guige;

	private WebView lay_xingqing;
	private LinearLayout lay_xiangqing, lay_canshu, lay_pingjia, lay_shoucang,
			lay_buy, lay_kefu, lay_addcar, lay_car, lay_guige;

	private AsyncImageLoader asyncImageLoader;
	private AutoScrollViewPager vp_lunbo;
	private LinearLayout linearLayout;

	private Button btn_jian, btn_jia;
	private EditText et_num;
	private TextView num_car;

	private RadioButton rb_xiangqing, rb_canshu, rb_pingjia;

	/**
	 * Parsed product details, null until ShowData runs. The parameter, comment and favourite
	 * requests read the gid from it.
	 */
	private ProductDetailM productDetailData;

	private RelativeLayout rr_home_vp_parent;

	private MyListView lv_canshu, lv_pingjia;

	private ImageView[] tips;

	private int width;

	private int height;

	private CanShuM canshuData;

	private PingJiaM newsData;

	/**
	 * Logged-in user ID, reread from preferences on every onResume so that a login finished on
	 * LoginActivity counts as soon as the user comes back. An empty value makes onTouch route
	 * account actions to the login screen.
	 */
	private String uid = "";

	private PreferencesUtils preferences;

	/**
	 * Parallel to guigeList, with one 0/1 flag per spec; 1 at pos marks the highlighted button in
	 * the spec dialog. ShowGuiGe rebuilds it each time the dialog opens.
	 */
	private ArrayList<Integer> ItemClick;
	/**
	 * Confirmed spec: empty means none is chosen yet, which blocks add-to-cart and buy-now. Both
	 * places that set it also set guigeName and guigePrice from the same spec.
	 */
	private String guigeID = "";
	private String guigeName;
	private String guigePrice;

	private int page = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_product_baike_detail);

		changTitle("商品详情");

		id = this.getIntent().getStringExtra("id");
		tejia = this.getIntent().getStringExtra("tejia");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）

		user_name = PreferencesUtils.getString(ProductDetailActivity.this,
				"name");
		user_uid = PreferencesUtils.getString(ProductDetailActivity.this, "uid");
		user_logo = PreferencesUtils.getString(ProductDetailActivity.this,
				"logo");

		rr_home_vp_parent = (RelativeLayout) findViewById(R.id.rr_home_vp_parent);

		// Sizes the carousel container to the full screen width by width / 1.1, truncated to int.
		// On a 1080-pixel-wide screen that is 1080 x 981.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width / 1.1));
		rr_home_vp_parent.setLayoutParams(params);

		// initView must run before GetData, because it creates the executor that GetData submits
		// to and finds the views ShowData later fills. productDB is assigned before GetData, so it
		// exists by the time ShowProduct reaches the cache.
		initView();
		productDB = new ProductDbHelper(this);

		GetData();

		// 设置监听
		setLiserner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also reconnects the chat client with the stored token each time a logged-in user
		// returns. The connect callbacks ignore every outcome.
		uid = PreferencesUtils.getString(ProductDetailActivity.this, "uid");
		if (!TextUtils.isEmpty(uid)) {
			String UserToken = PreferencesUtils.getString(ProductDetailActivity.this, "Token"); 
			httpGetTokenSuccess(UserToken);
		}
	}

	// 初始化控件
	private void initView() {
		// Created here before GetData needs it; its single thread keeps the request order that
		// GetData relies on.
		executor = Executors.newSingleThreadExecutor();

		scrollview = (PullToRefreshScrollView) findViewById(R.id.scrolliew);
		// BOTH is only a starting value: setLiserner switches pulling off, and only the comments
		// tab turns pull-up back on.
		scrollview.setMode(PullToRefreshBase.Mode.BOTH);

		lv_pingjia = (MyListView) findViewById(R.id.lv_pingjia);
		TextView emptyView = (TextView) findViewById(R.id.tv_nulltxt);
		// The empty view appears whenever the comment list has no rows, including before the
		// comments tab is first loaded.
		lv_pingjia.setEmptyView(emptyView);

		lv_canshu = (MyListView) findViewById(R.id.lv_canshu);

		tv_name = (TextView) findViewById(R.id.tv_name);

		tv_price = (TextView) findViewById(R.id.tv_price2);
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_price3 = (TextView) findViewById(R.id.tv_price3);

		tv_kuaidi = (TextView) findViewById(R.id.tv_kuaidi);
		tv_kuaidi_fei = (TextView) findViewById(R.id.tv_kuaidi_fei);

		btn_jian = (Button) findViewById(R.id.btn_jian);
		btn_jia = (Button) findViewById(R.id.btn_jia);

		et_num = (EditText) findViewById(R.id.et_num);
		num_car = (TextView) findViewById(R.id.car_num_detail);
		// Quantity starts at 1, and the minus button keeps it from going below 1.
		et_num.setText("1");

		lay_xingqing = (WebView) findViewById(R.id.web_content);
		// A plain WebViewClient makes links in the description load inside this WebView rather
		// than in an external browser.
		lay_xingqing.getSettings().setJavaScriptEnabled(true);
		lay_xingqing.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		lay_xingqing.setWebViewClient(new WebViewClient());
		lay_xingqing.setBackgroundColor(this.getResources().getColor(
				R.color.Bg_Grag));

		rb_xiangqing = (RadioButton) findViewById(R.id.rb_xiangqing);
		rb_canshu = (RadioButton) findViewById(R.id.rb_canshu);
		rb_pingjia = (RadioButton) findViewById(R.id.rb_pingjia);

		lay_xiangqing = (LinearLayout) findViewById(R.id.lay_xingqing);
		lay_canshu = (LinearLayout) findViewById(R.id.lay_canshu);
		lay_pingjia = (LinearLayout) findViewById(R.id.lay_pingjia);

		lay_buy = (LinearLayout) findViewById(R.id.lay_buy);
		lay_kefu = (LinearLayout) findViewById(R.id.lay_kefu);
		lay_car = (LinearLayout) findViewById(R.id.lay_car);

		asyncImageLoader = AsyncImageLoader.getInstance(this);
		vp_lunbo = (AutoScrollViewPager) findViewById(R.id.view_pager);
		linearLayout = (LinearLayout) findViewById(R.id.viewGroup);

		lay_shoucang = (LinearLayout) findViewById(R.id.lay_shoucang);

		lay_addcar = (LinearLayout) findViewById(R.id.lay_addcar);

		lay_guige = (LinearLayout) findViewById(R.id.lay_guige);
		tv_guige = (TextView) findViewById(R.id.tv_guige);
		// The price labels depend on the mode fixed at launch. ShowProduct fills the matching
		// texts once the details arrive.
		if (!TextUtils.isEmpty(tejia) && tejia.equals("tejia")) {
			tv_price1.setText("抢购价：");
			tv_price1.setVisibility(View.VISIBLE);
			tv_price3.setVisibility(View.VISIBLE);
		} else {
			tv_price1.setVisibility(View.GONE);
			tv_price3.setVisibility(View.GONE);
		}

	}
	/**
	 * 聊天相关
	 * 
	 * @param UserToken
	 */
	private void httpGetTokenSuccess(String UserToken) {
		RongIM.connect(UserToken, new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String s) {
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}

			@Override
			public void onTokenIncorrect() {
			}

		});
	}

	// 设置监听
	private void setLiserner() {
		rb_xiangqing.setOnCheckedChangeListener(this);
		rb_canshu.setOnCheckedChangeListener(this);
		rb_pingjia.setOnCheckedChangeListener(this);
		lay_shoucang.setOnTouchListener(this);
		lay_addcar.setOnTouchListener(this);
		lay_guige.setOnTouchListener(this);
		lay_buy.setOnTouchListener(this);
		lay_kefu.setOnTouchListener(this);
		lay_car.setOnTouchListener(this);

		scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
		scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					// Computed once, when this listener is created, so every refresh shows the
					// time the screen was set up rather than the time of the pull.
					String label = DateUtils.formatDateTime(
							ProductDetailActivity.this,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						ILoadingLayout startLables = refreshView
								.getLoadingLayoutProxy();
						startLables.setLastUpdatedLabel(label);
						// Pull-down restarts at page 1, so showPingJiaData replaces the list
						// instead of appending to it.
						pageIndex = 1;
						getPingJiaData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						ILoadingLayout startLables = refreshView
								.getLoadingLayoutProxy();
						startLables.setLastUpdatedLabel(label);
						// Pull-up requests pageIndex as it stands. It was already advanced after
						// the last successful page, so this loads the next page; after a failed
						// request it is unchanged, so the same page is asked for again.
						getPingJiaData();

					}
				});

		btn_jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// An emptied field counts as 1 here (and as 0 for plus); the field takes digits only.
				int num = et_num.length() == 0 ? 1 : Integer.valueOf(et_num.getText().toString());
				// At 1 the value stays and a toast explains why; otherwise "4" becomes "3".
				if (num == 1) {
					PromptManager.showToast(getApplicationContext(), "不能再减了");
				} else {
					num--;
					if (num == 0) {
						num = 1;
					}

					et_num.setText("" + num);
				}
			}
		});

		btn_jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// For example "3" becomes "4". There is no upper limit.
				int num = et_num.length() == 0 ? 0 : Integer.valueOf(et_num.getText().toString());

				num++;
				et_num.setText("" + num);
			}
		});
	}

	/**
	 * 创建指示点控件
	 */
	private void initViewPagerTips(List<String> bannerList) {
		// 创建imageview数组
		tips = new ImageView[bannerList.size()];
		// 循环取得小点图片
		for (int i = 0; i < bannerList.size(); i++) {
			// One dot per banner image is added to the indicator row with 3-pixel side margins.
			// All dots start as lb_01, and setImageBackground(0) then leaves only the first one
			// marked.
			ImageView mImageView = new ImageView(this);

			tips[i] = mImageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			mImageView.setBackgroundResource(R.drawable.lb_01);
			linearLayout.addView(mImageView, layoutParams);
		}
		setImageBackground(0);
	}

	/**
	 * 设置被选中页面的point
	 * 
	 * @param selectItems
	 *            ：当前选中的页面
	 */
	private void setImageBackground(int selectItems) {
		// Exactly one dot, at selectItems, gets lb_01; all others get lb_02. tips must already
		// have been built by initViewPagerTips.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.lb_01);
			} else {
				tips[i].setBackgroundResource(R.drawable.lb_02);
			}
		}
	}

	private List<String> ImageList;

	// 获取初始数据
	private ProgressDialog pd_productdetail;
	ExecutorService executor;

	private void GetData() {
		
		// isNetworkAvailable returning 0 means no connection. Then only a toast appears: no dialog
		// and no requests, and since GetData runs only from onCreate, the page stays empty.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(ProductDetailActivity.this,
					"当前无网络连接，请检查网络设置");
		} else {

			// Shown before the requests start. ShowData closes it whether or not the responses
			// could be used.
			pd_productdetail = new ProgressDialog(this);
			pd_productdetail.show();
		
			try {
				// A single-thread executor runs the two requests in submission order, so jsonList
				// ends up as [details, specs]; ShowData relies on index 0 being details and
				// index 1 being specs. A pool with more threads could reverse them.
				executor.execute(new Runnable() {

					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("gid", id);
						params.put("action", "o_getgoodsdetails");
						// An empty string from getJson marks a failed request, and ShowData checks
						// for that.
						jsonList.add(getJson(HttpIp.Ip_Base, params));
					}
				});

				executor.execute(new Runnable() {

					@Override
					public void run() {

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getgoodsstandrds");
						params.put("gid", id);
						jsonList.add(getJson(HttpIp.Ip_Base, params));

						// Posted from the second task, which starts only after the first has
						// finished, so both responses are in jsonList when ShowData runs.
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

	private String getJson(String URL, Map<String, Object> map) {
		// Failures are swallowed and reported as "", the value every caller treats as no data.
		String json = "";
		try {
			json = NetUtils.sendByClientPost(URL, map);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Filled on the executor thread and read on the UI thread after the second request posts
	 * ShowData. Entries past index 1 are ignored by ShowData.
	 */
	private List<String> jsonList = new ArrayList<String>();

	// 解析和处理商品详情与规格数据
	private void ShowData(List<String> list) {
		// Index 0 is parsed as product details and index 1 as specs. The first empty entry shows a
		// toast and stops the loop, so an empty details response leaves the specs unparsed.
		for (int i = 0; i < list.size(); i++) {
			String result = list.get(i);
			try {
				if (TextUtils.isEmpty(result)) {
					PromptManager.showToast(ProductDetailActivity.this,
							"服务器获取数据失败");
					break;
				} else {
					if (i == 0) {
						Gson gson = new Gson();
						productDetailData = gson.fromJson(result,
								ProductDetailM.class);

						ShowProduct();
					}
					if (i == 1) {
						Gson gson = new Gson();
						guigedata = gson.fromJson(result, GuiGeM.class);

						guigeList = guigedata.getData();
						// With exactly one spec, that spec is selected automatically, so
						// add-to-cart and buy-now work without the dialog. With several specs, the
						// price range stays until the user confirms one; a null or empty list
						// selects nothing.
						if (guigeList != null && guigeList.size() == 1) {
							tv_price.setText(guigeList.get(0).getPrice());
							tv_guige.setText("已选择："
									+ guigeList.get(0).getName());
							guigeID = guigeList.get(0).getGsid();
							guigeName = guigeList.get(0).getName();
							guigePrice = guigeList.get(0).getPrice();
						}
					}
				}
			} finally {
				// Runs after each entry, including the one that breaks the loop and one whose
				// parsing throws, so the dialog is closed and the cart badge is refreshed. With
				// two good entries, GetCarData runs twice.
				pd_productdetail.dismiss();
				GetCarData();
			}
		}

	}

	private List<CarInfo> productList;
	private ProductDbHelper productDB;

	// 处理商品展示数据
	private void ShowProduct() {
		// Expects productDetailData to hold a parsed response with data, as it does when ShowData
		// calls this.
		ProductDetailM.ProductDetailInfo info = productDetailData.getData();

		String str_canshu;

		// The first image becomes the logo used for the local cache and for buy-now. ImageList
		// takes the image list for the carousel before the cache step below sets info's images to
		// null.
		if (info.getImages() != null && info.getImages().size() > 0) {
			info.setLogo(info.getImages().get(0));
			ImageList = info.getImages();
		} else {
			info.setLogo("");
		}

		// For the cached rows that match info: none found creates one; more than one are all
		// deleted and replaced by one fresh row; exactly one is left as it is. Images are cleared
		// before storing, so the cache keeps only the logo.
		List<ProductDetailM.ProductDetailInfo> cList = productDB.query(info);
		if (cList != null && cList.size() > 0) {// 判断缓存数据库是否有数据，没有就创建
			if (cList.size() > 1) {// 如果缓存的有2个以上，先全部删除，再添加一个最新的
				productDB.delectAll(cList);
				info.setImages(null);
				productDB.create(info);
			}
		} else {// 没有，就初始化缓存
			info.setImages(null);
			productDB.create(info);
		}

		// Wraps the server's HTML description in a page with mobile styles: a 90% wide body and
		// images capped at the full width, so wide pictures in the description scale down.
		str_canshu = "<!doctype html><html>\n"
				+ "<meta charset=\"utf-8\"><style type=\"text/css\">"
				+ "body{padding:0; margin:0;}\n"
				+ ".view_h1{ width:90%%;display:block; overflow:hidden; margin:0 auto; font-size:1.3em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n"
				+ ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n"
				+ ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}\n"
				+ ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n"
				+ " .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n"
				+ "</style>\n"
				+ "<body style=\"padding:0; margin:0; \"><div class=\"con\">"

				+ info.getDesc() + "</div></body><ml>";
		// Loads with HttpIp.Ip as the base URL, so relative paths in the description resolve
		// against the server.
		lay_xingqing.loadDataWithBaseURL(HttpIp.Ip, str_canshu, "text/html",
				"utf-8", "");

		tv_name.setText(info.getName());

		// Flash-sale mode shows only the minimum price and reuses the shipping row for the
		// original price from the "oldprice" extra, struck through. Normal mode shows the min~max
		// range and the shipping fee.
		if (!TextUtils.isEmpty(tejia) && tejia.equals("tejia")) {
			tv_kuaidi.setText("原价：");
			tv_price.setText("￥" + info.getMinp()+"");
			tv_kuaidi_fei.setText(getIntent().getStringExtra("oldprice"));
			// 设置删除线
			tv_kuaidi_fei.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			tv_price.setText("￥" + info.getMinp() + "~￥" + info.getMaxp());
			tv_kuaidi.setText("运费：");
			tv_kuaidi_fei.setText(info.getShip() + "元");
		}

		// 加载轮播图片
		if (ImageList != null && ImageList.size() > 0) {
			vp_lunbo.setAdapter(new ImagePager2Adapter(this, ImageList)
					.setInfiniteLoop(true));
			// 设置指示点
			initViewPagerTips(ImageList);
			vp_lunbo.setInterval(5000);// 设置定时
			vp_lunbo.startAutoScroll();// 开始定时
			vp_lunbo.setOnPageChangeListener(new MyOnPageChangeListener());
		}

	}

	/**
	 * Reply of the last favourite or add-to-cart request. Both requests write it, and
	 * handler_shouchang shows its message.
	 */
	private CommontM resultData;
	private CarNumM cardata;

	/**
	 * 获取购物车商品数量的数据
	 */
	private void GetCarData() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {

			new Thread() {
				public void run() {

					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(ProductDetailActivity.this, "uid"));
						params.put("action", "o_getSCarCount");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);

						if (TextUtils.isEmpty(jsonStr)) {

							handler_product.sendEmptyMessage(1);

						} else {

							Gson gson = new Gson();
							cardata = gson.fromJson(jsonStr, CarNumM.class);
							if (cardata.getMsgcode().equals("1")) {
								handler_product.sendEmptyMessage(0);

							} else {

								Message msg = new Message();
								msg.what = 2;
								msg.obj = cardata.getMsg();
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

	// 处理数据
	Handler handler_mendian = new Handler() {

		public void handleMessage(Message msg) {
			if (pd_productdetail.isShowing()) {
				pd_productdetail.dismiss();
			}

			switch (msg.what) {
			case 0:

				ShowProduct();

				GetCarData();

				break;
			}
		};
	};

	// 处理数据
	Handler handler_product = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The count arrives as a string. 0 hides the badge; any other number shows it with
				// the scale animation, so "3" shows 3.
				int num = Integer.valueOf(cardata.getData().getNum());
				if (num != 0) {
					num_car.setVisibility(View.VISIBLE);
					num_car.setText(num + "");
					Animation animation = AnimationUtils.loadAnimation(
							ProductDetailActivity.this, R.anim.scale_car);
					num_car.startAnimation(animation);
				} else {
					num_car.setVisibility(View.GONE);
				}

				break;
			}
		};
	};

	@Override
	public void onCheckedChanged(CompoundButton view, boolean ischeck) {
		// Unchecking a button also calls this, so only the newly checked button acts. Before it
		// does, all three tabs are reset to black text and hidden.
		if (ischeck) {
			setTextAndLayBlock();
			switch (view.getId()) {
			case R.id.rb_xiangqing:
				scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
				rb_xiangqing.setTextColor(this.getResources().getColor(
						R.color.White));
				lay_xiangqing.setVisibility(View.VISIBLE);
				break;
			case R.id.rb_canshu:
				scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
				rb_canshu.setTextColor(this.getResources().getColor(
						R.color.White));
				lay_canshu.setVisibility(View.VISIBLE);
				// Parameters are fetched again on every selection of this tab.
				getCanShuData();
				break;
			case R.id.rb_pingjia:
				scrollview
						.setMode(
								PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
				rb_pingjia.setTextColor(this.getResources().getColor(
						R.color.White));
				lay_pingjia.setVisibility(View.VISIBLE);
				// Each selection starts from page 1, which showPingJiaData treats as a fresh list.
				pageIndex = 1;
				getPingJiaData();
				break;
			}

		}
	}

	// 将三个选项卡的字体颜色和展示布局隐藏
	private void setTextAndLayBlock() {
		rb_xiangqing.setTextColor(Color.BLACK);
		rb_canshu.setTextColor(Color.BLACK);
		rb_pingjia.setTextColor(Color.BLACK);

		lay_xiangqing.setVisibility(View.GONE);
		lay_canshu.setVisibility(View.GONE);
		lay_pingjia.setVisibility(View.GONE);
	}

	// 获取参数的数据
	private void getCanShuData() {

		// Needs productDetailData to be loaded. If it is still null, the NullPointerException is
		// caught in the thread, and message 2 closes the dialog.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_canshu = new ProgressDialog(this);
			pd_canshu.show();
			new Thread() {
				public void run() {

					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getgoodsstandrdsdesc");
						params.put("gid", productDetailData.getData().getGid());
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);

						if (TextUtils.isEmpty(jsonStr)) {
							handler_canshu.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							canshuData = gson.fromJson(jsonStr, CanShuM.class);
							if (canshuData.getMsgcode().equals("1")) {
								handler_canshu.sendEmptyMessage(0);
							} else {
								handler_canshu.sendEmptyMessage(2);
							}

						}
					} catch (Exception e) {
						handler_canshu.sendEmptyMessage(2);
					}
				}
			}.start();
		}

	}

	private Handler handler_canshu = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every result closes the dialog, but only 0 fills the table, so on failure the
			// previous table stays as it was.
			if (pd_canshu.isShowing()) {
				pd_canshu.dismiss();
			}
			switch (msg.what) {
			case 0:
				showCanShuData();
				break;
			}
		}
	};
	private ProgressDialog pd_canshu;

	private List<CanShuM.CanShuInfo> Temp_CanshuList = new ArrayList<CanShuM.CanShuInfo>();

	// 处理数据
	private void showCanShuData() {

		// The adapter reads Temp_CanshuList, so the list is replaced before a new adapter is set.
		Temp_CanshuList = canshuData.getData();
		SortLeftListAdapter adapter = new SortLeftListAdapter();
		lv_canshu.setAdapter(adapter);

	}

	/**
	 * Two-column parameter table over Temp_CanshuList. showCanShuData attaches a new instance
	 * after each fetch.
	 */
	public class SortLeftListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Temp_CanshuList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return Temp_CanshuList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {

			// Only new rows are inflated and given a ViewHolder; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductDetailActivity.this)
						.inflate(R.layout.item_product_canshu, null);

				ViewHolder holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.canshu_left);

				holder.text2 = (TextView) convertView
						.findViewById(R.id.canshu_right);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Each row shows the keyword followed by a full-width colon, then the value.
			holder.text.setText(Temp_CanshuList.get(arg0).getKeyword() + "：");
			holder.text2.setText(Temp_CanshuList.get(arg0).getValueword());

			return convertView;

		}

		public class ViewHolder {
			private LinearLayout linear;
			private TextView text;
			private TextView text2;
		}

	}

	private Handler handler_pingjia = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// pd_pingjia is created only for page 1. Later pages reuse that dialog object, which a
			// page-1 request from the tab has created first, because pulling is enabled only after
			// the tab is selected.
			if (pd_pingjia.isShowing()) {
				pd_pingjia.dismiss();
			}
			// Ends any pull-up in progress, whatever the result.
			scrollview.onRefreshComplete();

			switch (msg.what) {
			case 0:

				// Advanced only on success and before showPingJiaData, which is why that method
				// sees 2 after page 1.
				pageIndex++;
				showPingJiaData();

				break;

			}

		}
	};
	private ProgressDialog pd_pingjia;

	/**
	 * All comment rows loaded so far, appended page by page. The comments adapter reads this list
	 * directly.
	 */
	private List<PingJiaM.PingJiaInfo> Temp_DataList = new ArrayList<PingJiaM.PingJiaInfo>();

	/**
	 * Next comment page to request. Tab selection and pull-down reset it to 1; handler_pingjia
	 * advances it on success.
	 */
	private int pageIndex = 1;
	private ProgressDialog pd_kefu;

	// 获取商品评价数据
	private void getPingJiaData() {

		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
			scrollview.onRefreshComplete();
		} else {
			// Only the first page gets a blocking dialog; later pages rely on the pull-to-refresh
			// indicator.
			if (pageIndex == 1) {
				pd_pingjia = new ProgressDialog(this);
				pd_pingjia.setMessage("获取数据中...");
				pd_pingjia.show();
			}

			new Thread() {
				public void run() {

					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getgoodscomment");
						// index1 carries the page number, starting at 1.
						params.put("index1", pageIndex);
						params.put("gid", productDetailData.getData().getGid());
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);

						if (TextUtils.isEmpty(jsonStr)) {
							handler_pingjia.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							newsData = gson.fromJson(jsonStr, PingJiaM.class);
							if (newsData.getMsgcode().equals("1")) {
								handler_pingjia.sendEmptyMessage(0);
							} else {
								handler_pingjia.sendEmptyMessage(2);

							}
						}
					} catch (Exception e) {
						handler_pingjia.sendEmptyMessage(2);
					}

				}

			}.start();
		}
	}

	private void showPingJiaData() {
		try {
			if (newsData != null) {
				// Pages are appended; page 1 (pageIndex is already 2) replaces the old rows, so
				// selecting the tab again does not add the same comments a second time.
				if (pageIndex == 2) Temp_DataList.clear();
				Temp_DataList.addAll(newsData.getData());
			}

			// The adapter is created and attached on the first load. Later loads only notify it,
			// since it reads Temp_DataList directly.
			if (adapter_pingjia == null) {
				adapter_pingjia = new PingJiaAdapter();
				lv_pingjia.setAdapter(adapter_pingjia);
				adapter_pingjia.notifyDataSetChanged();
			} else {
				adapter_pingjia.notifyDataSetChanged();
			}

			lv_pingjia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

				}
			});
		} catch (Exception e) {
		}

	}

	private PingJiaAdapter adapter_pingjia;

	private PullToRefreshScrollView scrollview;
	private Handler handler_shouchang = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_shouchang.isShowing()) {
				pd_shouchang.dismiss();
			}
			scrollview.onRefreshComplete();
			switch (msg.what) {
			case 0:
				PromptManager.showToast(ProductDetailActivity.this, "收藏成功");
				break;
			case 2:
				PromptManager.showToast(ProductDetailActivity.this,
						resultData.getMsg());
				break;
			}
		}
	};
	private ProgressDialog pd_shouchang;

	// 点击控件监听
	@Override
	public boolean onTouch(View view, MotionEvent arg1) {
		// Gives press feedback by dimming the background to alpha 100 on down and restoring 255 on
		// up or cancel, so each registered view needs a background. Actions run only on ACTION_UP.
		// Returning true claims the whole gesture, so the up event reaches this listener.
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.getBackground().setAlpha(100);
			break;
		case MotionEvent.ACTION_CANCEL:
			view.getBackground().setAlpha(255);
			break;
		case MotionEvent.ACTION_UP:
			view.getBackground().setAlpha(255);

			switch (view.getId()) {
			case R.id.lay_shoucang:

				// Favourites need a logged-in user; otherwise the login screen opens instead.
				if (TextUtils.isEmpty(uid)) {
					Intent intent_sc = new Intent(
							ProductDetailActivity.this,
							LoginActivity.class);
					startActivity(intent_sc);
				} else {
					getShouChangData();

				}
				break;
			case R.id.lay_addcar:

				if (TextUtils.isEmpty(uid)) {
					Intent intent_add = new Intent(
							ProductDetailActivity.this,
							LoginActivity.class);
					startActivity(intent_add);
				} else {
					// With no confirmed spec, this opens the dialog when specs exist and otherwise
					// shows a toast. The item is added only on a later tap, after a spec is
					// confirmed.
					if (TextUtils.isEmpty(guigeID)) {
						if (guigeList != null && guigeList.size() > 0) {
							ShowGuiGe();
						} else {
							PromptManager.showToast(ProductDetailActivity.this,
									"请选择规格");
						}
					} else {
						getAddCarData();
					}

				}

				break;
			case R.id.lay_guige:

				// Choosing a spec needs no login.
				if (guigeList != null && guigeList.size() > 0) {
					ShowGuiGe();
				} else {
					PromptManager.showToast(ProductDetailActivity.this,
							"该商品无规格，请联系客服");
				}

				break;
			case R.id.lay_buy:
				if (TextUtils.isEmpty(uid)) {
					Intent intent_buy = new Intent(
							ProductDetailActivity.this,
							LoginActivity.class);
					startActivity(intent_buy);
				} else {
					if (TextUtils.isEmpty(guigeID)) {
						if (guigeList != null && guigeList.size() > 0) {
							ShowGuiGe();
						} else {
							PromptManager.showToast(ProductDetailActivity.this,
									"请选择规格");
						}
					} else {
						// Builds a one-item order from the chosen spec and quantity. Totals are
						// quantity times unit price and quantity times shipping: 3 at "12.5" with
						// shipping "5" gives 37.5 and 15.0, passed on as "37.5" and "15.0".
						ArrayList<CarInfo> product = new ArrayList<CarInfo>();
						CarInfo info = new CarInfo();
						ProductDetailM.ProductDetailInfo detailinfo = productDetailData
								.getData();

						info.setId(detailinfo.getGid());
						info.setName(detailinfo.getName());
						info.setNum(et_num.getText().toString());
						info.setPrice(guigePrice);
						double price = Double.valueOf(et_num.getText()
								.toString())
								* Double.valueOf(guigePrice);
						info.setdAllPrice(price + "");

						double allship = Double.valueOf(et_num.getText()
								.toString())
								* Double.valueOf(detailinfo.getShip());
						info.setdAllShip(allship + "");

						info.setGsid(guigeID);
						info.setGsname(guigeName);
						info.setType("0");
						info.setLogo(detailinfo.getLogo());
						product.add(info);
						Intent intent = new Intent(
								ProductDetailActivity.this,
								TianXieDingDanActivity.class);
						// The list goes in as a Serializable extra, so CarInfo must be
						// serializable.
						intent.putExtra("isCheckProduct", product);
						intent.putExtra("tv_heji", price + "");
						intent.putExtra("allship", allship + "");
						intent.putExtra("isGoods", 0);

						startActivity(intent);
					}
				}
				break;

			case R.id.lay_kefu:
				if (TextUtils.isEmpty(uid)) {
					Intent intent_kf = new Intent(
							ProductDetailActivity.this,
							LoginActivity.class);
					startActivity(intent_kf);
				} else {
					// Fetches the support contact list; handler_kefu then opens the chat.
					getKefu();
				}
				break;
			case R.id.lay_car:

				if (TextUtils.isEmpty(uid)) {
					Intent intent_car = new Intent(
							ProductDetailActivity.this,
							LoginActivity.class);
					startActivity(intent_car);
				} else {
					Intent intent_car = new Intent(ProductDetailActivity.this,
							CarActivity.class);
					startActivity(intent_car);
				}

				break;

			}

			break;

		}

		return true;
	}

	/*
	 * 添加收藏
	 */
	private void getShouChangData() {

		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_shouchang = new ProgressDialog(this);
			pd_shouchang.setMessage("获取数据中...");
			pd_shouchang.show();
			new Thread() {
				public void run() {

					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_addcollect");
						// Sends type 0 with typeid set to the product's gid. The server's reply
						// lands in resultData, which add-to-cart also uses.
						params.put("type", 0);
						params.put("typeid", productDetailData.getData()
								.getGid());
						params.put("uid", PreferencesUtils.getString(ProductDetailActivity.this,
								"uid"));
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);

						if (TextUtils.isEmpty(jsonStr)) {
							handler_shouchang.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							resultData = gson
									.fromJson(jsonStr, CommontM.class);

							if (resultData.getMsgcode().equals("1")) {
								handler_shouchang.sendEmptyMessage(0);
							} else {
								handler_shouchang.sendEmptyMessage(2);
							}

						}
					} catch (Exception e) {
						handler_shouchang.sendEmptyMessage(2);
					}
				}
			}.start();
		}
	}

	/**
	 * 获取加入购物车的数据
	 */
	private Handler handler_addcar = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (pd_addcar.isShowing()) {
				pd_addcar.dismiss();
			}
			switch (msg.what) {

			case 0:

				// After a successful add, the cart badge is reloaded so it shows the new count.
				PromptManager.showToast(ProductDetailActivity.this, "加入购物车成功");

				GetCarData();

				break;
			}
		}

	};

	private ProgressDialog pd_addcar;

	private void getAddCarData() {

		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_addcar = new ProgressDialog(this);
			pd_addcar.show();

			new Thread() {
				public void run() {

					try {
						Map<String, Object> params = new HashMap<String, Object>();
						// gsid is the confirmed spec and num is the raw quantity text; uid is read
						// from preferences.
						params.put("action", "o_addscar");
						params.put("type", 0);
						params.put("gsid", guigeID);
						params.put("num", et_num.getText().toString());
						params.put("uid", PreferencesUtils.getString(ProductDetailActivity.this,
								"uid"));
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);

						if (TextUtils.isEmpty(jsonStr)) {
							handler_addcar.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							resultData = gson
									.fromJson(jsonStr, CommontM.class);

							if (resultData.getMsgcode().equals("1")) {
								handler_addcar.sendEmptyMessage(0);
							} else {
								handler_addcar.sendEmptyMessage(2);
							}

						}
					} catch (Exception e) {
						handler_addcar.sendEmptyMessage(2);
					}
				}
			}.start();
		}
	}

	private GuiGeM guigedata;
	/**
	 * Starts empty and is replaced by the parsed spec list, which may be null. Every caller of the
	 * spec dialog checks for null or empty before opening it.
	 */
	private List<GuiGeM.GuiGeInfo> guigeList = new ArrayList<GuiGeM.GuiGeInfo>();
	/**
	 * Index of the highlighted spec in guigeList. It is kept across dialog openings and copied
	 * into the confirmed spec only on OK.
	 */
	private int pos = 0;

	// 显示规格
	private void ShowGuiGe() {

		// Flags are rebuilt to the current guigeList size with only pos set. Callers open the
		// dialog only when guigeList is non-empty. Because pos keeps its value between openings,
		// the dialog highlights the last tapped spec.
		ItemClick = new ArrayList<Integer>();
		for (int i = 0; i < guigeList.size(); i++) {
			ItemClick.add(0);
		}
		ItemClick.set(pos, 1);

		final View view = View.inflate(this,
				R.layout.setting_guige_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(ProductDetailActivity.this)
				.create();

		// show() comes before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace a content view set earlier.
		dialog.show();
		dialog.setContentView(view);

		final ImageView btn_Cancel = (ImageView) view
				.findViewById(R.id.guige_cancle);
		final GridView guige_gridview = (GridView) view
				.findViewById(R.id.guige_gridview);

		guigeAdapter = new SortRightListAdapter();
		guige_gridview.setAdapter(guigeAdapter);
		final TextView btn_OK = (TextView) view.findViewById(R.id.sure);

		// Cancel only closes the dialog. The confirmed spec is unchanged, though pos keeps the
		// last tap.
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// OK copies the spec at pos into the price and spec texts and into guigeID,
				// guigeName and guigePrice, which add-to-cart and buy-now read.
				tv_price.setText(guigeList.get(pos).getPrice());
				tv_guige.setText("已选择：" + guigeList.get(pos).getName());

				guigeName = guigeList.get(pos).getName();
				guigePrice = guigeList.get(pos).getPrice();
				guigeID = guigeList.get(pos).getGsid();
			}
		});
	}

	private SortRightListAdapter guigeAdapter;

	/**
	 * Spec buttons for the dialog's grid, one per guigeList entry, styled from ItemClick.
	 */
	public class SortRightListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return guigeList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return guigeList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			if (convertView == null) {
				convertView = LayoutInflater.from(ProductDetailActivity.this)
						.inflate(R.layout.item_sort_gridview1, null);

				ViewHolder holder = new ViewHolder();
				holder.btn = (Button) convertView
						.findViewById(R.id.sort_grid1_button);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.btn.setText(guigeList.get(position).getName());

			// Flag 0 draws the garyconner style with black text; flag 1 draws the retconner style
			// with white text.
			if (ItemClick.get(position) == 0) {
				holder.btn.setBackgroundResource(R.drawable.garyconner);
				holder.btn.setTextColor(ProductDetailActivity.this
						.getResources().getColor(android.R.color.black));
			} else {
				holder.btn.setBackgroundResource(R.drawable.retconner);
				holder.btn.setTextColor(ProductDetailActivity.this
						.getResources().getColor(R.color.White));
			}
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Moves the single highlight: with pos 0 and a tap on position 2, flags
					// [1,0,0] become [0,0,1]. The adapter then redraws every button.
					ItemClick.set(pos, 0);
					ItemClick.set(position, 1);
					pos = position;
					guigeAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			private Button btn;
		}
	}

	/**
	 * Read once in onCreate from preferences and used to fill the chat client's cache entry for
	 * the current user.
	 */
	private String user_name, user_uid, user_logo;
	private List<KeFuM.KeFuInfo> list = new ArrayList<KeFuM.KeFuInfo>();
	private String SouQianID;

	// 获取 客服的列表
	private Handler handler_kefu = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (pd_kefu.isShowing()) {
				pd_kefu.dismiss();
			}

			switch (msg.what) {
			case 0:
				list = kefuData.getInfo();
				for (int i = 0; i < list.size(); i++) {
					// If several entries have this name, the last one is used; if none do,
					// SouQianID stays null.
					if ("售前客服".equals(list.get(i).getName())) {
						SouQianID = list.get(i).getId();
					}
				}
				// Registers display names in the chat client's user cache before opening the
				// conversation: the support ID under 售前客服, and the current user with an avatar URL
				// built from HttpIp.Ip plus the stored logo path.
				RongIM.getInstance().refreshUserInfoCache(new UserInfo(SouQianID, "售前客服", null));
				RongIM.getInstance().refreshUserInfoCache(
						new UserInfo(user_uid, user_name, Uri
								.parse(HttpIp.Ip + user_logo)));
				RongIM.getInstance().startPrivateChat(
						ProductDetailActivity.this, 
						SouQianID,
						"售前客服");
				
				break;
			case 2:
				PromptManager
						.showToast(ProductDetailActivity.this, (String) msg.obj);
				break;
			}
		}
	};
	private KeFuM kefuData;

	// 获取客服数据
	private void getKefu() {

		// Requests the support contact list. msgcode "1" posts 0; other codes post 2 with the
		// server's message for a toast; empty replies and exceptions post 1, which only closes the
		// dialog.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_kefu = new ProgressDialog(ProductDetailActivity.this);
			pd_kefu.show();

			new Thread() {
				public void run() {

					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getESQ");
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);
						System.out.println();
						if (TextUtils.isEmpty(jsonStr)) {
							handler_kefu.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							kefuData = gson.fromJson(jsonStr, KeFuM.class);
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

	/**
	 * 适配器 类
	 */
	private class PingJiaAdapter extends BaseAdapter {

		private ImageLoader mImageLoader;

		@Override
		public int getCount() {
			return Temp_DataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return Temp_DataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			if (view == null) {
				view = LayoutInflater.from(ProductDetailActivity.this).inflate(
						R.layout.item_gooddetail_pingjia, null);
			}
			// Views are looked up on every call, since no holder is kept.
			CircularImage img_head = (CircularImage) view
					.findViewById(R.id.img_head);

			TextView tv_name = (TextView) view.findViewById(R.id.name_pingjia);

			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

			TextView tv_date = (TextView) view.findViewById(R.id.date_pingjia);
			LinearLayout lay_jibie = (LinearLayout) view
					.findViewById(R.id.lay_jibie);
			// Star rating: the level text is parsed as an int, with null treated as 0. The row
			// draws that many xx_01 stars, then xx_02 stars up to 5, so "3" gives 3 and 2, and a
			// level over 5 draws only xx_01 stars. Old stars are removed first because recycled
			// rows still hold the previous row's stars.
			int count = Integer
					.valueOf(Temp_DataList.get(arg0).getLevle() == null ? "0"
							: Temp_DataList.get(arg0).getLevle());
			// 清空星级图片
			lay_jibie.removeAllViews();
			// 星星
			for (int i = 0; i < count; i++) {
				ImageView img = new ImageView(ProductDetailActivity.this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						CommonUtil.dip2px(ProductDetailActivity.this, 20),
						CommonUtil.dip2px(ProductDetailActivity.this, 20));
				img.setLayoutParams(params);
				img.setPadding(10, 0, 10, 0);
				img.setImageResource(R.drawable.xx_01);
				lay_jibie.addView(img);
			}
			if (count < 5) {
				for (int i = count; i < 5; i++) {
					ImageView img = new ImageView(ProductDetailActivity.this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							CommonUtil.dip2px(ProductDetailActivity.this, 20),
							CommonUtil.dip2px(ProductDetailActivity.this, 20));
					img.setLayoutParams(params);
					img.setPadding(10, 0, 10, 0);
					img.setImageResource(R.drawable.xx_02);
					lay_jibie.addView(img);
				}
			}

			// 图片
			String url = HttpIp.Ip + Temp_DataList.get(arg0).getLogo();
			// The avatar URL is HttpIp.Ip joined with the comment's logo path.
			ImageLoader.getInstance().displayImage(url, img_head);

			tv_content.setText(Temp_DataList.get(arg0).getContent());
			tv_content.setTextColor(getResources().getColor(R.color.tv_gray));

			tv_name.setText(Temp_DataList.get(arg0).getName());
			tv_name.setTextColor(getResources().getColor(android.R.color.black));
			tv_date.setText(Temp_DataList.get(arg0).getTime());

			return view;

		}
	}

	// viewpager换页时更新指示点
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The modulo maps any page position onto a dot index, so with 4 images, position 6
			// lights dot 2.
			setImageBackground(position % ImageList.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
