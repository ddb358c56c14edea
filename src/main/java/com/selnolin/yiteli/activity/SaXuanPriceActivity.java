/*
 * Shows a one-choice filter picker whose list depends on the "type" extra: 0 is a fixed list of
 * price ranges, 1 is brands fetched from the server, and 2 is a two-step category pick where
 * tapping a top-level category fetches its subcategories. Each fetch runs a POST on a background
 * thread and parses the JSON with Gson into a DaSortM. It then posts a message to a handler, which
 * closes the progress dialog and builds the adapter on the main thread. The picked row is tracked
 * by pos and by the parallel ItemClick list of 0/1 flags, which the adapters read to show the tick
 * image. Confirming returns type, id and name to the caller with result code 15.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.DaSortM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 筛选-单选条 */
public class SaXuanPriceActivity extends BaseActivity {

	private TextView cancle, title, sure, title_pop;
	private ListView pop_listview2,pop_listview3;
	private DanXuanListAdapter danxuanAdapter;
	private DanXuanPinPaiListAdapter pinpaiAdapter;
	
	private DaSortM pinpai,daSort,xiaosort;
	private List<DaSortM.DaSortInfo> pinpaiList,sortList;
	
	/**
	 * Chooses which list is shown and is read from the intent in onCreate. Every switch in the
	 * class keys off 0, 1 or 2, so any other value shows no list and makes the confirm button do
	 * nothing.
	 */
	private int type = -1;
	/**
	 * Holds one flag per row of the list now on screen: 1 for the ticked row and 0 for every other
	 * row. It is rebuilt whenever a new list arrives and must stay the same length as that list,
	 * because the adapters index it by row position.
	 */
	private ArrayList<Integer> ItemClick;
	/**
	 * Index of the ticked row, kept in step with the single 1 in ItemClick; for prices it is also
	 * the id sent back.
	 */
	private int pos = 0;
	/**
	 * The index into this array is what the price filter stores and returns, so reordering the
	 * entries changes what saved indices mean.
	 */
	private String[] PriceList = new String[]{"全部","0-100","100-500","500-1500","1500-3000","3000-5000","5000以上"};
	/**
	 * Each dialog is created just before its fetch thread starts, so the matching handler, which
	 * only runs after that thread posts, finds it non-null.
	 */
	private ProgressDialog pd_pinpai,pd_dasort,pd_xiaoSort;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_listview_address);
		
		// Defaults to 0, so an intent without the extra opens the price list.
		type = getIntent().getIntExtra("type", 0);

		cancle = (TextView) findViewById(R.id.cancle_pop);
		title = (TextView) findViewById(R.id.title_pop);
		sure = (TextView) findViewById(R.id.tv_sure_pop);
		sure.setVisibility(View.VISIBLE);
		pop_listview2 = (ListView) findViewById(R.id.pop_listview2);
		pop_listview3 = (ListView) findViewById(R.id.pop_listview3);
		
		switch (type) {
			case 0:
				// Gives each price label a 0, then ticks the saved index; for example, a saved "2"
				// gives pos 2 and flags [0,0,1,0,0,0,0], which shows 100-500 as picked.
				ItemClick = new ArrayList<Integer>();
				for (int i = 0; i < PriceList.length; i++) {
					ItemClick.add(0);
				}
				if (!TextUtils.isEmpty(Params.Temp_SaiXuanPrice)) {
					// The saved value is an index into PriceList held as text, the same form the
					// confirm button returns as id.
					pos = Integer.valueOf(Params.Temp_SaiXuanPrice);
				}
				ItemClick.set(pos, 1);
				title.setText("价格");
				danxuanAdapter = new DanXuanListAdapter(PriceList);
				pop_listview2.setAdapter(danxuanAdapter);
				break;
			case 1:
				title.setText("品牌");
				getPinPai();
				break;
			case 2:
				title.setText("品类");
				// Categories start on the second list view, which shows top-level categories; the
				// first view is swapped back in once subcategories load.
				pop_listview3.setVisibility(View.VISIBLE);
				pop_listview2.setVisibility(View.GONE);
				getSort();
				break;
		}

		// The listeners read type and the adapters only at click time, so lists that load later
		// are still covered.
		setLisener();
	}

	/** 品牌下载 */
	Handler handler_pinpai = new Handler() {
		// Runs on the main thread. A what of 0 means the brand list parsed with msgcode "1"; a 1
		// (empty reply or exception) or a 2 (server message in obj) only closes the dialog and
		// leaves the list empty.
		public void handleMessage(android.os.Message msg) {

			if (pd_pinpai.isShowing()) {
				pd_pinpai.dismiss();
			}
			switch (msg.what) {
				case 0:
					ItemClick = new ArrayList<Integer>();
					if (pinpai != null && pinpai.getData().size() > 0) {
						for (int i = 0; i < pinpai.getData().size(); i++) {
							ItemClick.add(0);
							// Ticks the brand whose id equals the saved brand id; if none matches,
							// pos keeps its current value, which is 0 when the screen opens, so
							// the first row is ticked.
							if (!TextUtils.isEmpty(Params.Temp_SaiXuanPinPai) && Params.Temp_SaiXuanPinPai.equals(pinpai.getData().get(i).getId()))
								pos = i;
						}
						ItemClick.set(pos, 1);
					}
					// Kept as a field because the confirm button reads the picked brand's id and
					// name from it.
					pinpaiList = pinpai.getData();
					pinpaiAdapter = new DanXuanPinPaiListAdapter(pinpaiList);
					pop_listview2.setAdapter(pinpaiAdapter);
					break;
			}
		};
	};
	
	/** 大品类下载 */
	Handler handler_dasort = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (pd_dasort.isShowing()) {
				pd_dasort.dismiss();
			}
			switch (msg.what) {
				case 0:
					// Only the top-level list is filled here, with no tick, because a tap on it
					// loads subcategories instead of making a pick.
					sortList = daSort.getData();
					SortListAdapter sortAdapter = new SortListAdapter();
					pop_listview3.setAdapter(sortAdapter);
					break;
			}
		};
	};
	
	/** 小品类下载 */
	Handler handler_xiaoSort = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (pd_xiaoSort.isShowing()) {
				pd_xiaoSort.dismiss();
			}
			switch (msg.what) {
				case 0:
					ItemClick = new ArrayList<Integer>();
					if (xiaosort != null && xiaosort.getData().size() > 0) {
						for (int i = 0; i < xiaosort.getData().size(); i++) {
							ItemClick.add(0);
							// Uses the same ticking as for brands, matched against the saved
							// subcategory id.
							if (!TextUtils.isEmpty(Params.Temp_SaiXuanSort) && Params.Temp_SaiXuanSort.equals(xiaosort.getData().get(i).getId()))
								pos = i;
						}
						ItemClick.set(pos, 1);
					}
					// Subcategories reuse the brand adapter and the first list view, so item
					// clicks and the confirm check treat them like brands, while confirm reads
					// their names from xiaosort.
					pinpaiAdapter = new DanXuanPinPaiListAdapter(xiaosort.getData());
						pop_listview2.setAdapter(pinpaiAdapter);
						pop_listview3.setVisibility(View.GONE);
						pop_listview2.setVisibility(View.VISIBLE);
					break;
			}
		};
	};

	/** 品牌数据 */
	private void getPinPai() {
		// A result of 0 is treated as no connection: only a toast is shown, no dialog opens and
		// the list stays empty.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_pinpai = new ProgressDialog(this);
			pd_pinpai.setMessage("请稍等，加载数据中...");
			pd_pinpai.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getallbrand");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_pinpai.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							pinpai = gson.fromJson(jsonStr, DaSortM.class);
							// Only msgcode "1" counts as success; the parsed model is stored in
							// the field before the message is sent, so the handler can read it.
							if (pinpai.getMsgcode().equals("1")) {
								handler_pinpai.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = pinpai.getMsg();
								handler_pinpai.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// Any failure, including reply text that Gson cannot parse, ends as what
						// 1, which the handler treats the same as an empty reply.
						handler_pinpai.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}
	
	/** 品类-大 */
	private void getSort() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_dasort = new ProgressDialog(this);
			pd_dasort.setMessage("请稍等，加载数据中...");
			pd_dasort.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Follows the same flow as the brand fetch, but with action o_getbtype,
						// filling daSort for handler_dasort.
						params.put("action", "o_getbtype");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_dasort.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							daSort = gson.fromJson(jsonStr, DaSortM.class);
							if (daSort.getMsgcode().equals("1")) {
								handler_dasort.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = daSort.getMsg();
								handler_dasort.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_dasort.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}
	
	/** 品类-小 */
	private void getXiaoSort(final String id) {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_xiaoSort = new ProgressDialog(this);
			pd_xiaoSort.setMessage("请稍等，加载数据中...");
			pd_xiaoSort.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getstype");
						// Sends the tapped top-level category id so that the reply holds the
						// subcategories for that category.
						params.put("id", id);
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_xiaoSort.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							xiaosort = gson.fromJson(jsonStr, DaSortM.class);
							if (xiaosort.getMsgcode().equals("1")) {
								handler_xiaoSort.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = xiaosort.getMsg();
								handler_xiaoSort.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_xiaoSort.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	private void setLisener() {
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing without setResult leaves the caller with the default cancelled result
				// and no data.
				SaXuanPriceActivity.this.finish();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Brands and categories answer only once their list has come.
				if (type != 0 && (pinpaiAdapter == null || pinpaiAdapter.getCount() == 0))
					return;
				Intent intent = new Intent();
				intent.putExtra("type", type);
				// For prices the id is the index as text; for example, pos 3 sends id "3" and name
				// "500-1500". Brands and subcategories send the server id and name of the row at
				// pos.
				switch (type) {
					case 0:
						intent.putExtra("id", pos+ "");
						intent.putExtra("name", PriceList[pos]);
						break;
					case 1:
						intent.putExtra("id", pinpaiList.get(pos).getId());
						intent.putExtra("name", pinpaiList.get(pos).getName());
						break;
					case 2:
						intent.putExtra("id", xiaosort.getData().get(pos).getId());
						intent.putExtra("name", xiaosort.getData().get(pos).getName());
						break;
				}
				// Result code 15 comes back to the calling screen together with the intent.
				SaXuanPriceActivity.this.setResult(15, intent);
				SaXuanPriceActivity.this.finish();
			}
		});
		pop_listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing the old flag before setting the new one keeps a single 1 in ItemClick;
				// then only the adapter of the current list is refreshed so the tick moves.
				ItemClick.set(pos, 0);
				ItemClick.set(position, 1);
				pos = position;
				switch (type) {
					case 0:
						danxuanAdapter.notifyDataSetChanged();
						break;
					case 1:
						pinpaiAdapter.notifyDataSetChanged();
						break;
					case 2:
						pinpaiAdapter.notifyDataSetChanged();
						break;
				}
				
			}
		});
		pop_listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the top-level id in the shared Params; the pick itself is only complete
				// once a subcategory is chosen and confirmed.
				Params.Temp_SaiXuanSort1 = sortList.get(position).getId();
				getXiaoSort(sortList.get(position).getId());
				
			}
		});
	}

	/** 当条件为单选项时的选项adapter */
	public class DanXuanListAdapter extends BaseAdapter {
		/**
		 * Labels shown one per row; a row's position is both its item id and its index into
		 * ItemClick.
		 */
		private String[] danxuan;

		public DanXuanListAdapter(String[] danxuan) {
			this.danxuan = danxuan;
		}

		@Override
		public int getCount() {
			return danxuan.length;
		}

		@Override
		public Object getItem(int pos) {
			return danxuan[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder tag, and tick visibility is
			// set on every call because a reused row may still show an old tick.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(SaXuanPriceActivity.this).inflate(R.layout.item_saixuan_selelct, null);
				holder = new ViewHolder();
				holder.text = (TextView) arg1.findViewById(R.id.saixuan_select_tv);
				holder.img = (ImageView) arg1.findViewById(R.id.saixuan_selelct_img);
				
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			if (ItemClick.get(pos) == 0) {
				holder.img.setVisibility(View.GONE);
			} else {
				holder.img.setVisibility(View.VISIBLE);
			}
			holder.text.setText(danxuan[pos]);
			return arg1;
		}

		public class ViewHolder {
			private TextView text;
			private ImageView img;
		}

	}
	
	public class DanXuanPinPaiListAdapter extends BaseAdapter {
		/**
		 * Rows for brands or subcategories. The constructor keeps the given list itself, so the
		 * rows show the same items that the confirm button later reads.
		 */
		private List<DaSortM.DaSortInfo> pinpaiList;

		public DanXuanPinPaiListAdapter(List<DaSortM.DaSortInfo> pinpaiList) {
			this.pinpaiList = pinpaiList;
		}

		@Override
		public int getCount() {
			return pinpaiList.size();
		}

		@Override
		public Object getItem(int pos) {
			return pinpaiList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				arg1 = LayoutInflater.from(SaXuanPriceActivity.this).inflate(R.layout.item_saixuan_selelct, null);
				holder = new ViewHolder();
				holder.text = (TextView) arg1.findViewById(R.id.saixuan_select_tv);
				holder.img = (ImageView) arg1.findViewById(R.id.saixuan_selelct_img);
				
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			// ItemClick is the activity's shared flag list, so it must be rebuilt for this list
			// before the adapter is set.
			if (ItemClick.get(pos) == 0) {
				holder.img.setVisibility(View.GONE);
			} else {
				holder.img.setVisibility(View.VISIBLE);
			}
			holder.text.setText(pinpaiList.get(pos).getName());
			return arg1;
		}

		public class ViewHolder {
			private TextView text;
			private ImageView img;
		}

	}
	
	/** 品类adapter */
	public class SortListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's sortList directly, so it reflects whatever handler_dasort
			// stored last.
			return sortList.size();
		}

		@Override
		public Object getItem(int pos) {
			return sortList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				arg1 = LayoutInflater.from(SaXuanPriceActivity.this).inflate(R.layout.item_saixuan_productlist, null);
				holder = new ViewHolder();
				holder.text = (TextView) arg1.findViewById(R.id.saixuan_text1);
				holder.tv_all = (TextView) arg1.findViewById(R.id.saixuan_all);
				
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			
			holder.text.setText(sortList.get(pos).getName());
			// The layout's second text view is hidden on every row, whether it is new or reused.
			holder.tv_all.setVisibility(View.GONE);
			
			return arg1;
		}

		public class ViewHolder {
			private TextView text,tv_all;
		}

	}
	
}
