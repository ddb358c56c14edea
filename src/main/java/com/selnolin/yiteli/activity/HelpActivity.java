/*
 * Shows help topics as a numbered list loaded page by page from the server. Pull-down reloads from
 * page 1, pull-up loads the next page, and tapping a topic opens HelpDetailActivity with its id.
 * getHelp sends the page number index1 on a worker thread, which stores the parsed reply in
 * helpData and signals handler_save. The handler raises index1 and calls ShowHelpData, which
 * merges helpData into helpList. Because index1 changes only on success, a failed request is
 * retried with the same page.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.HelpM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帮助界面 Activity
 */
public class HelpActivity extends BaseActivity {
	private PreferencesUtils sp;
	private PullToRefreshListView help_ListView;
	HelpAdapter adapter;
	private HelpM helpData;
	private ProgressDialog pd_upload;
	/**
	 * Runs on the UI thread. Every message ends the pull indicator; code 2 also shows the server's
	 * message, and code 1 only closes the dialog.
	 */
	private Handler handler_save = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 取消进度条显示
			if (pd_upload.isShowing()) {
				pd_upload.dismiss();
			}

			help_ListView.onRefreshComplete();

			switch (msg.what) {
			case 0:
				// index1 is raised before ShowHelpData, so inside it a value of 2 means page 1 has
				// just arrived.
				index1++;
				ShowHelpData();
				break;
			case 2:
				PromptManager.showToast(HelpActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Next page to request, starting at 1. Pull-down resets it, and each successful load adds one.
	 */
	private int index1 = 1;
	private List<HelpM.HelpInfo> helpList = new ArrayList<HelpM.HelpInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		help_ListView = (PullToRefreshListView) findViewById(R.id.help_listview);
		help_ListView.setMode(PullToRefreshBase.Mode.BOTH);
		changTitle("帮助");
		getHelp();
		help_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int index,
					long arg3) {
				Intent intent=new Intent(HelpActivity.this,HelpDetailActivity.class);
				// Adapter position 1 is treated as helpList's first entry, so one is subtracted
				// before the lookup.
				intent.putExtra("id", helpList.get(index-1).getId());
				startActivity(intent);
			}
		});
		help_ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Formatted once, when the listener is made, so every later refresh shows that same
			// time as its last-updated label.
			String label = DateUtils.formatDateTime(HelpActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新...
				ILoadingLayout startLables = refreshView
						.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// Going back to page 1 makes the next success, which raises index1 to 2, clear the
				// list instead of appending to it.
				index1=1;
				getHelp();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多...
				ILoadingLayout startLables = refreshView
						.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// No reset here: the request uses index1 as left by the last success. For example,
				// after two pages have loaded it sends 3.
				getHelp();
			}
		});
	}
	/**
	 * No network means no request, dialog or handler message, so a pull started here is ended at
	 * once.
	 */
	private void getHelp() {
		if (CommonUtil.isNetworkAvailable(HelpActivity.this) == 0) {
			PromptManager.showToast(HelpActivity.this, "当前无网络连接，请检查网络设置");
			help_ListView.onRefreshComplete();
			return;
		}
		// A new dialog is made for each request, so the handler dismisses the one from the most
		// recent call.
		pd_upload = new ProgressDialog(HelpActivity.this);
		// 显示进度条
		pd_upload.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("index1", index1);
					parameters.put("action","c_gethelp");
					String json = NetUtils.sendByClientPost(HttpIp.Ip_Base2,
							parameters);
					System.out.println();
					// A null or empty reply sends code 1, a msgcode of "1" sends 0, and any other
					// msgcode sends the server message as 2. Exceptions also send 1.
					if ((json == null) || (json.equals(""))) {
						handler_save.sendEmptyMessage(1);
					} else {
						Gson g = new Gson();
						helpData = g.fromJson(json, HelpM.class);
						if (helpData.getMsgcode().equals("1")) {
							handler_save.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = helpData.getMsg();
							handler_save.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_save.sendEmptyMessage(1);
				}

			}
		}).start();
	}
	private void ShowHelpData() {
		// Any exception here, such as addAll receiving a null data list, is swallowed and the list
		// view is not refreshed.
		try {
			if (null != helpData) {
				// Example: pull-down sets index1 to 1 and the success raises it to 2, so the old
				// rows are cleared and page 1 replaces them. A pull-up success that raises it to 3
				// appends instead.
				if (index1==2) {
					helpList.clear();
				}
				helpList.addAll(helpData.getData());
			}
			// The adapter is made once and afterwards only notified, so it keeps reading the same
			// helpList, which is cleared and appended in place.
			if (adapter == null) {
				adapter = new HelpAdapter();
				help_ListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
		} catch (Exception e) {
		}
	}
	public class HelpAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return helpList.size();
		}
		@Override
		public Object getItem(int position) {
			return helpList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(HelpActivity.this,
						R.layout.item_help_layout, null);
				final ViewHolder holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.help_textview);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// Rows are numbered from 1; for example, position 2 shows "3." before its title.
			holder.text.setText((position+1)+"."+helpList.get(position).getTitle());
			return view;
		}

		public class ViewHolder {
			private LinearLayout linear;
			private TextView text;
		}
	}
}
