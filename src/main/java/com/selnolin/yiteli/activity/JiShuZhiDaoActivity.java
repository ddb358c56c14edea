/*
 * Shows a paged list of technical guidance entries, either articles or videos, fetched from the
 * server with an optional search keyword, and opens a detail screen for a tapped entry. GetData
 * posts the page number, keyword and type on a worker thread, stores the parsed reply in
 * productdata and signals handler_product. On success the handler advances page and calls
 * ShowProduct, which fills productList for ProductAdapter. The search box, search button,
 * article/video tabs, pull-to-refresh and onResume all share page, kword and type, and each resets
 * or keeps page before calling GetData. Tapped entries are also recorded through JiShuDbHelper.
 */
package com.selnolin.yiteli.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.JiShuDbHelper;
import com.selnolin.yiteli.domin.JiShuZhiDaoM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("CutPasteId")
public class JiShuZhiDaoActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView lv_product;
	private EditText jishu_et_key;
	private Button jishu_btn_search;
	private LinearLayout jishu_daohang;
	private TextView jishu_wenzhang;
	private TextView jishu_shipin;

	private ProgressDialog pd_product;
	/**
	 * Page number sent as index1 on the next request; it starts at 1 and rises by one after each
	 * successful load, so once the first page has arrived it is 2.
	 */
	private int page = 1;
	private ProductAdapter adapter;
	private LinearLayout ll_tishi_tejia;
	private LinearLayout toubu_saixuan;
	/**
	 * Last parsed server reply; GetData writes it on the worker thread and ShowProduct reads it on
	 * the main thread after message 0.
	 */
	private JiShuZhiDaoM productdata;
	
	private JiShuDbHelper jishuDb;

	/**
	 * Runs on the main thread for GetData's results: what 0 is success, 2 is a server reply with a
	 * failure code and its text in obj, and 1 (empty reply or exception) only gets the dialog
	 * dismissal and refresh completion done at the top.
	 */
	Handler handler_product = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Done before the switch because every outcome ends the wait, including message 1,
			// which has no case of its own.
			if (pd_product.isShowing()) {
				pd_product.dismiss();
			}
			lv_product.onRefreshComplete();
			switch (msg.what) {
				case 0:
					// Incremented before ShowProduct so that a first-page load leaves page at 2,
					// which ShowProduct takes as the signal to replace the list rather than append
					// to it.
					page = page + 1;
					ShowProduct();
					break;
				case 2:
					// A failure on the first page empties the list so results from an earlier
					// keyword or tab are not left showing; on later pages the loaded rows stay and
					// the server message is shown instead.
					if (page == 1) {
						productList.clear();
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					} else {
						PromptManager.showToast(JiShuZhiDaoActivity.this,
								msg.obj.toString());
					}
					break;
			}
		}
	};
	private String kword = "";
	private int type=0; //0技术文章1技术视频
	private List<JiShuZhiDaoM.JiShuZhiDaiInfo> productList = new ArrayList<JiShuZhiDaoM.JiShuZhiDaiInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tejia_product_list);
		changTitle("技术指导");
		
		jishuDb = new JiShuDbHelper(this);

		lv_product = (PullToRefreshListView) findViewById(R.id.lv_product);
		lv_product.setMode(PullToRefreshBase.Mode.BOTH);
		
		ll_tishi_tejia = (LinearLayout) findViewById(R.id.ll_tishi_tejia);
		jishu_daohang = (LinearLayout) findViewById(R.id.jishu_daohang);
		
		jishu_wenzhang = (TextView) findViewById(R.id.jishu_wenzhang);
		jishu_shipin = (TextView) findViewById(R.id.jishu_shipin);
		
		jishu_wenzhang.setOnClickListener(this);
		jishu_shipin.setOnClickListener(this);
		
		//设置导航条是可见的
		jishu_daohang.setVisibility(View.VISIBLE);

		lv_product.setEmptyView(ll_tishi_tejia);
		toubu_saixuan = (LinearLayout) findViewById(R.id.toubu_saixuan);
		toubu_saixuan.setVisibility(View.GONE);

		jishu_et_key = (EditText) findViewById(R.id.tejia_et_key);
		jishu_btn_search = (Button) findViewById(R.id.tejia_btn_search);

		jishu_et_key.addTextChangedListener(new TextWatcher() {
			// Holds the latest text seen, so afterTextChanged can check it after each edit.
			CharSequence temp = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box drops the keyword and reloads the first page of the unfiltered
				// list; setting non-empty text, as onCreate does, triggers no fetch here.
				if (temp.length() == 0) {
					kword = "";
					page = 1;
					GetData();
				}
			}
		});

		jishu_btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kword = jishu_et_key.getText().toString();
				// An empty keyword is rejected rather than fetched; clearing the box already
				// reloads through the text watcher.
				if (TextUtils.isEmpty(kword)) {
					PromptManager.showToast(JiShuZhiDaoActivity.this,
							"搜索关键字为空");
				} else {
					page = 1;
					GetData();
				}
			}
		});

		lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				/******************************************点击后将新闻对象添加到集合中去，并且判断是否已近浏览过*******************************************************************/
				//因为添加了头部（header），所以点击索引相对减掉了1，第二个item为索引为1
				List<JiShuZhiDaoM.JiShuZhiDaiInfo> query = jishuDb.query(productList.get(position-1));
				// Keeps one stored record per entry: if none is found one is created, if more than
				// one is found all are deleted and one is recreated, and exactly one is left as it
				// is.
				if(query!=null&&query.size()>0){
					if(query.size()>1){
						jishuDb.delectAll(query);
						jishuDb.create(productList.get(position-1));
					}
				}else{
					jishuDb.create(productList.get(position-1));
				}
				// This local type is the entry's string type and shadows the tab field; article
				// "0" opens the detail screen with type 1 and video "1" with type 2, while other
				// values open nothing.
				String type = productList.get(position-1).getType();
				if(type.equals("0")){
					//新闻文章类型
					Intent intent=new Intent(JiShuZhiDaoActivity.this,JieJueFangAnDetailActivity.class);
					intent.putExtra("id", productList.get(position-1).getId());
					intent.putExtra("type",1);
					startActivity(intent);
				}else if(type.equals("1")){
					//视频类型
					Intent intent=new Intent(JiShuZhiDaoActivity.this,JieJueFangAnDetailActivity.class);
					intent.putExtra("id", productList.get(position-1).getId());
					intent.putExtra("type",2);
					startActivity(intent);
				}
			}
		});
		
		lv_product.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			// Formatted once when the listener is built, so every refresh shows the time the
			// screen was created, not the time of the pull.
			String label = DateUtils.formatDateTime(JiShuZhiDaoActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// Pull-down restarts from page 1; pull-up keeps page, which already points past
				// the last loaded page, so it appends the next one.
				page = 1;
				GetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				GetData();
			}
		});
		// kword comes from the launching intent once; a keyword searched since is kept.
		kword = getIntent().getStringExtra("kword");
		// getStringExtra can give null here; GetData and the search button test with
		// TextUtils.isEmpty, which treats null like empty.
		if (!TextUtils.isEmpty(kword)) {
			jishu_et_key.setText(kword);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the first page, for the keyword searched last.
		page = 1;
		GetData();
	}

	private void GetData() {
		// A result of 0 is treated as no connection; in that case no dialog is shown and no
		// request is made.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(JiShuZhiDaoActivity.this, 
					"当前无网络连接，请检查网络设置");
		} else {
			// Each request gets a new dialog and replaces the field, so the handler dismisses the
			// most recent one.
			pd_product = new ProgressDialog(JiShuZhiDaoActivity.this);
			pd_product.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("index1", page);
						// The keyword is sent only when non-empty; without it the server gets just
						// page, action and type, e.g. index1=1 and type=0 for the first article
						// page.
						if (!TextUtils.isEmpty(kword)) {
							params.put("kword", kword);
						}
						params.put("action", "o_gettalists");
						params.put("type", type);
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_product.sendEmptyMessage(1);
						} else {
							Gson gson=new Gson();
							productdata = gson.fromJson(jsonStr,JiShuZhiDaoM.class);
							// msgcode "1" means success; any other code forwards msg to the
							// handler as message 2.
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
				};
			}.start();
		}
	}
	
	private void ShowProduct() {
		try {
			if (productdata != null) {
				// page is 2 only right after a first-page load, so here the old rows are replaced;
				// later pages are appended, e.g. at page 3 the second page's rows are added.
				if (page == 2) {
					productList.clear();
				}
				productList.addAll(productdata.getData());
			}
			// The adapter reads productList directly, so creating it once and then notifying it is
			// enough to show changes.
			if (adapter == null) {
				adapter = new ProductAdapter();
				lv_product.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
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
			// Inflates the row and caches its views in a ViewHolder only for new rows; recycled
			// rows reuse the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(JiShuZhiDaoActivity.this).inflate(R.layout.item_product_list, null);
				ViewHolder holder = new ViewHolder();
				holder.logo = (ImageView) convertView.findViewById(R.id.product_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.tv_auth = (TextView) convertView.findViewById(R.id.product_auth);
				holder.tv_time = (TextView) convertView.findViewById(R.id.product_pinpai);
				holder.tv_keys = (TextView) convertView.findViewById(R.id.product_price1);
				
				holder.tv_wu1 = (TextView) convertView.findViewById(R.id.prodect_pinpai1);
				holder.tv_wu2 = (TextView) convertView.findViewById(R.id.product_price);
				holder.isShiPin = (ImageView) convertView.findViewById(R.id.img_shipin);
				holder.shipin_bg = (ImageView) convertView.findViewById(R.id.product_shipin_bg);
				holder.product_shipin_btn = (ImageView) convertView.findViewById(R.id.product_shipin_btn);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			JiShuZhiDaoM.JiShuZhiDaiInfo info = productList.get(position);
			holder.tv_name.setText(info.getTitle());
			holder.tv_name.setSingleLine(true);
			holder.tv_auth.setText("作者："+info.getAuthor());
			holder.tv_auth.setVisibility(View.VISIBLE);
			
			holder.tv_time.setText("发布时间："+info.getTime());
			// A missing keyword list shows 无 instead of the text null.
			holder.tv_keys.setText("关键字："+(info.getKeywords()==null?"无":info.getKeywords()));
			
			holder.tv_wu1.setVisibility(View.GONE);
			holder.tv_wu2.setVisibility(View.GONE);
			
			// The video overlays are set for both types because a recycled row may still carry the
			// other type's visibility.
			if(info.getType().equals("0")){
				holder.isShiPin.setVisibility(View.GONE);
				holder.shipin_bg.setVisibility(View.GONE);
				holder.product_shipin_btn.setVisibility(View.GONE);
			}else if(info.getType().equals("1")){
				holder.isShiPin.setVisibility(View.VISIBLE);
				holder.shipin_bg.setVisibility(View.VISIBLE);
				holder.product_shipin_btn.setVisibility(View.VISIBLE);
			}
			
			final ImageView img=holder.logo;
			// The image URL is HttpIp.Ip joined with the entry's logo path; on failure the
			// launcher icon is set as the background, and on success the bitmap is shown with its
			// corners rounded at radius 20.
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getLogo(),
					img, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					img.setBackgroundResource(R.drawable.ic_launcher);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					img.setImageBitmap(CommonUtil.getRoundedCornerBitmap(loadedImage, 20.0F));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			return convertView;
		}

		public class ViewHolder {
			private ImageView logo;
			private TextView tv_name;
			private TextView tv_auth;
			private TextView tv_time;
			private TextView tv_keys;
			
			private TextView tv_wu1;
			private TextView tv_wu2;
			private ImageView isShiPin;
			private ImageView img_shipin;
			private ImageView shipin_bg;
			private ImageView product_shipin_btn;
		}
	}

	@Override
	public void onClick(View v) {
		// Highlights the chosen tab and greys the other; a reload from page 1 happens only when
		// the type actually changes, so tapping the active tab again only recolours it.
		switch (v.getId()) {
			case R.id.jishu_wenzhang:
				jishu_wenzhang.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
				jishu_wenzhang.setTextColor(getResources().getColor(R.color.White));
				jishu_shipin.setBackgroundColor(getResources().getColor(R.color.White));
				jishu_shipin.setTextColor(getResources().getColor(R.color.Grag));
				if(type==1){
					type=0;
					page=1;
					GetData();
				}
				break;
			case R.id.jishu_shipin:
				jishu_wenzhang.setBackgroundColor(getResources().getColor(R.color.White));
				jishu_wenzhang.setTextColor(getResources().getColor(R.color.Grag));
				jishu_shipin.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
				jishu_shipin.setTextColor(getResources().getColor(R.color.White));
				if(type==0){
					type=1;	
					page=1;
					GetData();
				}
				break;
	
			default:
				break;
		}
	}
}
