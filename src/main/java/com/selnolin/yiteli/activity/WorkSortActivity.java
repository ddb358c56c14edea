/*
 * Shows a work scene passed in through the intent and loads its jobs from the server into a
 * horizontal list. onCreate fills the header from the extras and calls getJobs once. getJobs
 * requests o_getjobs on a background thread and leaves the parsed answer in jobdata for
 * handler_jobs. On the main thread, the handler closes the dialog and then either builds the
 * adapter or shows a toast. ItemClick holds one 0 or 1 flag per job; the click listener and the
 * adapter share it, and it marks which job was tapped.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.WortSortInfo;
import com.selnolin.yiteli.domin.WortSortM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.HorizontalListView;
import com.talnovex.view.HorizontalListView2Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A work scene tapped on the home tab: its picture, name and description (extras "image", a full
 * URL, "name" and "desc") and the jobs of the scene (o_getjobs with extra "id") in a bar where
 * the tapped job is highlighted.
 */
public class WorkSortActivity extends BaseActivity {

	private HorizontalListView listview;
	private HorizontalListView2Adapter adapter;
	/**
	 * Has the same length as jobList once the jobs arrive, and at most one entry is 1.
	 */
	private ArrayList<Integer> ItemClick = new ArrayList<Integer>();
	private List<WortSortInfo> jobList = new ArrayList<WortSortInfo>();
	private WortSortM jobdata;
	private ProgressDialog pd_jobs;
	private String id = "";

	Handler handler_jobs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_jobs.isShowing()) {
				pd_jobs.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Replaces jobList and resets every flag to 0, so no job is marked right after a
				// load.
				jobList = jobdata.getData();
				ItemClick.clear();
				for (int i = 0; i < jobList.size(); i++) {
					ItemClick.add(0);
				}
				// A new adapter is built on each load and given this list of flags.
				adapter = new HorizontalListView2Adapter(WorkSortActivity.this, jobList, ItemClick);
				listview.setAdapter(adapter);
				break;
			case 1:
				PromptManager.showToast(WorkSortActivity.this, "服务器获取数据失败");
				break;
			case 2:
				PromptManager.showToast(WorkSortActivity.this, msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_sort);
		changTitle(getIntent().getStringExtra("name"));
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.worksort_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.worksort_desc)).setText(getIntent().getStringExtra("desc"));
		// The image extra is a complete URL and is used as given, with no HttpIp.Ip in front.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"),
				(ImageView) findViewById(R.id.worksort_img));
		listview = (HorizontalListView) findViewById(R.id.worksort_listview);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// The flags are set in place, the tapped position to 1 and all others to 0, and
				// then the adapter is told to redraw.
				for (int i = 0; i < ItemClick.size(); i++) {
					ItemClick.set(i, i == position ? 1 : 0);
				}
				adapter.notifyDataSetChanged();
			}
		});
		getJobs();
	}

	private void getJobs() {
		// With no network only a toast is shown; pd_jobs is then never created and the handler
		// receives nothing.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_jobs = new ProgressDialog(this);
			pd_jobs.show();
			new Thread() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getjobs");
						params.put("id", id);
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						// An empty answer and any exception both end in message 1; a refusal
						// carries the server's msg as message 2.
						if (TextUtils.isEmpty(jsonStr)) {
							handler_jobs.sendEmptyMessage(1);
						} else {
							jobdata = new Gson().fromJson(jsonStr, WortSortM.class);
							if (jobdata.getMsgcode().equals("1")) {
								handler_jobs.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = jobdata.getMsg();
								handler_jobs.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_jobs.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}
}
