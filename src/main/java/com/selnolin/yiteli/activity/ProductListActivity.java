/*
 * Shows a paged, searchable product list. GetData posts the current filters and page number on a
 * worker thread, and handler_product takes the reply on the main thread, where ShowProduct merges
 * it into productList for ProductAdapter. A change of keyword, sort tab or filter, or a pull-down,
 * resets index1 to 1 and starts a new query. A pull-up asks for the next page under the same
 * query. index1 is the page to ask for next and only moves up when a page arrives.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.ProductM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductListActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Category and brand sent with each request; both come from the opening intent and may be
	 * replaced by the filter screen's result.
	 */
	private String bid = "", tid = "";

	private PullToRefreshListView lv_product;
	private ProductAdapter adapter;

	private TextView tv_tag1, tv_tag2, tv_tag3, tv_tag4, tv_1, tv_2, tv_3, tv_4;
	private LinearLayout lay_1, lay_2, lay_3, lay_4, ll_tishi_product;

	private ProgressDialog pd_product;

	private ProductM productdata;
	private ImageLoader mImage;

	private Button btn_search;
	private EditText et_key;

	/**
	 * Runs on the main thread that created it; arg1 carries the query number and what selects the
	 * outcome: 0 is a page of data, 1 an empty reply or exception, 2 a reply whose msgcode isn't
	 * "1".
	 */
	Handler handler_product = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply to a query that a newer one has replaced is dropped.
			if (msg.arg1 != query)
				return;
			// Any accepted reply, including what 1, closes the dialog and the pull spinner first;
			// what 1 does nothing more.
			if (pd_product.isShowing())
				pd_product.dismiss();

			lv_product.onRefreshComplete();

			switch (msg.what) {
			case 0:
				// Advanced before ShowProduct, so a first page leaves index1 at 2, which
				// ShowProduct takes as the sign to replace the rows.
				index1++;
				productdata = (ProductM) msg.obj;
				ShowProduct();
				break;

			case 2:
				// On page 1 the old rows are cleared, so the empty view shows along with the
				// server's message; on later pages the current rows stay and only a toast appears.
				if (index1 == 1) {
					productList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					PromptManager.showToast(ProductListActivity.this,msg.obj.toString());
				} else {
					PromptManager.showToast(ProductListActivity.this,"没有更多数据");
				}
				break;

			}
		}

	};

	/**
	 * Price range bounds set from the filter screen's bucket; an empty bound is left out of the
	 * request.
	 */
	private String minp = "";
	private String maxp = "";
	private String kword = "";
	/**
	 * Sort code sent as orderby; the first three tabs set it to 0, 1 and 2.
	 */
	private String orderby = "0";
	private String sc = "";
	/**
	 * Page to request next, starting at 1; each successful reply adds one.
	 */
	private int index1 = 1;
	/** Counts the queries, the loads that start at page 1; a reply carries its query's number. */
	private int query = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		changTitle("商品列表");
		intitView();
		// These extras may be absent; empty or null values are simply left out of the request.
		tid = getIntent().getStringExtra("tid");
		bid = getIntent().getStringExtra("bid");
		kword = getIntent().getStringExtra("key");
		if (!TextUtils.isEmpty(kword)) {
			et_key.setText(kword);
		}
		setListener();
		GetData();
		lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				// Row positions run one ahead of productList, so row 1 opens item 0.
				intent.putExtra("id", productList.get(position - 1).getGid());
				startActivity(intent);
			}

		});

	}

	/**
	 *  设置监听事件
	 */
	private void setListener() {
		lay_1.setOnTouchListener(this);
		lay_2.setOnTouchListener(this);
		lay_3.setOnTouchListener(this);
		lay_4.setOnTouchListener(this);
		btn_search.setOnTouchListener(this);
		// Returning true only for the search action consumes it; other editor actions pass on.
		et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSend = false;
				// 点击搜索后回车隐藏软键盘
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//隐藏软键盘  
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
					}
					// An empty keyword only toasts and loads nothing, though kword is still set to
					// the empty text.
					kword = et_key.getText().toString();
					if (TextUtils.isEmpty(kword)) {
						PromptManager.showToast(ProductListActivity.this, "搜索关键字为空");
					} else {
						index1 = 1;
						GetData();
					}
					isSend = true;
				}
				return isSend;
			}
		});
		lv_product.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			// The label is built once when the listener is made, so every pull shows the time the
			// screen was set up.
			String label = DateUtils.formatDateTime(ProductListActivity.this,
					System.currentTimeMillis(), 
					DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉刷新
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// Pull-down starts a new query from page 1, which replaces the rows when it
				// arrives.
				index1 = 1;
				GetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加载
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// Keeps index1 and the current query, so the next page is appended and still
				// accepted by the handler.
				GetData();
			}
		});
		et_key.addTextChangedListener(new TextWatcher() {
			private CharSequence temp = "";
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				temp = str;
			}
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
			public void afterTextChanged(Editable s) {
				// Clearing the box reloads page 1 without a keyword; a non-empty edit waits for a
				// search action or the button.
				if (temp.length() == 0) {
					kword = "";
					index1 = 1;
					GetData();
				}
			}
		});
		
	}

	/**
	 * 初始化
	 */
	private void intitView() {
		lv_product = (PullToRefreshListView) findViewById(R.id.lv_product);
		// BOTH lets the list be pulled down to reload and pulled up to load the next page.
		lv_product.setMode(PullToRefreshBase.Mode.BOTH);
		ll_tishi_product = (LinearLayout) findViewById(R.id.ll_tishi_product);
		// The hint layout shows whenever the adapter has no rows.
		lv_product.setEmptyView(ll_tishi_product);

		lay_1 = (LinearLayout) findViewById(R.id.lay_1);
		tv_1 = (TextView) findViewById(R.id.tv_1);

		lay_2 = (LinearLayout) findViewById(R.id.lay_2);
		tv_2 = (TextView) findViewById(R.id.tv_2);

		lay_3 = (LinearLayout) findViewById(R.id.lay_3);
		tv_3 = (TextView) findViewById(R.id.tv_3);

		lay_4 = (LinearLayout) findViewById(R.id.lay_4);
		tv_4 = (TextView) findViewById(R.id.tv_4);

		tv_tag1 = (TextView) findViewById(R.id.tv_tag1);
		tv_tag2 = (TextView) findViewById(R.id.tv_tag2);
		tv_tag3 = (TextView) findViewById(R.id.tv_tag3);
		tv_tag4 = (TextView) findViewById(R.id.tv_tag4);

		btn_search = (Button) findViewById(R.id.btn_search);
		et_key = (EditText) findViewById(R.id.product_et_key);
		et_key.setHint("搜索工具猫商品");
	}

	/**
	 * Only toasts and stops a pull's spinner when offline. The request runs on a new thread each
	 * call, and nothing stops two calls from overlapping; each reply carries its data and its
	 * query's number to the handler, which drops the replies of a replaced query.
	 */
	private void GetData() {
		// A value of 0 is taken as no network; then no request, dialog or query change happens.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(ProductListActivity.this,
					"当前无网络连接，请检查网络设置");
			lv_product.onRefreshComplete();
		} else {
			pd_product = new ProgressDialog(ProductListActivity.this);
			// Only a new query shows the dialog and gets a new number; a next-page load reuses the
			// current one.
			if (index1 == 1) {
				pd_product.show();
				query++;
			}
			// Captured on the main thread so the reply is matched to the query that was current
			// when the request was made.
			final int asked = query;
			new Thread() {
				public void run() {
					try {
						// Empty filters are left out of the map; index1 is always sent as the page
						// number.
						HashMap<String, Object> params = new HashMap<String, Object>();
						if (!TextUtils.isEmpty(tid)) {
							params.put("tid", tid);
						}
						if (!TextUtils.isEmpty(bid)) {
							params.put("bid", bid);
						}
						if (!TextUtils.isEmpty(minp)) {
							params.put("minp", minp);
						}
						if (!TextUtils.isEmpty(maxp)) {
							params.put("maxp", maxp);
						}
						if (!TextUtils.isEmpty(kword)) {
							params.put("kword", kword);
						}
						if (!TextUtils.isEmpty(orderby)) {
							params.put("orderby", orderby);
						}
						if (!TextUtils.isEmpty(sc)) {
							params.put("sc", sc);
						}
						params.put("index1", index1);
						params.put("action", "o_getgoods");
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_product.obtainMessage(1, asked, 0).sendToTarget();
						} else {
							Gson gson = new Gson();
							ProductM productdata = gson.fromJson(jsonStr,
									ProductM.class);
							// msgcode "1" means data came back; any other code sends the server's
							// msg text as what 2.
							if (productdata.getMsgcode().equals("1")) {
								handler_product.obtainMessage(0, asked, 0, productdata).sendToTarget();
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.arg1 = asked;
								msg.obj = productdata.getMsg();
								handler_product.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_product.obtainMessage(1, asked, 0).sendToTarget();
					}
				};
			}.start();
		}
	}

	/**
	 * Rows shown by ProductAdapter; only the main thread changes it, through the handler and
	 * ShowProduct.
	 */
	private List<ProductM.ProductInfo> productList = new ArrayList<ProductM.ProductInfo>();

	private void ShowProduct() {
		try {
			if (productdata != null) {
				// index1 is 2 right after a first page arrives, so a new query replaces the rows
				// while later pages are appended. Example: page 1 arrives, index1 goes 1 to 2, the
				// list is cleared and refilled; page 2 arrives, index1 goes 2 to 3, rows are
				// appended.
				if (index1 == 2) {
					productList.clear();
				}
				productList.addAll(productdata.getData());
			}
			// The adapter is made when the first data arrives and is only notified afterwards.
			if (adapter == null) {
				adapter = new ProductAdapter();
				lv_product.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Binds each productList row to item_product_list, reusing inflated rows through the
	 * ViewHolder kept in each view's tag.
	 */
	public class ProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			mImage = new ImageLoader(ProductListActivity.this);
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
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductListActivity.this)
						.inflate(R.layout.item_product_list, null);
				ViewHolder holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.product_img);
				holder.tv_pinpai = (TextView) convertView
						.findViewById(R.id.product_pinpai);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.product_price);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			final ProductM.ProductInfo info = productList.get(position);
			holder.tv_pinpai.setText(info.getBname());
			holder.tv_name.setText(info.getName());
			holder.tv_name.setSingleLine(false);
			holder.tv_name.setMaxLines(2);
			holder.tv_price.setText(info.getPrice() + "");
			final ImageView img = holder.img;
			// The image path is joined to HttpIp.Ip; on failure the launcher icon is set as the
			// background, on success the bitmap replaces the image.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					HttpIp.Ip + "" + info.getImage(), img,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							img.setBackgroundResource(R.drawable.ic_launcher);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							img.setImageBitmap(arg2);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			return convertView;
		}

		public class ViewHolder {
			private ImageView img;
			private TextView tv_pinpai, tv_name, tv_price;
			@SuppressWarnings("unused")
			private LinearLayout linear;
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touch event on any of the five views first turns all four tab labels black and
		// hides their tags, so only the tab released last ends up red.
		setAllBlock();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Dimming on press and restoring on up or cancel gives touch feedback; each of these
			// views needs a background for this.
			view.getBackground().setAlpha(100); // 按下时背景透明度改变
			break;
		case MotionEvent.ACTION_CANCEL:
			view.getBackground().setAlpha(255); // 恢复背景透明度
			break;
		case MotionEvent.ACTION_UP:
			view.getBackground().setAlpha(255); // 恢复按下时背景透明度

			switch (view.getId()) {
			case R.id.btn_search:
				kword = et_key.getText().toString();
				if (TextUtils.isEmpty(kword)) {
					PromptManager.showToast(ProductListActivity.this, "搜索关键字为空");
				} else {
					index1 = 1;
					GetData();
				}
				break;

			case R.id.lay_1:
				tv_1.setTextColor(getResources().getColor(R.color.App_Red));
				orderby = "0";
				index1 = 1;
				GetData();
				break;

			case R.id.lay_2:
				tv_2.setTextColor(getResources().getColor(R.color.App_Red));
				orderby = "1";
				index1 = 1;
				GetData();
				break;

			case R.id.lay_3:
				tv_3.setTextColor(getResources().getColor(R.color.App_Red));
				orderby = "2";
				index1 = 1;
				GetData();
				break;

			case R.id.lay_4:
				tv_4.setTextColor(getResources().getColor(R.color.App_Red));
				Intent sintent = new Intent(ProductListActivity.this,
						ProductSaiXuan1Activity.class);
				// Request code 12 is matched in onActivityResult, which also expects result code
				// 13.
				startActivityForResult(sintent, 12);
				break;

			}
			break;
		}
		// Returning false leaves the event to the view's own handling as well.
		return false;
	}

	private void setAllBlock() {
		tv_1.setTextColor(Color.BLACK);
		tv_2.setTextColor(Color.BLACK);
		tv_3.setTextColor(Color.BLACK);
		tv_4.setTextColor(Color.BLACK);
		tv_tag1.setVisibility(View.INVISIBLE);
		tv_tag2.setVisibility(View.INVISIBLE);
		tv_tag3.setVisibility(View.INVISIBLE);
		tv_tag4.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code changes nothing and loads nothing.
		if (requestCode == 12 && resultCode == 13) {
			String priceId = data.getStringExtra("price");
			// Brand and category are replaced by the ones the filter screen returns; where it
			// returns none, the list keeps the brand or category it was opened with.
			bid = data.getStringExtra("pinpai");
			if (TextUtils.isEmpty(bid)) bid = getIntent().getStringExtra("bid");
			tid = data.getStringExtra("sort");
			if (TextUtils.isEmpty(tid)) tid = getIntent().getStringExtra("tid");
			// A cleared filter returns no price, which clears the range like bucket 0.
			if (TextUtils.isEmpty(priceId)) priceId = "0";
			if (!TextUtils.isEmpty(priceId)) {
				// Maps the bucket index to bounds; for example "3" gives minp 500 and maxp 1500,
				// while "6" sets only minp 5000. An index outside 0 to 6 keeps the previous range.
				switch (Integer.valueOf(priceId)) {
				case 0:
					minp = "";
					maxp = "";
					break;
				case 1:
					minp = "0";
					maxp = "100";
					break;
				case 2:
					minp = "100";
					maxp = "500";
					break;
				case 3:
					minp = "500";
					maxp = "1500";
					break;
				case 4:
					minp = "1500";
					maxp = "3000";
					break;
				case 5:
					minp = "3000";
					maxp = "5000";
					break;
				case 6:
					minp = "5000";
					maxp = "";
					break;
				}
			}
			// Applies the new filters as a new query from page 1.
			index1 = 1;
			GetData();
		}
	}

}
