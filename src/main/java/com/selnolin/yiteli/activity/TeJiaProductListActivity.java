/*
 * Lists discounted goods from o_getgoods, page by page, in a pull-to-refresh list. The screen's
 * state is the keyword, the price bounds, the brand and category ids, and index1, which is the
 * next page to load. A search, a result from the filter and a pull down each reset index1 to 1 and
 * reload; a pull up loads the next page. GetData builds the request on the main thread and runs it
 * on a background thread. It leaves the parsed answer in productdata for handler_product, which
 * replaces or extends productList and refreshes ProductAdapter.
 */
package com.selnolin.yiteli.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.ProductM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Special prices (started from the home tab): the goods that have an old price, o_getgoods with
 * "tejia", searched by keyword and filtered through ProductSaiXuanActivity, page by page. A row
 * opens ProductDetailActivity with "tejia" = "tejia" and the old price.
 */
public class TeJiaProductListActivity extends BaseActivity {
	/** ProductSaiXuanActivity's price rows; the filter answers the row index. */
	private static final String[] PRICES = { "", "0-100", "100-500", "500-1500", "1500-3000", "3000-35000" };

	private PullToRefreshListView lv_product;
	private EditText et_key;
	private List<ProductM.ProductInfo> productList = new ArrayList<ProductM.ProductInfo>();
	private ProductAdapter adapter = new ProductAdapter();
	private ProductM productdata;
	/**
	 * An empty value means no filter, and GetData sends only the non-empty ones. The values
	 * persist across searches, so a new keyword still applies the last price, brand and category.
	 */
	private String kword = "", minp = "", maxp = "", bid = "", tid = "";
	/** The page to load next, from 1. */
	private int index1 = 1;

	/** what 0: a page arrived; 2: refused with msg; 1: no answer. */
	Handler handler_product = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ends the pull animation for every outcome, failure included.
			lv_product.onRefreshComplete();
			if (msg.what == 0) {
				// Page 1 replaces the list and later pages are appended. index1 advances only
				// after a page arrives, so a failed pull up asks for the same page again.
				if (index1 == 1) {
					productList.clear();
				}
				index1++;
				productList.addAll(productdata.getData());
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2 && index1 == 1) {
				productList.clear();
				adapter.notifyDataSetChanged();
				PromptManager.showToast(TeJiaProductListActivity.this, (String) msg.obj);
			} else if (msg.what == 2) {
				PromptManager.showToast(TeJiaProductListActivity.this, "没有更多数据");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tejia_product_list);
		changTitle("特价商品");
		lv_product = (PullToRefreshListView) findViewById(R.id.lv_product);
		// BOTH enables pull down, which reloads from page 1, and pull up, which loads the next
		// page.
		lv_product.setMode(PullToRefreshBase.Mode.BOTH);
		lv_product.setEmptyView(findViewById(R.id.ll_tishi_tejia));
		lv_product.setAdapter(adapter);
		et_key = (EditText) findViewById(R.id.tejia_et_key);
		findViewById(R.id.tejia_btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		// The filter is asked for one kind ("flag"): 0 price, 1 brand, 2 category.
		findViewById(R.id.toubu_saixuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TeJiaProductListActivity.this).setItems(new String[] { "价格", "品牌", "品类" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Request 12; onActivityResult acts on it only when the result is
								// 13.
								startActivityForResult(new Intent(TeJiaProductListActivity.this, ProductSaiXuanActivity.class)
										.putExtra("flag", which), 12);
							}
						}).show();
			}
		});
		lv_product.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				index1 = 1;
				GetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				GetData();
			}
		});
		lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header as position 0.
				ProductM.ProductInfo info = productList.get(position - 1);
				Intent intent = new Intent(TeJiaProductListActivity.this, ProductDetailActivity.class);
				intent.putExtra("id", info.getGid());
				intent.putExtra("tejia", "tejia");
				intent.putExtra("oldprice", info.getOldprice());
				startActivity(intent);
			}
		});
		GetData();
	}

	private void search() {
		// The keyword is taken as typed, without trimming, and the other filters are kept.
		kword = et_key.getText().toString();
		index1 = 1;
		GetData();
	}

	/** The filter answers result 13 with "flag" (0 price row, 1 brand, 2 category) and "id". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12 && resultCode == 13) {
			String id = data.getStringExtra("id");
			switch (data.getIntExtra("flag", -1)) {
			case 0:
				// Turns the price row's text into two bounds. Appending "-" and splitting with
				// limit -1 keeps empty parts, so there are always at least two. Row 2: "100-500-"
				// gives ["100","500",""], so minp is 100 and maxp is 500. Row 0: "-" gives
				// ["",""], which clears both bounds. id must be a row index from 0 to 5.
				String[] range = (PRICES[Integer.valueOf(id)] + "-").split("-", -1);
				minp = range[0];
				maxp = range[1];
				break;
			case 1:
				bid = id;
				break;
			case 2:
				tid = id;
				break;
			}
			// Any filter change restarts from page 1, so the list is replaced rather than
			// extended.
			index1 = 1;
			GetData();
		}
	}

	/**
	 * There is no network check or progress dialog here; a failed request shows up only as message
	 * 1 in the handler.
	 */
	private void GetData() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "o_getgoods");
		params.put("tejia", "1");
		// index1 is read now, on the main thread; the handler advances it when the page comes
		// back.
		params.put("index1", index1);
		String[][] filters = { { "kword", kword }, { "minp", minp }, { "maxp", maxp }, { "bid", bid }, { "tid", tid } };
		for (String[] f : filters) {
			if (!TextUtils.isEmpty(f[1])) {
				params.put(f[0], f[1]);
			}
		}
		new Thread() {
			public void run() {
				try {
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
					// A null or unparsable answer makes Gson or getMsgcode throw, which lands in
					// message 1.
					productdata = new Gson().fromJson(jsonStr, ProductM.class);
					if (productdata.getMsgcode().equals("1")) {
						handler_product.sendEmptyMessage(0);
					} else {
						// obtainMessage carries the server's msg as obj, and the handler shows it.
						handler_product.obtainMessage(2, productdata.getMsg()).sendToTarget();
					}
				} catch (Exception e) {
					handler_product.sendEmptyMessage(1);
				}
			}
		}.start();
	}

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
			if (convertView == null) {
				// The strike-through is set only when a row is first inflated; recycled rows keep
				// it, so every row's old price is crossed out.
				convertView = LayoutInflater.from(TeJiaProductListActivity.this).inflate(R.layout.item_product_list, null);
				((TextView) convertView.findViewById(R.id.product_price1)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			ProductM.ProductInfo info = productList.get(position);
			((TextView) convertView.findViewById(R.id.product_pinpai)).setText(info.getBname());
			((TextView) convertView.findViewById(R.id.product_name)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.product_price)).setText("￥" + info.getPrice());
			((TextView) convertView.findViewById(R.id.product_price1)).setText("￥" + info.getOldprice());
			// Image paths are relative to HttpIp.Ip.
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getImage(), (ImageView) convertView.findViewById(R.id.product_img));
			return convertView;
		}
	}
}
