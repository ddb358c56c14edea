/*
 * Lets the user pick identities: scenes fill a left list, and the jobs of the selected scene fill
 * a right grid. On open, a single-thread executor fetches the scene list and then the user's
 * current identities; both responses are then parsed on the main thread. The scenes build the left
 * adapter and load the jobs of the first scene, while the identities replace the local selection
 * table held by db. Toggling a job adds its row to that table or removes it, so choices survive
 * scene switches. Confirm joins the stored ids and posts them, and on success it clears the table
 * and closes the screen.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.ShenFenDbHelper;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.WortSortInfo;
import com.selnolin.yiteli.domin.WortSortM;
import com.selnolin.yiteli.domin.ZYCJM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenFenShiBieActivity extends BaseActivity {

	private ListView leftListView;
	private GridView rightListView;
	SortLeftListAdapter adapter;
	/**
	 * Index of the highlighted scene, kept in step with the single 1 in ItemClick.
	 */
	private int pos = 0;
	/**
	 * One flag per scene, where 1 means highlighted and 0 means not; it is filled in
	 * ShowShenFenData and read by the left adapter's getView.
	 */
	private ArrayList<Integer> ItemClick;
	SortRightListAdapter adapter2;
	ExecutorService executor;
	private ProgressDialog pd_banner;
	private CommontM commontdata;
	/**
	 * Created while the activity is built on the main thread, so messages sent from worker threads
	 * are handled there. Code 0 means the submit succeeded, 1 means an empty response or an
	 * exception and carries no text, and 2 carries the server's message.
	 */
	Handler handler_banner = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// pd_banner exists only if the screen opened online.
			if (pd_banner != null && pd_banner.isShowing()) {
				pd_banner.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Clearing the local table after a successful submit means the next visit starts
				// again from the server's identities.
				db.delectAll(db.queryAll());
				PromptManager.showToast(ShenFenShiBieActivity.this, "修改成功");
				finish();
				break;
			case 1:
			case 2:
				if (msg.obj != null) {
					PromptManager.showToast(ShenFenShiBieActivity.this, msg.obj.toString());
				}
				break;
			default:
				break;
			}
		};
	};
	private PreferencesUtils sp;
	private ZYCJM zycjdata;
	private List<ZYCJM.ZYCJInfo> zycjinfoList = new ArrayList<ZYCJM.ZYCJInfo>();
	/**
	 * Index 0 holds the scene response and index 1 the identity response, because the
	 * single-thread executor runs the two tasks in order.
	 */
	private List<String> jsonList = new ArrayList<String>();
	private WortSortM user_work;
	private List<WortSortInfo> userList = new ArrayList<WortSortInfo>();
	/**
	 * Jobs of the currently selected scene, backing the right adapter.
	 */
	private List<WortSortInfo> infoList = new ArrayList<WortSortInfo>();
	private WortSortM wortsort;
	ShenFenDbHelper db;
	private ProgressDialog pd_wortsort;
	/**
	 * Only code 0 rebuilds the grid; codes 1 and 2 just dismiss the dialog.
	 */
	Handler handler_worksort = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (pd_wortsort.isShowing()) {
				pd_wortsort.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowGongZhong();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The 'sure' button handler below reads the local selection table rather than the
		// adapter's flags, so choices made under every scene are submitted together.
		setContentView(R.layout.activity_shengfenshibei);
		changTitle("身份识别");
		db = new ShenFenDbHelper(this);
		showTopWenZi();
		Button sure = (Button) findViewById(R.id.btn_wenzi);
		sure.setText("确定");
		leftListView = (ListView) findViewById(R.id.shenfenshibie_listview);
		rightListView = (GridView) findViewById(R.id.shenfenshibie_gridview);
		ItemClick = new ArrayList<Integer>();
		// Tasks run one after another, so the second task in getData sees the first task's entry
		// already in jsonList.
		executor = Executors.newSingleThreadExecutor();
		getData();
		setLisener();
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<WortSortInfo> chiceList = db.queryAll();
				if (chiceList != null && chiceList.size() != 0) {
					System.out.println(chiceList.size());
					// Joins ids with commas and no trailing comma, e.g. ids 3, 7, 9 give "3,7,9".
					StringBuffer idlist = new StringBuffer();
					for (int i = 0; i < chiceList.size(); i++) {
						if (i == chiceList.size() - 1) {
							idlist.append(chiceList.get(i).getId());
						} else {
							idlist.append(chiceList.get(i).getId() + ",");
						}
					}
					sendGongZhong(idlist.toString());
				} else {
					PromptManager.showToast(ShenFenShiBieActivity.this, "请选择身份");
				}
			}
		});
	}

	private void sendGongZhong(final String idlist) {
		// A result of 0 is treated as having no connection.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			// The request runs off the main thread, and its outcome reaches the UI only through
			// handler_banner.
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_modidentity");
						params.put("uid", PreferencesUtils.getString(ShenFenShiBieActivity.this, "uid"));
						params.put("idlist", idlist);
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_banner.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							commontdata = gson.fromJson(jsonStr, CommontM.class);
							// msgcode is compared here as the string "1", while ShowShenFenData
							// reads it as an int through JSONObject.
							if (commontdata.getMsgcode().equals("1")) {
								handler_banner.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = commontdata.getMsg();
								handler_banner.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// Any exception, such as a parse failure, ends as code 1, which shows no
						// toast.
						handler_banner.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	private void setLisener() {
		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter2.chiceState(position);
			}
		});
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old highlight is cleared before the new one is set, so exactly one scene
				// stays marked.
				ItemClick.set(pos, 0);
				ItemClick.set(position, 1);
				pos = position;
				adapter.notifyDataSetChanged();
				// Every tap refetches the jobs, even when the same scene is tapped again.
				getGongZhongData(zycjinfoList.get(pos).getId());
			}
		});
	}

	private void getData() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_banner = new ProgressDialog(this);
			// Dismissed in the finally block of ShowShenFenData.
			pd_banner.show();
			try {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getscene");
						// getJson yields an empty string on failure, so an entry is still added
						// and the indexes stay aligned.
						jsonList.add(getJson(HttpIp.Ip_Base, params));
					}
				});
				executor.execute(new Runnable() {
					@Override
					public void run() {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_getIdentity");
						params.put("uid", PreferencesUtils.getString(ShenFenShiBieActivity.this, "uid"));
						jsonList.add(getJson(HttpIp.Ip_Base2, params));
						// Views may only be touched on the main thread; by now jsonList holds both
						// responses.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowShenFenData(jsonList);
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
	 * Returns an empty string when the request throws, which ShowShenFenData treats as a failed
	 * fetch.
	 */
	private String getJson(String URL, Map<String, Object> map) {
		String json = "";
		try {
			json = NetUtils.sendByClientPost(URL, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private void ShowShenFenData(List<String> list) {
		// Processing stops at the first empty or non-1 response, so identities are not stored when
		// the scene fetch fails.
		for (int i = 0; i < list.size(); i++) {
			String result = list.get(i);
			try {
				if (TextUtils.isEmpty(result)) {
					PromptManager.showToast(this, "服务器获取数据失败");
					return;
				}
				JSONObject obj = new JSONObject(result);
				if (obj.getInt("msgcode") == 1) {
					// 0: scene list; 1: the user's current identities
					if (i == 0) {
						Gson gson = new Gson();
						zycjdata = gson.fromJson(result, ZYCJM.class);
						zycjinfoList = zycjdata.getData();
						for (int j = 0; j < zycjinfoList.size(); j++) {
							ItemClick.add(0);
						}
						// pos starts at 0, so the first scene is highlighted and its jobs are
						// loaded; an empty scene list highlights nothing.
						if (zycjinfoList.size() > 0)
							ItemClick.set(pos, 1);
						adapter = new SortLeftListAdapter();
						leftListView.setAdapter(adapter);
						if (zycjinfoList.size() > 0) {
							getGongZhongData(zycjinfoList.get(0).getId());
						}
					}
					if (i == 1) {
						Gson gson = new Gson();
						user_work = gson.fromJson(result, WortSortM.class);
						userList = user_work.getData();
						// The whole local table is replaced with the server's identities; it then
						// supplies the grid's initial selections and the ids that are submitted.
						db.delectAll(db.queryAll());
						for (int j = 0; j < userList.size(); j++) {
							db.create(userList.get(j));
						}
					}
				} else {
					PromptManager.showToast(ShenFenShiBieActivity.this, obj.getString("msg"));
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs for each response, including on the early returns above.
				pd_banner.dismiss();
			}
		}
	}

	/**
	 * id is the id of a scene from zycjinfoList.
	 */
	private void getGongZhongData(final String id) {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_wortsort = new ProgressDialog(this);
			pd_wortsort.setMessage("请稍等，加载数据中...");
			pd_wortsort.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("id", id);
						params.put("action", "o_getjobs");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_worksort.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							wortsort = gson.fromJson(jsonStr, WortSortM.class);
							if (wortsort.getMsgcode().equals("1")) {
								handler_worksort.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = wortsort.getMsg();
								handler_worksort.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_worksort.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	private void ShowGongZhong() {
		// A fresh adapter is built for each load, so its selection flags are recomputed from db
		// for the new job list.
		infoList = wortsort.getData();
		adapter2 = new SortRightListAdapter();
		rightListView.setAdapter(adapter2);
	}

	/** 左边Listview的adapter */
	public class SortLeftListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return zycjinfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return zycjinfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ShenFenShiBieActivity.this).inflate(R.layout.item_sort_left, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.sort_text1);
				holder.linear = (LinearLayout) convertView.findViewById(R.id.sort_listview);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			String name = zycjinfoList.get(position).getName();
			// Shows at most four characters, e.g. a six-character name shows its first four, and a
			// two-character name shows whole.
			holder.text.setText(name.substring(0, Math.min(4, name.length())));
			if (ItemClick.get(position) == 0) {
				holder.text.setBackgroundColor(getResources().getColor(R.color.Bg_Grag));
				holder.text.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				holder.text.setBackgroundColor(getResources().getColor(R.color.White));
				holder.text.setTextColor(getResources().getColor(R.color.App_Red));
			}
			return convertView;
		}

		public class ViewHolder {
			private TextView text;
			private LinearLayout linear;
		}

	}

	/** 右边GridView的adapter */
	public class SortRightListAdapter extends BaseAdapter {

		/**
		 * Parallel to infoList; entry i is true when job i's id is in the local table.
		 */
		private boolean[] isChice;

		/**
		 * Marks each job whose id matches any stored row, comparing every job against every row.
		 */
		public SortRightListAdapter() {
			isChice = new boolean[infoList.size()];
			List<WortSortInfo> dbList = db.queryAll();
			for (int i = 0; i < infoList.size(); i++) {
				WortSortInfo info = infoList.get(i);
				boolean ischice = false;
				for (int j = 0; j < dbList.size(); j++) {
					if (info.getId().equals(dbList.get(j).getId())) {
						ischice = true;
					}
				}
				isChice[i] = ischice;
			}
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ShenFenShiBieActivity.this).inflate(R.layout.item_sort_gridview1, null);
				holder = new ViewHolder();
				holder.btn = (Button) convertView.findViewById(R.id.sort_grid1_button);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.btn.setText(infoList.get(position).getName());
			if (isChice[position]) {
				holder.btn.setBackgroundResource(R.drawable.retconner);
				holder.btn.setTextColor(getResources().getColor(R.color.White));
			} else {
				holder.btn.setBackgroundResource(R.drawable.garyconner);
				holder.btn.setTextColor(getResources().getColor(R.color.tv_gray));
			}
			// The button takes the tap itself, so both this listener and the grid's item click
			// lead to chiceState.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					chiceState(position);
				}
			});
			return convertView;
		}

		/**
		 * Flips the flag and mirrors it in db: selecting adds the job's row, and deselecting
		 * deletes the rows that query returns for that job. For example, an unselected job at
		 * position 2 becomes true and is created in the table. notifyDataSetChanged then redraws
		 * the colours.
		 */
		public void chiceState(int position) {
			isChice[position] = !isChice[position];
			if (isChice[position]) {
				db.create(infoList.get(position));
			} else {
				db.query(infoList.get(position));
				db.delectAll(db.query(infoList.get(position)));
			}
			notifyDataSetChanged();
		}

		/**
		 * Returns the adapter's own array, not a copy.
		 */
		public boolean[] getChice() {
			return isChice;
		}

		public class ViewHolder {
			private Button btn;
		}

	}

}
