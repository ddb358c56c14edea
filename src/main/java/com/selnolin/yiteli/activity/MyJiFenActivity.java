/*
 * Shows the signed-in user's point balance and a paged history of point changes in a
 * pull-to-refresh list. Each load queues two POST requests on a single-thread executor: the
 * balance first, then one history page. Their responses therefore land in jsonList in that order,
 * and ShowData tells them apart by index. Pulling down resets page to 1 and replaces the rows,
 * while pulling up asks for the next page and appends it. The page counter is advanced only in
 * ShowData after a history page parses, so a failed request asks for the same page again.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.JiFenHistoryM;
import com.selnolin.yiteli.domin.JiFenM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJiFenActivity extends BaseActivity {
	private PullToRefreshScrollView my_jifen_ScrollView;
	private TextView jifen;// 我的积分
	/**
	 * Its one worker runs queued tasks in the order they were submitted. That order is what keeps
	 * the balance response at index 0 and the history response at index 1.
	 */
	ExecutorService executor;
	/**
	 * This is the next history page to request. It starts at 1, is reset to 1 by pull-down, and
	 * goes up by one after each successful history page.
	 */
	private int page = 1;// 页码
	private ProgressDialog pd_jifen;

	/**
	 * Holds the raw response strings of the current load and is filled on the executor thread. The
	 * balance task clears it and adds at index 0, and the history task adds at index 1.
	 */
	private List<String> jsonList = new ArrayList<String>();
	private JiFenM jifenData;
	private JiFenHistoryM jifenHistorydata;
	private int index1 = 1;// 翻页
	/**
	 * Rows bound by MyJiFenAdapter, replaced for the first page and appended to for later ones.
	 */
	private List<JiFenHistoryM.JiFenHistoryInfo> jifenList = new ArrayList<JiFenHistoryM.JiFenHistoryInfo>();// 历史数据
	private MyListView myjifen_listview;
	private PreferencesUtils sp;
	MyJiFenAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myjifen);

		changTitle("我的积分");
		myjifen_listview = (MyListView) findViewById(R.id.myjifen_listview);
		my_jifen_ScrollView = (PullToRefreshScrollView) findViewById(R.id.my_jifen_ScrollView);
		// BOTH turns on pull-down and pull-up, and each is wired to its own handler below.
		my_jifen_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		jifen = (TextView) findViewById(R.id.jifen_text);
		executor = Executors.newSingleThreadExecutor();// 创建一个单线程的线程池
		GetData();// 请求数据
		// 设置刷新监听，上拉和下拉
		my_jifen_ScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					// 设置下拉上拉标签
					String label = DateUtils.formatDateTime(MyJiFenActivity.this,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_ABBREV_ALL);

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// 设置刷新标签
						ILoadingLayout startLables = refreshView
								.getLoadingLayoutProxy();
						startLables.setLastUpdatedLabel(label);
						// With page back at 1, the next successful history response replaces the
						// list instead of appending to it.
						page = 1;
						GetData();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// 上拉的时候显示的标签,下拉到极限松手的时候显示的标签
						ILoadingLayout startLables = refreshView
								.getLoadingLayoutProxy();
						startLables.setLastUpdatedLabel(label);
						// page is left as it is, so this asks for the page after the last one that
						// loaded.
						GetData();
					}
				});
	}

	// 请求数据
	private void GetData() {
		// A result of 0 means no connection. The refresh indicator is ended here because no
		// response will reach ShowData to end it.
		if (CommonUtil.isNetworkAvailable(MyJiFenActivity.this) == 0) {
			PromptManager.showToast(MyJiFenActivity.this, "当前无网络连接，请检查网络设置");
			my_jifen_ScrollView.onRefreshComplete();
		} else {
			// A new dialog is made for each load, and ShowData dismisses it in its finally block.
			pd_jifen = new ProgressDialog(this);
			pd_jifen.show();

			try {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// 清除上一次请求的结果
						jsonList.clear();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(MyJiFenActivity.this, "uid"));
						params.put("action", "c_getmyinte");
						// getJson returns "" on failure, so an entry is still added and the
						// indexes stay aligned.
						jsonList.add(getJson(HttpIp.Ip_Base2, params));
					}
				});

				executor.execute(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_getmyintehis");
						params.put("uid", PreferencesUtils.getString(MyJiFenActivity.this, "uid"));
						params.put("index1", page);
						jsonList.add(getJson(HttpIp.Ip_Base2, params));
						// ShowData gets a copy, so a later load's clear on this thread can't touch it.
						final List<String> results = new ArrayList<String>(jsonList);
						// ShowData touches views, so it is posted back to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowData(results);
							}
						});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns any exception from the POST into an empty string, which ShowData reports as a server
	 * failure.
	 */
	private String getJson(final String URL, Map<String, Object> map) {
		String json = "";
		try {
			json = NetUtils.sendByClientPost(URL, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Walks the responses in order: index 0 sets the balance text and index 1 updates the history
	 * list. An empty response or a msgcode other than 1 returns at once, so a failed balance call
	 * also skips the history entry. The finally block still dismisses the dialog on a pass that
	 * returns.
	 */
	private void ShowData(List<String> jsonList) {
		for (int i = 0; i < jsonList.size(); i++) {
			String result = jsonList.get(i);
			my_jifen_ScrollView.onRefreshComplete();
			try {
				if (TextUtils.isEmpty(result)) {
					PromptManager.showToast(MyJiFenActivity.this, "服务器获取数据失败");
					return;
				} else {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("msgcode") == 1) {

						if (i == 0) {
							Gson gson = new Gson();
							jifenData = gson.fromJson(result, JiFenM.class);
							jifen.setText("当前积分：" + jifenData.getData().getInte());
						}

						if (i == 1) {
							// Example: a first load sends page 1, and on success page becomes 2,
							// so the check below is false and the list is replaced. A pull-up then
							// sends index1=2, page becomes 3, and the rows are appended.
							page++;
							Gson gson = new Gson();
							jifenHistorydata = gson.fromJson(result,
									JiFenHistoryM.class);
							// A later page adds to the rows already shown; page 1 replaces them.
							if (page > 2) {
								jifenList.addAll(jifenHistorydata.getData());
							} else {
								jifenList = jifenHistorydata.getData();
							}
							// A fresh adapter is set each time because page 1 swaps in a new list
							// object for jifenList.
							adapter = new MyJiFenAdapter();
							myjifen_listview.setAdapter(adapter);
						}
					} else {
						if (i == 1) {
							PromptManager.showToast(this, obj.getString("msg"));
							// On page 1 a failed history call empties the list, so rows from an
							// earlier load go away. Later pages keep what is already shown.
							if (page == 1) {
								if (jifenList != null)
									jifenList.clear();
								if (adapter != null)
									adapter.notifyDataSetChanged();
							}
						}
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				pd_jifen.dismiss();
			}
		}
	}

	/**
	 * Binds each jifenList entry to a row that shows its name and its signed amount.
	 */
	public class MyJiFenAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jifenList.size();
		}

		public Object getItem(int position) {
			return jifenList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused, and the ViewHolder tag saves the child lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyJiFenActivity.this).inflate(
						R.layout.item_myjifen_listview, null);
				holder = new ViewHolder();
				holder.tv_jifenxinag = (TextView) convertView.findViewById(R.id.myjifen_tv1);
				holder.tv_jifennum = (TextView) convertView.findViewById(R.id.myjifen_tv2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_jifenxinag.setText(jifenList.get(position).getName());
			// Type 0 shows the amount with a "+" prefix in App_Red, and type 1 with a "-" prefix
			// in blue. Any other type leaves the amount view as it was.
			switch (jifenList.get(position).getType()) {
			case 0:// 红色
				holder.tv_jifennum.setTextColor(getResources().getColor(R.color.App_Red));
				holder.tv_jifennum.setText("+"+jifenList.get(position).getInte());
				break;
			case 1:// 蓝色
				holder.tv_jifennum.setTextColor(getResources().getColor(R.color.blue));
				holder.tv_jifennum.setText("-"+jifenList.get(position).getInte());
				break;
			default:
				break;
			}
			return convertView;
		}

		public class ViewHolder {
			private TextView tv_jifenxinag,tv_jifennum;
			private LinearLayout linear;
		}
	}
}
