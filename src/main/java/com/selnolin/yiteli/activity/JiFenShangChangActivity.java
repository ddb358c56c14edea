/*
 * Shows a points mall screen: the user's name, avatar and current points above a grid of goods
 * that can be sorted, filtered by a points range and paged. Each load is started by onCreate, a
 * sort tab, the filter popup's confirm button or a pull. It runs two requests in order on one
 * background thread and hands both replies to ShowData on the UI thread. Click handlers set the
 * sort, page and range fields, and the background request reads them when it runs. ShowData fills
 * jifenList, which the grid adapter reads directly, and advances the page number so that a pull up
 * fetches the next page.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.JiFenM;
import com.selnolin.yiteli.domin.JiFenSCM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JiFenShangChangActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView gridview;
	private JiFenShangChangAdapter adapter;
	ListView lv_item;
	PopupWindow popupWindow;
	private TextView jfsc_tv1, jfsc_tv2, jfsc_tv3;
	private PullToRefreshScrollView jifen_ScrollView;
	/**
	 * A single worker thread, so the points request of a load runs before its goods request, and
	 * loads run one after another.
	 */
	ExecutorService executor;
	private List<String> jsonList = new ArrayList<String>();
	private PreferencesUtils sp;
	private ProgressDialog pd_jifen;
	/**
	 * Sort code sent as orderby: 0 from the first tab and after a price filter, 1 from the second
	 * tab.
	 */
	private int orderby = 0;
	/**
	 * Next goods page to request, starting at 1; ShowData raises it after each accepted page.
	 */
	private int index1 = 1;
	/**
	 * Points range bounds sent as minp and maxp; an empty string means that bound is left out of
	 * the request.
	 */
	private String minp = "";
	private String maxp = "";
	private JiFenM jifenData;
	private JiFenSCM jifenscdata;
	private List<JiFenSCM.JiFenSCInfo> jifenList = new ArrayList<JiFenSCM.JiFenSCInfo>();
	/**
	 * Price option picked in the popup, 0 to 3, or -1 before any pick; it is read only when the
	 * popup's confirm button is tapped.
	 */
	private int saixuan = -1;
	private TextView jifen_price1, jifen_price2, jifen_price3, jifen_price4;
	private LinearLayout lay_jfsc;
	private TextView name_jfsc, infe_jfsc;
	private CircularImage img_jfsc;
	private Button guize_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifenshangcheng);
		changTitle("积分商场");

		gridview = (GridView) findViewById(R.id.jifenshangcheng_gridview);
		jfsc_tv1 = (TextView) findViewById(R.id.jfsc_tv1);
		jfsc_tv2 = (TextView) findViewById(R.id.jfsc_tv2);
		jfsc_tv3 = (TextView) findViewById(R.id.jfsc_tv3);
		jifen_ScrollView = (PullToRefreshScrollView) findViewById(R.id.jifen_ScrollView);

		// BOTH enables pull down, which reloads from page 1, and pull up, which loads the next
		// page.
		jifen_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		lay_jfsc = (LinearLayout) findViewById(R.id.lay_jfsc);
		img_jfsc = (CircularImage) findViewById(R.id.center_img_jfsc);
		name_jfsc = (TextView) findViewById(R.id.name_jfsc);
		infe_jfsc = (TextView) findViewById(R.id.infe_jfsc);
		guize_btn = (Button) findViewById(R.id.guize_item_btn);

		name_jfsc.setText("用户名：" + PreferencesUtils.getString(this, "name"));
		// The avatar URL is the server base address followed by the logo path saved in
		// preferences.
		ImageLoader.getInstance().displayImage(
				HttpIp.Ip + PreferencesUtils.getString(this, "logo"),
				img_jfsc);

		executor = Executors.newSingleThreadExecutor();

		GetData();
		setLisener();

	}

	private void setLisener() {
		jfsc_tv1.setOnClickListener(this);
		jfsc_tv2.setOnClickListener(this);
		jfsc_tv3.setOnClickListener(this);
		lay_jfsc.setOnClickListener(this);
		guize_btn.setOnClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes jifenList directly, since the adapter shows that list in
				// order.
				Intent intent = new Intent(JiFenShangChangActivity.this,
						JFDHGoodDetailActivity.class);
				intent.putExtra("id", jifenList.get(position).getId());
				startActivity(intent);

			}
		});
		jifen_ScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					// Computed once when this listener is created, so every pull shows the time
					// the listener was set up rather than the time of the pull.
					String label = DateUtils.formatDateTime(
							JiFenShangChangActivity.this,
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
						// Pull down starts over at page 1, and ShowData then clears the grid
						// before adding.
						index1 = 1;

						GetData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						ILoadingLayout startLables = refreshView
								.getLoadingLayoutProxy();
						startLables.setLastUpdatedLabel(label);

						// index1 is left as ShowData advanced it, so this fetches the page after
						// the last one shown.
						GetData();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guize_item_btn:
			Intent i = new Intent(this, Comp_InfoActivity.class);
			i.putExtra("type", 3);
			startActivity(i);
			break;
		case R.id.jfsc_tv1:
			jfsc_tv1.setTextColor(getResources().getColor(R.color.White));
			jfsc_tv1.setBackgroundColor(getResources().getColor(
					R.color.App_Oragen));

			jfsc_tv2.setTextColor(getResources().getColor(R.color.tv_gray));
			jfsc_tv2.setBackgroundColor(getResources()
					.getColor(R.color.White));
			jfsc_tv3.setTextColor(getResources().getColor(R.color.tv_gray));
			jfsc_tv3.setBackgroundColor(getResources()
					.getColor(R.color.White));

			// Choosing a sort tab resets to page 1 and drops any price range, so the grid is
			// rebuilt from the first page.
			index1 = 1;
			orderby = 0;
			minp = "";
			maxp = "";
			GetData();
			break;
		case R.id.jfsc_tv2:
			jfsc_tv2.setTextColor(getResources().getColor(R.color.White));
			jfsc_tv2.setBackgroundColor(getResources().getColor(
					R.color.App_Oragen));

			jfsc_tv1.setTextColor(getResources().getColor(R.color.tv_gray));
			jfsc_tv1.setBackgroundColor(getResources()
					.getColor(R.color.White));
			jfsc_tv3.setTextColor(getResources().getColor(R.color.tv_gray));
			jfsc_tv3.setBackgroundColor(getResources()
					.getColor(R.color.White));

			index1 = 1;
			orderby = 1;
			minp = "";
			maxp = "";
			GetData();
			break;
		case R.id.jfsc_tv3:
			jfsc_tv3.setTextColor(getResources().getColor(R.color.White));
			jfsc_tv3.setBackgroundColor(getResources().getColor(
					R.color.App_Oragen));

			jfsc_tv2.setTextColor(getResources().getColor(R.color.tv_gray));
			jfsc_tv2.setBackgroundColor(getResources()
					.getColor(R.color.White));

			jfsc_tv1.setTextColor(getResources().getColor(R.color.tv_gray));
			jfsc_tv1.setBackgroundColor(getResources()
					.getColor(R.color.White));
			// The third tab only opens the filter popup; no load starts until its confirm button
			// is tapped, and page and sort stay as they were until then.
			minp = "";
			maxp = "";
			showPopupWindow(lay_jfsc);
			break;
		case R.id.jifen_saoxuan_price1:
			// Price options only record the choice and highlight it; nothing is loaded yet.
			saixuan = 0;
			jifen_price1.setTextColor(getResources().getColor(
					R.color.App_Red));
			jifen_price2.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price3.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price4.setTextColor(getResources().getColor(R.color.tv_gray));
			break;
		case R.id.jifen_saoxuan_price2:
			saixuan = 1;
			jifen_price1.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price2.setTextColor(getResources().getColor(
					R.color.App_Red));
			jifen_price3.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price4.setTextColor(getResources().getColor(R.color.tv_gray));
			break;
		case R.id.jifen_saoxuan_price3:
			saixuan = 2;
			jifen_price1.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price2.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price3.setTextColor(getResources().getColor(
					R.color.App_Red));
			jifen_price4.setTextColor(getResources().getColor(R.color.tv_gray));
			break;
		case R.id.jifen_saoxuan_price4:
			saixuan = 3;
			jifen_price1.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price2.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price3.setTextColor(getResources().getColor(R.color.tv_gray));
			jifen_price4.setTextColor(getResources().getColor(
					R.color.App_Red));
			break;
		case R.id.jifen_saixuan_sure:
			popupWindow.dismiss();
			// Maps the pick to a range: saixuan 1 gives minp 1000 and maxp 3000, while saixuan 3
			// gives minp 5000 with maxp empty, so GetData sends only a lower bound. With saixuan
			// still -1 no case matches, and both bounds stay empty from the third tab's click, so
			// the load is unfiltered. saixuan is not reset when the popup reopens, so an earlier
			// pick still applies.
			switch (saixuan) {
			case 0:
				minp = "0";
				maxp = "1000";
				break;
			case 1:
				minp = "1000";
				maxp = "3000";
				break;
			case 2:
				minp = "3000";
				maxp = "5000";
				break;
			case 3:
				minp = "5000";
				maxp = "";
				break;
			}
			// A filter reloads from page 1 with the default sort.
			index1 = 1;
			orderby = 0;
			GetData();
			break;
		default:
			break;
		}

	}

	private void GetData() {
		// With no network only a toast is shown; no request is sent and no dialog appears.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			// A new dialog is made for each load, and ShowData dismisses whichever dialog this
			// field holds when the reply arrives.
			pd_jifen = new ProgressDialog(this);
			pd_jifen.show();
			// Each load gets a list of its own, so an earlier load still running cannot add to it;
			// ShowData reads entries by position, so entry 0 must be the points reply and entry 1
			// the goods page. jsonList is the latest load's list, and only that one is shown.
			final List<String> replies = jsonList = new ArrayList<String>();
			try {

				executor.execute(new Runnable() {
					@Override
					public void run() {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(
								JiFenShangChangActivity.this, "uid"));
						params.put("action", "c_getmyinte");
						replies.add(getJson(HttpIp.Ip_Base2, params));

					}
				});
				executor.execute(new Runnable() {
					@Override
					public void run() {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_getintegoodslist");
						// These fields are read when the task runs on the background thread, not
						// when GetData is called, so they carry the values current at that moment.
						params.put("orderby", orderby);
						params.put("index1", index1);
						// An empty bound is omitted rather than sent as an empty parameter.
						if (!TextUtils.isEmpty(minp)) {
							params.put("minp", minp);
						}
						if (!TextUtils.isEmpty(maxp)) {
							params.put("maxp", maxp);
						}
						replies.add(getJson(HttpIp.Ip_Base2, params));
						// Views may only be changed on the UI thread, so ShowData is posted there;
						// with one worker thread the points task has finished by the time this
						// runs.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (replies == jsonList) {
									ShowData(replies);
								}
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
		// Any network or server error is only logged and yields the empty string, which ShowData
		// reports as a failed fetch.
		String json = "";
		try {
			json = NetUtils.sendByClientPost(URL, map);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return json;

	}

	private void ShowData(List<String> list) {
		// Stops the pull indicator before parsing, so it ends even when a reply is empty or fails
		// to parse.
		jifen_ScrollView.onRefreshComplete();
		for (int i = 0; i < list.size(); i++) {
			String result = list.get(i);

			try {
				// An empty reply ends the loop, so an empty points reply also keeps the goods page
				// from being shown.
				if (TextUtils.isEmpty(result)) {
					PromptManager.showToast(JiFenShangChangActivity.this,
							"服务器获取数据失败");
					break;
				}

				Gson gson = new Gson();

				if (i == 0) {
					jifenData = gson.fromJson(result, JiFenM.class);
					// msgcode "1" marks success; otherwise the server's msg is shown as a toast.
					if (jifenData.getMsgcode().equals("1")) {
						infe_jfsc.setText("当前积分：" + jifenData.getData().getInte());
						// 保存当前积分
						PreferencesUtils.putString(
								JiFenShangChangActivity.this, "inte",
								jifenData.getData().getInte());
					} else
						PromptManager.showToast(JiFenShangChangActivity.this,
								jifenData.getMsg());
				}
				if (i == 1) {
					// index1 is advanced as soon as a goods reply parses, and stepped back if it is
					// refused, so after a first-page load it is 2; the later checks for index1 == 2
					// use this to mean "the page just shown was page 1". For example, page 1 loads
					// and index1 becomes 2, so jifenList is cleared before adding; page 2 loads and
					// index1 becomes 3, so items are appended.
					jifenscdata = gson.fromJson(result, JiFenSCM.class);
					index1++;
					if (jifenscdata.getMsgcode().equals("1")) {
						
					
					if (jifenscdata != null) {
						if (index1 == 2)
							jifenList.clear();
						jifenList.addAll(jifenscdata.getData());
					}
					// The adapter is made once, on the first accepted page; later pages only
					// notify it, since it reads jifenList directly.
					if (adapter == null) {
						// 为gridview设置adapter
						adapter = new JiFenShangChangAdapter();
					
						gridview.setAdapter(adapter);
					} else
						adapter.notifyDataSetChanged();
					}else
					{
						// A refused page shows the server's message, and if it was page 1 the grid
						// is emptied so no goods from an earlier query remain. The return still
						// runs the finally block, so the dialog is dismissed.
						PromptManager.showToast(JiFenShangChangActivity.this,
								jifenscdata.getMsg());
						if (index1 == 2){
							if (jifenList != null)
								jifenList.clear();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						index1--;
						return;
					}
					

				}
			} catch (Exception e) {
				// A parse error is only logged, and the loop goes on to the next entry.
				e.printStackTrace();
			} finally {
				// Runs for each entry handled, including on break and return, so the dialog closes
				// once the first reply is processed.
				pd_jifen.dismiss();
			}
		}
	}

	/*
	 * 自定义GridView的Adapter
	 */

	public class JiFenShangChangAdapter extends BaseAdapter {

		/**
		 * The count follows jifenList, so notifyDataSetChanged after changing that list is enough
		 * to refresh the grid.
		 */
		@Override
		public int getCount() {
			return jifenList.size();
		}

		@Override
		public Object getItem(int position) {
			return jifenList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the grid click uses the position to look up the
			// item.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view gets its holder once; recycled views reuse the holder stored in their
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(JiFenShangChangActivity.this)
						.inflate(R.layout.item_jifenshangcheng_listview, null);
				ViewHolder holder = new ViewHolder();
				holder.img_logo = (ImageView) convertView
						.findViewById(R.id.jifen_item_img);
				holder.tv_dhjf = (TextView) convertView
						.findViewById(R.id.jifen_item_tv);
				holder.btn = (TextView) convertView
						.findViewById(R.id.jifen_item_btn);

				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final JiFenSCM.JiFenSCInfo info = jifenList.get(position);

			// The text, image and button listener are set again on each call, because a recycled
			// view may have shown another item.
			holder.tv_dhjf.setText(info.getInte() + "积分");
			ImageLoader.getInstance().displayImage(
					HttpIp.Ip + info.getImage(), holder.img_logo);
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(JiFenShangChangActivity.this,
							JiFenDuiHuanPopActivity.class);
					// putExtra with an object compiles only for Serializable or Parcelable types,
					// so the whole item is passed under the key product.
					i.putExtra("product", info);
					startActivity(i);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			ImageView img_logo;
			private TextView tv_dhjf, btn;
			private LinearLayout linear;
		}
	}

	private void showPopupWindow(View view) {
		// 加载popupWindow的布局文件
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.jifen_shaixuan_pop, null);
		// The popup fills the parent and is focusable (the last argument), so it takes input while
		// open.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
			}
		});

		// The price fields are reassigned each time the popup opens, so onClick colours the views
		// of the newest popup.
		jifen_price1 = (TextView) contentView
				.findViewById(R.id.jifen_saoxuan_price1);
		jifen_price2 = (TextView) contentView
				.findViewById(R.id.jifen_saoxuan_price2);
		jifen_price3 = (TextView) contentView
				.findViewById(R.id.jifen_saoxuan_price3);
		jifen_price4 = (TextView) contentView
				.findViewById(R.id.jifen_saoxuan_price4);
		TextView jifen_button = (TextView) contentView
				.findViewById(R.id.jifen_saixuan_sure);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_bg));
		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);

		// All four price options and the confirm button go to this activity's onClick, which tells
		// them apart by view id.
		jifen_price1.setOnClickListener(this);
		jifen_price2.setOnClickListener(this);
		jifen_price3.setOnClickListener(this);
		jifen_price4.setOnClickListener(this);
		jifen_button.setOnClickListener(this);

	}
}
