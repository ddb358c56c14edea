/*
 * Shows a searchable, paged grid of product encyclopedia entries grouped by a horizontal bar of
 * top-level categories. onCreate wires the views and listeners, then getDaSortData loads the
 * categories on a worker thread; its handler fills the bar and starts the first
 * GetProductbaikeData call. Every later load (search, category tap, pull down, pull up, clearing
 * the box) goes through GetProductbaikeData, whose handler advances page and either replaces or
 * appends productList. The shared fields kword, DaFenLeiId and page must be set before each load,
 * because the worker thread reads them when it builds the request.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.ShangPinBaiKeDbHelper;
import com.selnolin.yiteli.domin.DaSortM;
import com.selnolin.yiteli.domin.ProductBaikeM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.HorizontalListView;
import com.talnovex.view.HorizontalListView3Adapter;
import com.talnovex.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShangPinBaiKeActivity extends BaseActivity {

	private LinearLayout ll_tishi_baike;
	private HorizontalListView listview;
	private PullToRefreshScrollView baike_scrollview;
	private MyGridView gridview;
	private EditText et_key;
	private Button btn_search;
	private String kword = "";
	private ProgressDialog pd_dasort;
	private DaSortM dasort;
	/**
	 * One flag per category, parallel to daSortList, where 1 marks the highlighted entry and 0 the
	 * rest; it is built in ShowDaSortData and shared with the bar's adapter.
	 */
	private ArrayList<Integer> ItemClick;
	HorizontalListView3Adapter adapter;
	GridViewAdapter adapter2;
	private ShangPinBaiKeDbHelper SpbkDB;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread even
	 * though the worker thread posts to it; what 0 means success, while 1 (empty reply or
	 * exception) and 2 (server refusal) only close the dialog.
	 */
	Handler handler_daSort = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_dasort.isShowing()) {
				pd_dasort.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowDaSortData();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Index of the highlighted category, kept so the next tap can clear its flag.
	 */
	private int pos = 0;
	private List<DaSortM.DaSortInfo> daSortList = new ArrayList<DaSortM.DaSortInfo>();
	/**
	 * Category id sent as the "type" parameter of every product request.
	 */
	private String DaFenLeiId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangpinbaike);
		changTitle("商品百科");
		SpbkDB = new ShangPinBaiKeDbHelper(this);
		listview = (HorizontalListView) findViewById(R.id.shangpin_baike_listview);
		baike_scrollview = (PullToRefreshScrollView) findViewById(R.id.baike_scrollview);
		baike_scrollview.setMode(Mode.BOTH);
		gridview = (MyGridView) findViewById(R.id.shangpin_baike_gridview);
		et_key = (EditText) findViewById(R.id.baike_et_key);
		btn_search = (Button) findViewById(R.id.baike_btn_search);
		ll_tishi_baike = (LinearLayout) findViewById(R.id.ll_tishi_baike);
		gridview.setEmptyView(ll_tishi_baike);
		setLiserner();
		getDaSortData();
	}

	private void setLiserner() {
		// The keyboard's search action behaves like the search button, but hides the soft keyboard
		// first and returns true so the IME treats the action as consumed.
		et_key.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        if (imm.isActive()) {
			            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			        }

					kword = et_key.getText().toString();
					if (TextUtils.isEmpty(kword)) {
						PromptManager.showToast(ShangPinBaiKeActivity.this, "搜索关键字为空");
					} else {
						// A new keyword always restarts at the first page, so the success handler
						// replaces the list instead of appending.
						page = 1;
						GetProductbaikeData();
					}
					return true;
				}
				return false; 
			}
		});
		
		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				kword = et_key.getText().toString();
				if (TextUtils.isEmpty(kword)) {
					PromptManager.showToast(ShangPinBaiKeActivity.this, "搜索关键字为空");
				} else {
					page = 1;
					GetProductbaikeData();
				}
			}
		});
		et_key.addTextChangedListener(new TextWatcher() {
			CharSequence temp = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Once the box is emptied the keyword is dropped and page 1 is reloaded, so
				// clearing a search brings back the unfiltered category list.
				if (temp.length() == 0) {
					kword = "";
					page = 1;
					GetProductbaikeData();
				}
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Keeps exactly one local record per tapped entry: none found creates one, several
				// found are all deleted and recreated as one, and exactly one is left alone.
				List<ProductBaikeM.ProductBaikeInfo> list = SpbkDB.query(productList.get(position));
				if(list!=null&&list.size()>0){
					if(list.size()>1){
						SpbkDB.delectAll(list);
						SpbkDB.create(productList.get(position));
					}
			}else{
				SpbkDB.create(productList.get(position));
			}

				Intent intent = new Intent(ShangPinBaiKeActivity.this,
						ProductBaiKeDetailActivity.class);
				intent.putExtra("id", productList.get(position).getId());
				startActivity(intent);
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				page = 1;
				// The old flag is cleared before the new one is set; when the same entry is tapped
				// again both calls hit one index and it stays 1.
				ItemClick.set(pos, 0);
				ItemClick.set(position, 1);
				pos = position;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				DaFenLeiId = daSortList.get(pos).getId();
				GetProductbaikeData();
			}
		});
		baike_scrollview.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			// Computed once when the listener is created, so every later refresh shows that same
			// time as its last-updated label.
			String label = DateUtils.formatDateTime(
					ShangPinBaiKeActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				ILoadingLayout tt = refreshView.getLoadingLayoutProxy();
				tt.setLastUpdatedLabel(label);
				// Pull down restarts at page 1; pull up keeps page, which already points at the
				// next unloaded page.
				page = 1;
				GetProductbaikeData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				ILoadingLayout tt = refreshView.getLoadingLayoutProxy();
				tt.setLastUpdatedLabel(label);
				GetProductbaikeData();
			}
		});
	}

	private void getDaSortData() {
		// With no network only a toast is shown, so no dialog is created and the category bar
		// stays empty.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			// 无网络时提示
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_dasort = new ProgressDialog(this);
			pd_dasort.show();
			new Thread() {

				@Override
				public void run() {
					try {

						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getbtype");

						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_daSort.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							dasort = gson.fromJson(jsonStr, DaSortM.class);

							// A msgcode of "1" is the only success case; a missing msgcode throws
							// inside the try and is reported as what 1.
							if (dasort.getMsgcode().equals("1")) {
								handler_daSort.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = dasort.getMsg();
								handler_daSort.sendMessage(msg);
							}

						}
					} catch (Exception e) {
						handler_daSort.sendEmptyMessage(1);
					}

				}

			}.start();
		}
	}

	private void ShowDaSortData() {
		daSortList = dasort.getData();
		// Flags are rebuilt to match the fetched category count; setting index pos assumes the
		// list is not empty, and pos is 0 on the first load.
		ItemClick = new ArrayList<Integer>();
		for (int i = 0; i < daSortList.size(); i++) {
			ItemClick.add(0);
		}
		ItemClick.set(pos, 1);
		adapter = new HorizontalListView3Adapter(this, daSortList, ItemClick);
		listview.setAdapter(adapter);
		// The first product load always uses the first category, matching the highlight while pos
		// is 0.
		DaFenLeiId = daSortList.get(0).getId();
		GetProductbaikeData();
	}

	private ProductBaikeM productdata;
	private ProgressDialog pd_product;
	Handler handler_product = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each load ends by closing its dialog and stopping the pull-to-refresh animation,
			// whatever the outcome.
			if (pd_product.isShowing()) {
				pd_product.dismiss();
			}
			baike_scrollview.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// page is advanced before ShowProductBaike runs, so there a value of 2 means page
				// 1 has just arrived.
				page++;
				ShowProductBaike();
				break;
			case 2:
				// A refusal on the first page empties the grid so the empty-view hint appears; on
				// later pages the existing rows stay and the server's message is shown instead.
				if (page == 1) {
					productList.clear();
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
				} else {
					PromptManager.showToast(ShangPinBaiKeActivity.this,
							msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	private List<ProductBaikeM.ProductBaikeInfo> productList = new ArrayList<ProductBaikeM.ProductBaikeInfo>();
	/**
	 * Next page to request, sent as "index1"; it is 1 before a fresh load and incremented on each
	 * success.
	 */
	private int page = 1;

	private void GetProductbaikeData() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			// 无网络时提示
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			// A new dialog is created for every call, and the handler closes only the one stored
			// most recently.
			pd_product = new ProgressDialog(this);
			pd_product.show();
			new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("type", DaFenLeiId);
						params.put("action", "o_gettelists");
						// The keyword parameter is omitted entirely when empty, rather than sent
						// blank.
						if (!TextUtils.isEmpty(kword)) {
							params.put("kword", kword);
						}
						params.put("index1", page);
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_product.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							productdata = gson.fromJson(jsonStr,
									ProductBaikeM.class);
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

	private void ShowProductBaike() {
		try {
			if (productdata != null) {
				// Example: a search sets page to 1, the reply arrives and page becomes 2, so the
				// list is cleared and refilled; a pull up then requests index1 2, page becomes 3,
				// and the rows are appended.
				if (page == 2) {
					productList.clear();
				}
				productList.addAll(productdata.getData());
			}
			// The adapter reads productList directly, so it is created once and later only told to
			// redraw.
			if (adapter2 == null) {
				adapter2 = new GridViewAdapter();
				gridview.setAdapter(adapter2);
			} else {
				adapter2.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}

	}

	private String[] str2 = { "气动螺丝刀", "气动拔钉枪", "弯头型喷水枪", "金属加工工具", "家具制造工具",
			"建筑加工工具" };
	private int[] img2 = { R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher, R.drawable.ic_launcher };

	/**
	 * Presents productList as grid cells holding a title and a remote logo, reading the activity's
	 * list on every call.
	 */
	public class GridViewAdapter extends BaseAdapter {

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
			// A fresh cell is inflated on each call and convertView is not reused.
			convertView = LayoutInflater.from(ShangPinBaiKeActivity.this)
					.inflate(R.layout.item_baike_listview, null);
			final ImageView img = (ImageView) convertView
					.findViewById(R.id.baike_item_img);
			TextView textview = (TextView) convertView
					.findViewById(R.id.baoke_name);
			textview.setText(productList.get(position).getTitle());
			// 使用ImageLoader加载网络图片
			ImageLoader.getInstance().displayImage(
					HttpIp.Ip + productList.get(position).getLogo(), img,

					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason arg2) {
							img.setBackgroundResource(R.drawable.ic_launcher);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							img.setImageBitmap(CommonUtil
									.getRoundedCornerBitmap(arg2, 20));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

			return convertView;
		}

	}
}
