/*
 * Shows the signed-in user's saved items in three tabs (goods, technical guides and product
 * encyclopedia entries), in one pull-to-refresh list with paging and swipe-to-remove rows. Each
 * fetch or removal runs on a new background thread that posts to the server, parses the JSON with
 * Gson and reports back through a Handler using code 0 for success, 1 for a server message and 2
 * for an empty reply or an exception. The tab code in type and the page counter index1 are shared
 * by the tab buttons, the refresh callbacks, the worker threads and the handlers. Each tab has its
 * own model, list and swipe adapter, and the adapter is rebuilt after each load.
 */
package com.selnolin.yiteli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CGoodM;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.JiShuZhiDaoM;
import com.selnolin.yiteli.domin.ProductBaikeM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import swipe.SwipeLayout;
import swipe.adapters.BaseSwipeAdapter;

/**
 * Screen that lists saved items; the tab code selects which request, model, list and adapter are
 * in use.
 */
public class MyShouChangActivity extends BaseActivity
		implements OnClickListener {

	/**
	 * The three tab labels; clicking one switches the tab, resets paging and refetches.
	 */
	private TextView tv1, tv2, tv3;
	private PullToRefreshListView sc_listview;
	private PreferencesUtils sp;

	/**
	 * One adapter per tab, each reading one of goodList, jishuList or baikeList; only one is set
	 * on the list view at a time.
	 */
	ProductAdapter adapter;
	Product2Adapter adapter2;
	Product3Adapter adapter3;
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * touch views; GetData's worker posts to it.
	 */
	Handler handler_good = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is replaced on every GetData call, so this dismisses the one from the
			// latest request.
			if (pd_good.isShowing())
				pd_good.dismiss();
			// Ends the pull animation on every outcome, so the list never stays stuck in the
			// refreshing state.
			sc_listview.onRefreshComplete();
			switch (msg.what) {
			// Success: index1 moves to the next page before the lists are merged, so
			// ShowShouChangData sees 2 right after a first-page load and replaces the list instead
			// of appending.
			case 0:
				index1++;
				ShowShouChangData();
				break;
			case 1:
				// Only a first-page miss clears the current tab, for example a tab with no saved
				// items, and then an empty adapter is shown; a miss on a later page leaves the
				// rows already loaded.
				if(index1==1){
					if(type.equals("0")){
						goodList.clear();
						adapter=new ProductAdapter();
						sc_listview.setAdapter(adapter);
					}else if(type.equals("1")){
						jishuList.clear();
						adapter2=new Product2Adapter();
						sc_listview.setAdapter(adapter2);
					}else if(type.equals("2")){
						baikeList.clear();
						adapter3=new Product3Adapter();
						sc_listview.setAdapter(adapter3);
					}
				}
				// Shows the server's msg text for a non-success msgcode.
				Toast.makeText(MyShouChangActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			// Code 2 covers an empty reply and any exception in the worker, including a null model
			// or msgcode.
			case 2:
				Toast.makeText(MyShouChangActivity.this, "获取失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Tab code sent as the request's type parameter: "0" goods, "1" technical guides, "2"
	 * encyclopedia; each branch below compares against these strings.
	 */
	private String type = "0";
	/**
	 * Page number sent with each request; reset to 1 on tab switch, pull-down or successful
	 * removal, and incremented after each successful load.
	 */
	private int index1 = 1;
	/**
	 * Latest parsed reply per tab, written by the worker thread and read on the main thread
	 * through handler_good.
	 */
	private CGoodM gooddata;
	private List<CGoodM.CGoodInfo> goodList=new ArrayList<CGoodM.CGoodInfo>();
	private ProgressDialog pd_good;
	private JiShuZhiDaoM jishuData;
	private List<JiShuZhiDaoM.JiShuZhiDaiInfo> jishuList=new ArrayList<JiShuZhiDaoM.JiShuZhiDaiInfo>();
	private ProductBaikeM baikeData;
	private List<ProductBaikeM.ProductBaikeInfo> baikeList=new ArrayList<ProductBaikeM.ProductBaikeInfo>();
	
	/**
	 * Handles the result of a removal request from CancleData; on success it reloads the current
	 * tab from page 1 so the removed row disappears.
	 */
	Handler handler_cancle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_cancle.isShowing())
				pd_cancle.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(MyShouChangActivity.this, "已取消",
						Toast.LENGTH_LONG).show();
				// Resetting to 1 makes the reload replace the list rather than append to it.
				index1=1;
				GetData();
				break;
			case 1:
				Toast.makeText(MyShouChangActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(MyShouChangActivity.this, "获取失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_myshouchang);
		changTitle("我的收藏");

		tv1 = (TextView) findViewById(R.id.shouchang_tv1);
		tv2 = (TextView) findViewById(R.id.shouchang_tv2);
		tv3 = (TextView) findViewById(R.id.shouchang_tv3);
		sc_listview = (PullToRefreshListView) findViewById(R.id.shouchang_good);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		sc_listview.setMode(Mode.BOTH);
		setLiserner();
		GetData();
	}

	/**
	 * Wires the tab buttons, row taps and the two refresh directions.
	 */
	private void setLiserner() {
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		
		sc_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=null;
				// The tab code is parsed as an int to choose the detail screen; an unmatched code
				// would leave intent null.
				switch (Integer.valueOf(type)) {
				case 0:
					intent=new Intent(MyShouChangActivity.this, ProductDetailActivity.class);
					// The list view's click positions run one ahead of the data list, so click
					// position 1 opens goodList element 0.
					intent.putExtra("id", goodList.get(position-1).getGid());
					break;
				case 1:
					intent=new Intent(MyShouChangActivity.this, JieJueFangAnDetailActivity.class);
					intent.putExtra("id", jishuList.get(position-1).getId());
					// A guide with type "0" opens the detail screen with type 1, and any other
					// type opens it with 2.
					if(jishuList.get(position-1).getType().equals("0")){
						intent.putExtra("type",1);
					}else{
						intent.putExtra("type",2);
					}
					break;
				case 2:
					intent=new Intent(MyShouChangActivity.this, ProductBaiKeDetailActivity.class);
					intent.putExtra("id", baikeList.get(position-1).getId());
					break;
				}
				startActivity(intent);
			}
		});
		sc_listview.setOnRefreshListener(new OnRefreshListener2() {
			// Formatted once when this listener is created and reused by both refresh callbacks.
			String label = DateUtils.formatDateTime(MyShouChangActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				ILoadingLayout startLables = refreshView
						.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// Pull-down reloads the first page, so the loaded list is replaced.
				index1 = 1;
				GetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				ILoadingLayout startLables = refreshView
						.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// Pull-up keeps index1, which already points one past the last loaded page, so the
				// next page is appended.
				GetData();
			}
		});
	}
	
	/**
	 * Fetches one page of saved items for the current type and index1 and reports the result
	 * through handler_good; with no network it only shows a toast and no request is made.
	 */
	private void GetData(){
		if (CommonUtil.isNetworkAvailable(MyShouChangActivity.this) == 0) {
			PromptManager.showToast(MyShouChangActivity.this,
					"当前无网络连接，请检查网络设置");
		} else {
			// A new dialog per call; handler_good dismisses it when the worker reports back.
			pd_good = new ProgressDialog(MyShouChangActivity.this);
			pd_good.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_getcollect");
						params.put("uid",
								PreferencesUtils.getString(
										MyShouChangActivity.this, "uid"));
						// type and index1 are read when the thread runs, so a tab click in between
						// changes what is requested.
						params.put("type", type);
						params.put("index1", index1);
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base2, params);
						// An empty reply is reported as failure (code 2), the same as an
						// exception.
						if (TextUtils.isEmpty(jsonStr)) {
							handler_good.sendEmptyMessage(2);
						} else {
							Gson gson=new Gson();
							// Parses into the model that matches the tab; msgcode "1" means
							// success and anything else sends the server's msg with code 1.
							if(type.equals("0")){
								gooddata=gson.fromJson(jsonStr, CGoodM.class);
								if (gooddata.getMsgcode().equals("1")) {
									handler_good.sendEmptyMessage(0);
								} else {
									Message msg=new Message();
									msg.what=1;
									msg.obj=gooddata.getMsg();
									handler_good.sendMessage(msg);
								}
							}else if(type.equals("1")){
								jishuData=gson.fromJson(jsonStr, JiShuZhiDaoM.class);
								if (jishuData.getMsgcode().equals("1")) {
									handler_good.sendEmptyMessage(0);
								} else {
									Message msg=new Message();
									msg.what=1;
									msg.obj=jishuData.getMsg();
									handler_good.sendMessage(msg);
								}
							}else if(type.equals("2")){
								baikeData=gson.fromJson(jsonStr, ProductBaikeM.class);
								if (baikeData.getMsgcode().equals("1")) {
									handler_good.sendEmptyMessage(0);
								} else {
									Message msg=new Message();
									msg.what=1;
									msg.obj=baikeData.getMsg();
									handler_good.sendMessage(msg);
								}
							}
						}
					} catch (Exception e) {
						// Any exception here, including network or JSON errors or a null field, is
						// reported as code 2.
						handler_good.sendEmptyMessage(2);
					}
				};
			}.start();
		}
	}
	
	/**
	 * Merges the latest parsed page into the current tab's list and sets a fresh adapter;
	 * exceptions such as null data are caught and ignored.
	 */
	private void ShowShouChangData(){
		if(type.equals("0")){
			try {
				if(gooddata!=null){
					// index1 is 2 only right after page 1 has loaded, so the list is replaced;
					// later pages, where index1 is 3 or more, are appended.
					if(index1==2){
						goodList.clear();
					}
					goodList.addAll(gooddata.getData());
				}
				// A new adapter is set even when the model is null, so the list reflects the
				// list's current contents.
				adapter=new ProductAdapter();
				sc_listview.setAdapter(adapter);
			} catch (Exception e) {
			}	
		}else if(type.equals("1")){
			try {
				if(jishuData!=null){
					if(index1==2){
						jishuList.clear();
					}
					jishuList.addAll(jishuData.getData());
				}
				adapter2=new Product2Adapter();
				sc_listview.setAdapter(adapter2);
			} catch (Exception e) {
			}	
		}else if(type.equals("2")){
			try {
				if(baikeData!=null){
					if(index1==2){
						baikeList.clear();
					}
					baikeList.addAll(baikeData.getData());
				}
				adapter3=new Product3Adapter();
				sc_listview.setAdapter(adapter3);
			} catch (Exception e) {
			}	
		}
	}

	/**
	 * Highlights the clicked tab in white on orange, greys the other two, then loads page 1 of
	 * that tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouchang_tv1:
			tv1.setTextColor(getResources().getColor(R.color.White));
			tv1.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
			tv2.setTextColor(getResources().getColor(R.color.tv_gray));
			tv2.setBackgroundColor(getResources().getColor(R.color.White));
			tv3.setTextColor(getResources().getColor(R.color.tv_gray));
			tv3.setBackgroundColor(getResources().getColor(R.color.White));
			// The tab code must be set before GetData, whose worker reads it.
			type = "0";
			index1=1;
			GetData();
			break;
		case R.id.shouchang_tv2:
			tv2.setTextColor(getResources().getColor(R.color.White));
			tv2.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
			tv1.setTextColor(getResources().getColor(R.color.tv_gray));
			tv1.setBackgroundColor(getResources().getColor(R.color.White));
			tv3.setTextColor(getResources().getColor(R.color.tv_gray));
			tv3.setBackgroundColor(getResources().getColor(R.color.White));
			type = "1";
			index1=1;
			GetData();
			break;
		case R.id.shouchang_tv3:
			tv3.setTextColor(getResources().getColor(R.color.White));
			tv3.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
			tv2.setTextColor(getResources().getColor(R.color.tv_gray));
			tv2.setBackgroundColor(getResources().getColor(R.color.White));
			tv1.setTextColor(getResources().getColor(R.color.tv_gray));
			tv1.setBackgroundColor(getResources().getColor(R.color.White));
			type = "2";
			index1=1;
			GetData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the user to confirm a removal; the type argument shadows the tab field and uses its own
	 * numbering: 0 guides, 1 goods, 2 encyclopedia.
	 */
	private void ShowDialog(final int position,final int type) {
		View view = View.inflate(MyShouChangActivity.this, R.layout.setting_custom_dialog, null);
		TextView meg = (TextView) view.findViewById(R.id.text_dialog);
		meg.setText("确定取消收藏吗");
		// The dialog is shown before its content view is replaced, because the window content is
		// set after show.
		final Dialog dialog = new AlertDialog.Builder(MyShouChangActivity.this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		TextView btn_Cancel = (TextView) view.findViewById(R.id.cancle);
		btn_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView btn_OK = (TextView) view.findViewById(R.id.sure);
		btn_OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// Codes follow each adapter's own ShowDialog call: Product2Adapter passes 0,
					// ProductAdapter 1 and Product3Adapter 2; an out-of-range position is caught
					// and only logged.
					switch (type) {
					case 0:
						CancleData(jishuList.get(position).getScid());
						break;
					case 1:
						CancleData(goodList.get(position).getScid());
						break;
					case 2:
						CancleData(baikeList.get(position).getScid());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private ProgressDialog pd_cancle;
	private CommontM cancleM;
	/**
	 * Sends a removal request for one saved entry by its scid and reports the result through
	 * handler_cancle; with no network it only shows a toast.
	 */
	private void CancleData(final String rid) {
		if (CommonUtil.isNetworkAvailable(MyShouChangActivity.this) == 0) {
			PromptManager.showToast(MyShouChangActivity.this,
					"当前无网络连接，请检查网络设置");
		} else {
			pd_cancle = new ProgressDialog(MyShouChangActivity.this);
			pd_cancle.setMessage("取消收藏...");
			pd_cancle.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_delmycoll");
						params.put("scid", rid);
						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base2, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_cancle.sendEmptyMessage(2);
						} else {
							Gson gson=new Gson();
							cancleM=gson.fromJson(jsonStr, CommontM.class);
							// msgcode "1" means removed (code 0); otherwise the server's msg is
							// shown with code 1.
							if (cancleM.getMsgcode().equals("1")) {
								handler_cancle.sendEmptyMessage(0);
							} else {
								Message msg=new Message();
								msg.what=1;
								msg.obj=cancleM.getMsg();
								handler_cancle.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_cancle.sendEmptyMessage(2);
					}
				};
			}.start();
		}
	}
	
	/**
	 * Swipe adapter for the technical guide tab; generateView inflates each row and fillValues
	 * binds jishuList data and the swipe menu.
	 */
	public class Product2Adapter extends BaseSwipeAdapter{

		@Override
		public int getCount() {
			return jishuList.size();
		}

		@Override
		public Object getItem(int position) {
			return jishuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View generateView(final int position, ViewGroup parent) {
			// The swipe layout found here is not used further; the base adapter finds it by
			// getSwipeLayoutResourceId.
			View view = LayoutInflater.from(MyShouChangActivity.this).inflate(R.layout.item_s_product_list, parent, false);
			SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
			return view;
		}

		@Override
		public void fillValues(final int position, View convertView) {
			final ImageView img = (ImageView) convertView.findViewById(R.id.product_s_img);
			// The swipe menu opens the removal dialog with code 0, which maps to jishuList.
			convertView.findViewById(R.id.product_ll_menu).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDialog(position,0);
				}
			});
			TextView tv_name = (TextView) convertView.findViewById(R.id.product_name);
			TextView tv_auth = (TextView) convertView.findViewById(R.id.product_auth);
			TextView tv_time = (TextView) convertView.findViewById(R.id.product_pinpai);
			TextView tv_wu1 = (TextView) convertView.findViewById(R.id.prodect_pinpai1);
			TextView tv_wu2 = (TextView) convertView.findViewById(R.id.product_price);
			TextView tv_keys = (TextView) convertView.findViewById(R.id.product_price1);
			ImageView isShiPin = (ImageView) convertView.findViewById(R.id.img_shipin);
			ImageView shipin_bg = (ImageView) convertView.findViewById(R.id.product_s_shipin_bg);
			ImageView product_shipin_btn = (ImageView) convertView.findViewById(R.id.product_shipin_btn);
			
			JiShuZhiDaoM.JiShuZhiDaiInfo info=jishuList.get(position);
			tv_name.setText(info.getTitle());
			tv_auth.setText("作者："+info.getAuthor());
			tv_auth.setVisibility(View.VISIBLE);
			tv_time.setText("发布时间："+info.getTime());
			// A null keyword field shows the fallback text "无".
			tv_keys.setText("关键字："+(info.getKeywords()==null?"无":info.getKeywords()));
			tv_wu1.setVisibility(View.GONE);
			tv_wu2.setVisibility(View.GONE);
			// Type "0" hides the three video markers and type "1" shows them; any other value
			// leaves their visibility as it was.
			if(info.getType().equals("0")){
				isShiPin.setVisibility(View.GONE);
				shipin_bg.setVisibility(View.GONE);
				product_shipin_btn.setVisibility(View.GONE);
			}else if(info.getType().equals("1")){
				isShiPin.setVisibility(View.VISIBLE);
				shipin_bg.setVisibility(View.VISIBLE);
				product_shipin_btn.setVisibility(View.VISIBLE);
			}
			// The logo path is appended to the image base address and loaded asynchronously.
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getLogo(), img,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					// On failure the launcher icon is set as the background, behind whatever image
					// the view already holds.
					img.setBackgroundResource(R.drawable.ic_launcher);
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
					// A loaded image is replaced with a copy rounded at a 20 radius.
					img.setImageBitmap(CommonUtil.getRoundedCornerBitmap(loadedImage, 20f));
				}
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
			
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}
	}	
	
	/**
	 * Swipe adapter for the encyclopedia tab, using the same row layout as the goods tab but with
	 * the price and count hidden.
	 */
	public class Product3Adapter extends BaseSwipeAdapter{
		
		@Override
		public int getCount() {
			return baikeList.size();
		}

		@Override
		public Object getItem(int position) {
			return baikeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(final int position, ViewGroup parent) {
			View view = LayoutInflater.from(MyShouChangActivity.this).inflate(R.layout.item_s_taozhuangtehui_layout, parent,false);
			SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));

			return view;
		}

		@Override
		public void fillValues(final int position, View convertView) {
			ImageView img_logo = (ImageView) convertView .findViewById(R.id.taozhuang_item_img);
			convertView.findViewById(R.id.ll_menu).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Code 2 maps to baikeList in ShowDialog.
					ShowDialog(position,2);
				}
			});
			TextView tv_name = (TextView) convertView .findViewById(R.id.taozhuang_name);
			TextView tv_price = (TextView) convertView .findViewById(R.id.taozhuang_price);
			TextView tv_num = (TextView) convertView .findViewById(R.id.taozhuang_num);

			ProductBaikeM.ProductBaikeInfo info = baikeList.get(position);
			// The title is prefixed with a tag that marks the row as an encyclopedia entry.
			tv_name.setText("(商品百科)"+info.getTitle());
			tv_price.setVisibility(View.GONE);
			tv_num.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getLogo(),img_logo);
		}
	}
	
	/**
	 * Swipe adapter for the goods tab; rows show name, price and image from goodList, and the
	 * swipe menu offers removal.
	 */
	public class ProductAdapter extends BaseSwipeAdapter {

		@Override
		public int getCount() {
			return goodList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(final int position, ViewGroup parent) {
			View view = LayoutInflater.from(MyShouChangActivity.this).inflate(R.layout.item_s_taozhuangtehui_layout, parent,false);
			SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));

			return view;
		}

		@Override
		public void fillValues(final int position, View convertView) {
			ImageView img_logo = (ImageView) convertView .findViewById(R.id.taozhuang_item_img);
			convertView.findViewById(R.id.ll_menu).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Code 1 maps to goodList in ShowDialog, not the tab's own code 0.
					ShowDialog(position,1);
				}
			});
			TextView tv_name = (TextView) convertView .findViewById(R.id.taozhuang_name);
			TextView tv_price = (TextView) convertView .findViewById(R.id.taozhuang_price);
			TextView tv_num = (TextView) convertView .findViewById(R.id.taozhuang_num);

			CGoodM.CGoodInfo info = goodList.get(position);
			tv_name.setText(info.getName());
			// Price is shown as the raw string from the server, and the count field is hidden.
			tv_price.setText(info.getPrice());
			tv_num.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getImage(),img_logo);
		}

	}

}
