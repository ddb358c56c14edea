/*
 * Shows a paged list of package deals that the user filters with one of three type tabs and an
 * optional keyword, and opens a detail screen for a tapped row. Every load goes through
 * getMenDianData, which posts type, kword and page from a worker thread. handler_mendian then runs
 * on the main thread, advances page on success and hands the parsed TaoZhuangM to ShowProduct,
 * which fills productList behind the lazily created ProductAdapter. page holds the next page to
 * ask for: anything that starts a fresh list sets it to 1 first, while pulling up reuses the
 * already advanced value.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.TaoZhuangM;
import com.selnolin.yiteli.domin.TaoZhuangM.TaoZhuangInfo;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaoZhuangTeHuiActivity extends BaseActivity implements
		OnClickListener {
	private PullToRefreshScrollView taozhuang_scrollview;
	private MyListView listview;
	private LinearLayout ll_tishi_taozhuang;
	private TextView tv_jingji, tv_zhuangye, tv_haohua;
	private EditText taozhuang_et_key;//搜索
	private Button btn_search;//搜索按钮

	/**
	 * Each tab switch sets this to true just before it empties the search box, and only a
	 * successful load (message 0) sets it back to false; while it is true, emptying the box starts
	 * no request.
	 */
	private boolean isFrist = false;

	/**
	 * Category sent as the type parameter: 0, 1 or 2 for the three tabs, starting at 0.
	 */
	private int type = 0;
	/**
	 * Next page index to request, sent as index1. It starts at 1 and only a successful load
	 * increments it, so after the first page arrives it is 2 and a pull-up asks for page 2.
	 */
	private int page = 1;
	/**
	 * An empty keyword means no kword parameter is sent.
	 */
	private String kword = "";
	/**
	 * Replaced by a new dialog on every request and dismissed by the handler.
	 */
	private ProgressDialog pd_mendian;

	/**
	 * Rows behind ProductAdapter; only main-thread code (the handler, ShowProduct and the click
	 * listeners) changes it.
	 */
	private List<TaoZhuangInfo> productList = new ArrayList<TaoZhuangInfo>();
	/**
	 * Last parsed server reply, written by the worker thread before it posts message 0 and read by
	 * ShowProduct on the main thread.
	 */
	private TaoZhuangM productdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taozhuangtehui);
		changTitle("套装特惠");

		taozhuang_scrollview = (PullToRefreshScrollView) findViewById(R.id.taozhuang_scrollview);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		taozhuang_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		listview = (MyListView) findViewById(R.id.taozhuangtehui_listview);
		ll_tishi_taozhuang = (LinearLayout) findViewById(R.id.ll_tishi_taozhuang);
		// The hint layout replaces the list whenever productList is empty.
		listview.setEmptyView(ll_tishi_taozhuang);

		tv_jingji = (TextView) findViewById(R.id.jingji_taohuznag);
		tv_zhuangye = (TextView) findViewById(R.id.zhuanye_taozhuang);
		tv_haohua = (TextView) findViewById(R.id.haohua_taozhuang);
		taozhuang_et_key = (EditText) findViewById(R.id.taozhuang_et_key);
		btn_search = (Button) findViewById(R.id.taozhuang_btn_search);
		tv_jingji.setOnClickListener(this);
		tv_zhuangye.setOnClickListener(this);
		tv_haohua.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		// First load: type 0, no keyword, page 1.
		getMenDianData();
		taozhuang_et_key
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {

						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// Hides the keyboard before searching.
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}

							kword = taozhuang_et_key.getText().toString();
							if (TextUtils.isEmpty(kword)) {
								PromptManager.showToast(TaoZhuangTeHuiActivity.this,
										"搜索关键字为空");
							} else {

								// Unlike the search button, this does not clear productList at
								// once; the old rows stay until the first page arrives and
								// ShowProduct replaces them.
								page = 1;

								getMenDianData();
							}

							return true;
						}

						return false;
					}
				});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(TaoZhuangTeHuiActivity.this,
						TeHuiTaoZhuangActivity.class);
				// position indexes productList directly, so the list must still match the rows the
				// adapter showed.
				intent.putExtra("id", productList.get(position).getGid());
				startActivity(intent);
			}
		});

		taozhuang_scrollview
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					// Computed once when the listener is built, so every pull shows that same time
					// rather than the time of the pull.
					String label = DateUtils.formatDateTime(
							TaoZhuangTeHuiActivity.this,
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
						// Pull-down restarts from the first page, so ShowProduct replaces the rows
						// instead of appending.
						page = 1;

						getMenDianData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						ILoadingLayout startLables = refreshView
								.getLoadingLayoutProxy();
						startLables.setLastUpdatedLabel(label);

						// Pull-up keeps page as advanced by the last success, so it fetches the
						// following page and appends it.
						getMenDianData();
					}
				});

		taozhuang_et_key.addTextChangedListener(new TextWatcher() {
			// Holds the latest text so afterTextChanged can tell whether the box is now empty.
			CharSequence temp = "";

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				// Clearing the keyword reloads the full list, except when cleared by a tab switch
				if (temp.length() == 0) {
					if (TaoZhuangTeHuiActivity.this.isFrist == false) {
						kword = "";
						page = 1;
						getMenDianData();
					}
				}
			}
		});
	}

	Handler handler_mendian = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Whatever the outcome, the dialog is dismissed and any pull spinner is stopped.
			if (pd_mendian.isShowing()) {
				pd_mendian.dismiss();
			}
			taozhuang_scrollview.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// Incrementing before ShowProduct is what gives page 2 its meaning there. Example:
				// a fresh load at page 1 succeeds, page becomes 2, and ShowProduct clears and adds
				// the rows; a later pull-up sends index1=2, and on success page becomes 3 and the
				// rows are appended.
				page++;
				// Re-arms the text watcher, so clearing the box by hand reloads again.
				TaoZhuangTeHuiActivity.this.isFrist = false;
				ShowProduct();
				break;

			case 1:

				// No body or an exception: the list stays as it was and no message is shown.
				break;

			case 2:
				// A non-success reply for the first page drops the old rows so the empty hint
				// appears; for a later page the rows stay, a toast is shown and page is unchanged.
				if (page == 1) {
					productList.clear();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}else {
					PromptManager.showToast(TaoZhuangTeHuiActivity.this,
							"暂时没有数据");
				}
				break;
			}
		}

	};

	/**
	 * Posts type, the keyword (only when non-empty) and page to the server on a background thread,
	 * and reports back through handler_mendian with 0 for success, 1 for no body or an error, and
	 * 2 for a non-success msgcode. With no network nothing is sent and no dialog is shown; a pull's
	 * spinner is stopped.
	 */
	private void getMenDianData() {
		// A result of 0 from isNetworkAvailable is treated as offline.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(TaoZhuangTeHuiActivity.this,
					"当前无网络连接，请检查网络设置");
			taozhuang_scrollview.onRefreshComplete();

		} else {

			pd_mendian = new ProgressDialog(TaoZhuangTeHuiActivity.this);
			pd_mendian.show();
			new Thread() {

				@Override
				public void run() {

					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Request fields: action, type, the optional kword and the page as index1.
						params.put("action", "o_getprobagslists");
						params.put("type", type);
						if (!TextUtils.isEmpty(kword))
							params.put("kword", kword);
						params.put("index1", page);
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_mendian.sendEmptyMessage(1);

						} else {
							Gson gson = new Gson();
							productdata = gson.fromJson(jsonStr,
									TaoZhuangM.class);
							// msgcode "1" marks success; if Gson cannot map the body or the
							// msgcode is null, the exception is caught below and reported as
							// message 1.
							if (productdata.getMsgcode().equals("1")) {

								handler_mendian.sendEmptyMessage(0);
							} else {

								Message msg = new Message();
								msg.what = 2;
								msg.obj = productdata.getMsg();
								handler_mendian.sendMessage(msg);
							}

						}

					} catch (Exception e) {

						handler_mendian.sendEmptyMessage(1);
					}
				}
			}.start();
		}

	}

	ProductAdapter adapter;

	/**
	 * Adds the latest reply's rows to productList, then either attaches the adapter or refreshes
	 * it. Any exception, such as addAll receiving a null data list, is swallowed, and the adapter
	 * is then not refreshed.
	 */
	private void ShowProduct() {
		try {
			if (productdata != null) {
				// page was already advanced, so 2 means the first page just arrived
				if (page == 2) {
					productList.clear();
				}
				productList.addAll(productdata.getData());
			}
			// The adapter is created on the first success and reused afterwards.
			if (adapter == null) {
				adapter = new ProductAdapter();
				listview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 图片圆角
	 * 
	 * @param bitmap
	 * @param roundPx
	 * @return Bitmap
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// Only this colour's full alpha matters, because the painted rectangle serves as a mask.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		paint.setAntiAlias(true);
		// Starts fully transparent, so the corners outside the rounded rectangle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source bitmap only where the rectangle was painted. Example: a 200x100
		// image with roundPx 20 comes back as 200x100 with each corner cut to a 20-pixel radius.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Reads straight from productList and uses the row position as the item id.
	 */
	public class ProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are looked up once and cached in a ViewHolder tag, which recycled rows
			// reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(TaoZhuangTeHuiActivity.this)
						.inflate(R.layout.item_product_list, null);
				ViewHolder holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.product_img);
				holder.tv_pinpai = (TextView) convertView
						.findViewById(R.id.product_pinpai);
				holder.tv_pinpai1 = (TextView) convertView
						.findViewById(R.id.prodect_pinpai1);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.product_price);
				holder.tv_price1 = (TextView) convertView
						.findViewById(R.id.product_price1);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			TaoZhuangInfo info = productList.get(position);
			// The first brand label is hidden; the second shows the price in red, prefixed with
			// the yuan sign.
			holder.tv_pinpai.setVisibility(View.GONE);
			holder.tv_pinpai1.setText("￥" + info.getPrice());

			holder.tv_pinpai1.setTextColor(getResources().getColor(
					R.color.App_Red));
			holder.tv_name.setText(info.getName());
			// Label for the saving amount from getSmoney, which is shown with the yuan unit.
			holder.tv_price1.setText("最高省：");
			holder.tv_price.setText(info.getSmoney() + "元");
			final ImageView img = holder.img;
			// The image URL is HttpIp.Ip followed by the item's image path.
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getImage(),
					img, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// On failure the launcher icon is set as the background; the image
							// drawable itself is not changed.
							img.setBackgroundResource(R.drawable.ic_launcher);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

							// Rounded with a 20-pixel radius before it is shown.
							img.setImageBitmap(getRoundedCornerBitmap(loadedImage,
									20f));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

			return convertView;
		}

		public class ViewHolder {
			private ImageView img;
			private TextView tv_pinpai;
			private TextView tv_pinpai1;
			private TextView tv_name;
			private TextView tv_price, tv_price1;
			private LinearLayout linear;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jingji_taohuznag:
			tv_jingji.setBackgroundColor(getResources().getColor(
					R.color.App_Oragen));
			tv_jingji.setTextColor(getResources().getColor(R.color.White));
			tv_zhuangye
					.setBackgroundColor(getResources().getColor(R.color.White));
			tv_zhuangye.setTextColor(getResources().getColor(R.color.Grag));
			tv_haohua
					.setBackgroundColor(getResources().getColor(R.color.White));
			tv_haohua.setTextColor(getResources().getColor(R.color.Grag));
			type = 0;
			page = 1;
			// Set before setText("") so that the text watcher fired by that call skips its reload
			// and only the load below runs.
			TaoZhuangTeHuiActivity.this.isFrist = true;
			kword = "";
			taozhuang_et_key.setText("");
			productList.clear();
			// Clears the rows at once so the previous category is not shown while the new one
			// loads.
			if (adapter != null) adapter.notifyDataSetChanged();
			getMenDianData();
			break;
		case R.id.zhuanye_taozhuang:
			tv_jingji.setBackgroundColor(getResources().getColor(R.color.White));
			tv_jingji.setTextColor(getResources().getColor(R.color.Grag));
			tv_zhuangye.setBackgroundColor(getResources().getColor(
					R.color.App_Oragen));
			tv_zhuangye.setTextColor(getResources().getColor(R.color.White));
			tv_haohua
					.setBackgroundColor(getResources().getColor(R.color.White));
			tv_haohua.setTextColor(getResources().getColor(R.color.Grag));
			// Same reset as the first tab, with type 1.
			type = 1;
			page = 1;
			kword = "";
			TaoZhuangTeHuiActivity.this.isFrist = true;
			taozhuang_et_key.setText("");
			productList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			getMenDianData();
			break;
		case R.id.haohua_taozhuang:
			tv_jingji.setBackgroundColor(getResources().getColor(R.color.White));
			tv_jingji.setTextColor(getResources().getColor(R.color.Grag));
			tv_zhuangye
					.setBackgroundColor(getResources().getColor(R.color.White));
			tv_zhuangye.setTextColor(getResources().getColor(R.color.Grag));
			tv_haohua.setBackgroundColor(getResources().getColor(
					R.color.App_Oragen));
			tv_haohua.setTextColor(getResources().getColor(R.color.White));
			// Same reset again, with type 2 for the third tab.
			type = 2;
			page = 1;
			TaoZhuangTeHuiActivity.this.isFrist = true;
			kword = "";
			taozhuang_et_key.setText("");
			productList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();

			getMenDianData();
			break;
		case R.id.taozhuang_btn_search:
			// Unlike the keyboard search action, the button empties the list before it sends the
			// request.
			kword = taozhuang_et_key.getText().toString();
			if (TextUtils.isEmpty(kword)) {
				PromptManager.showToast(TaoZhuangTeHuiActivity.this, "搜索关键字为空");
			} else {
				page = 1;
				productList.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				getMenDianData();
			}
			break;
		}

	}
}
