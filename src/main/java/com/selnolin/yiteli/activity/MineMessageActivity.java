/*
 * Shows the user's messages in a pull-to-refresh list with two tabs, picked by type 0 or 1,
 * fetched one page at a time. GetData posts action o_getmess with the stored uid, type and page on
 * a background thread, parses the reply into userdata and signals handler_user on the main thread.
 * On success the handler advances page and ShowMessageInfo either replaces or extends messageList
 * before refreshing the single adapter. onResume, pull-down and a tab switch reset page to 1
 * first, while pull-up keeps it and so fetches the next page.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.MessageM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 我的消息
 */
public class MineMessageActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout hdxx_lay, xtxx_lay;
	private ImageView hd_img, xt_img;
	private TextView hd_tv, xt_tv;
	private LinearLayout ll_tishi_msg;
	private SortLeftListAdapter adapter;
	/**
	 * type is 0 for the huodong_message tab and 1 for xitong_message; page is the next page to
	 * request, starting at 1 and advanced only after a successful load.
	 */
	private int type = 0, page = 1;
	private MessageM userdata;
	private ProgressDialog pd_user;
	/**
	 * Every reply, success or not, closes the dialog and ends the pull-to-refresh animation. What
	 * 1 carries the server's msg text; what 2 stands for an empty reply or an exception.
	 */
	Handler handler_user = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (pd_user.isShowing()) {
				pd_user.dismiss();
			}
			listView.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// page is advanced before ShowMessageInfo, which reads page == 2 to tell that a
				// first page has just arrived.
				page++;
				ShowMessageInfo();
				break;
			case 1:
				Toast.makeText(MineMessageActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(MineMessageActivity.this, "获取失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	private PullToRefreshListView listView;
	List<MessageM.MessageInfo> messageList = new ArrayList<>();
	private PreferencesUtils sp;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_tuijianhuiyuan);
		changTitle("我的消息");
		listView = (PullToRefreshListView) findViewById(R.id.tuijianhuiyuan_list);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		ll_tishi_msg = (LinearLayout) findViewById(R.id.ll_tishi_msg);  // 空布局对象
		listView.setEmptyView(ll_tishi_msg);
		hdxx_lay = (LinearLayout) findViewById(R.id.huodong_message);
		xtxx_lay = (LinearLayout) findViewById(R.id.xitong_message);
		hd_img = (ImageView) findViewById(R.id.huodong_img);
		xt_img = (ImageView) findViewById(R.id.xitong_img);
		hd_tv = (TextView) findViewById(R.id.huodong_tv);
		xt_tv = (TextView) findViewById(R.id.xitong_tv);
		setListener();
	}

	protected void onResume() {
		super.onResume();
		// Reloads the first page of the current tab on every resume, so returning from a detail
		// screen shows the rows afresh with their read state.
		page = 1;
		GetData(type);
	}

	/*
	 * 监听方法
	 */
	public void On_Back() {
		finish();
	}

	private void setListener() {
		hdxx_lay.setOnClickListener(this);
		xtxx_lay.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(MineMessageActivity.this, MyMessageDetailActivity.class);
				// Positions from PullToRefreshListView count its header row, so arg2 - 1 is the
				// index into messageList.
				intent.putExtra("id", messageList.get(arg2 - 1).getId());
				intent.putExtra("title", messageList.get(arg2 - 1).getTitle());
				intent.putExtra("time", messageList.get(arg2 - 1).getTime());
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			// The label is formatted once when the listener is made, so every pull shows that same
			// time rather than the time of the last load.
			private String label = DateUtils.formatDateTime(MineMessageActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();

				startLables.setLastUpdatedLabel(label);
				page = 1;
				GetData(type);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();

				startLables.setLastUpdatedLabel(label);
				// No reset: after a success page already holds the next page number; after a
				// failure it is unchanged, so the same page is asked for again.
				GetData(type);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huodong_message:
			hd_img.setImageResource(R.drawable.xxhd);
			hd_tv.setTextColor(getResources().getColor(R.color.App_Oragen));
			xt_img.setImageResource(R.drawable.xtxx_b);
			xt_tv.setTextColor(getResources().getColor(R.color.Grag));
			// Only switching from the other tab reloads; tapping the tab already shown just
			// restyles it.
			if (type == 1) {
				page = 1;
				type = 0;
				GetData(type);
			}
			break;
		case R.id.xitong_message:
			hd_img.setImageResource(R.drawable.xxhd_b);
			hd_tv.setTextColor(getResources().getColor(R.color.Grag));
			xt_img.setImageResource(R.drawable.xtxx);
			xt_tv.setTextColor(getResources().getColor(R.color.App_Oragen));
			if (type == 0) {
				page = 1;
				type = 1;
				GetData(type);
			}
			break;
		}
	}

	private void GetData(int type) {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
			// Without a network no handler message will arrive, so the refresh indicator is
			// stopped here.
			listView.onRefreshComplete();
		} else {
			pd_user = new ProgressDialog(this);
			pd_user.show();
			new Thread() {

				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						// getString is static, so the call through the unassigned sp works.
						params.put("uid", sp.getString(MineMessageActivity.this, "uid"));
						// The parameter is sent, and every caller passes the type field; page, by
						// contrast, is read from the field when the thread runs.
						params.put("type", type);
						params.put("action", "o_getmess");
						params.put("index1", page);
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_user.sendEmptyMessage(2);
						} else {
							Gson gson = new Gson();
							userdata = gson.fromJson(jsonStr, MessageM.class);

							// Only msgcode "1" is success; any other code turns the server's msg
							// into a what 1 toast.
							if (userdata.getMsgcode().equals("1")) {
								handler_user.sendEmptyMessage(0);

							} else {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = userdata.getMsg();
								handler_user.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_user.sendEmptyMessage(2);
					}
				};
			}.start();
		}
	}

	/*
	 * 跟新数据
	 */
	private void ShowMessageInfo() {
		try {
			if (userdata != null) {
				// page == 2 means page 1 was just loaded, so old rows are dropped; later pages
				// append. E.g. pull-down sets page 1, success makes it 2 and clears; a pull-up
				// then loads page 2, page becomes 3 and rows are added.
				if (page == 2) {
					messageList.clear();
				}
				messageList.addAll(userdata.getData());
			}

			// The adapter is made once and afterwards only notified, since it reads messageList
			// directly and that list object is never replaced.
			if (adapter == null) {
				adapter = new SortLeftListAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	/*
	 * 消息listview适配器
	 */
	public class SortLeftListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return messageList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MineMessageActivity.this)
						.inflate(R.layout.item_message_listview, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.msg_title);
				holder.tv_date = (TextView) convertView.findViewById(R.id.msg_date);
				holder.tv_content = (TextView) convertView.findViewById(R.id.msg_content);
				holder.dian = (ImageView) convertView.findViewById(R.id.isread);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_title.setText(messageList.get(position).getTitle());
			holder.tv_date.setText(messageList.get(position).getTime());
			holder.tv_content.setText(messageList.get(position).getSubcon());
			// isread "0" shows the unread dot and any other value hides it; the else branch keeps
			// a recycled row from carrying a dot over from its previous message.
			if (messageList.get(position).getIsread().equals("0")) {
				holder.dian.setVisibility(View.VISIBLE);
			} else {
				holder.dian.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class ViewHolder {
			private TextView tv_title;
			private TextView tv_date;
			private TextView tv_content;
			private ImageView dian;
		}

	}
}
