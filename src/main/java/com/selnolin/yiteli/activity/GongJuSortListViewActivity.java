/*
 * Shows the subcategories of one category, chosen by the "id" extra, as a list of rounded images
 * with names, and opens ProductListActivity for the tapped entry. onCreate calls getData, which
 * shows a progress dialog, runs the request on a worker thread and stores the parsed reply in
 * xiaosort. The worker then sends a code to handler_sort, which closes the dialog and, on code 0,
 * calls ShowSort to hand the parsed list to a new SortAdapter. Until that first success
 * xiaoSortList is null and the list has no adapter.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.DaSortM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GongJuSortListViewActivity extends BaseActivity{

	private ListView listview;
	private List<DaSortM.DaSortInfo> xiaoSortList;
	private DaSortM xiaosort;
	private ProgressDialog pd_sort;
	private String id;
	
	/**
	 * Created while the activity is constructed, so it handles messages on the UI thread. Only
	 * code 0 fills the list; codes 1 (empty reply or exception) and 2 (server message) just close
	 * the dialog.
	 */
	Handler handler_sort = new Handler(){
		public void handleMessage(Message msg) {
			if (pd_sort.isShowing()) {
				pd_sort.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowSort();
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		changTitle(getIntent().getStringExtra("name"));

		listview = (ListView) findViewById(R.id.listview);

		id = getIntent().getStringExtra("id");
		getData(id);
		// The tapped index is used directly as the xiaoSortList position, and that entry's id goes
		// to ProductListActivity as "tid".
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long values) {
				Intent intent=new Intent(GongJuSortListViewActivity.this,ProductListActivity.class);
				intent.putExtra("tid", xiaoSortList.get(index).getId());
				startActivity(intent);
			}
			});		
		}
	
	
	private void getData(final String id) {
		// With no network only a toast is shown: no dialog is created and no request is sent, so
		// the list stays empty.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this,"当前无网络连接，请检查网络设置");
			return;
		}
		pd_sort = new ProgressDialog(this);
		pd_sort.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("action", "o_getstype");
					parameters.put("id", id);
					// Posts action "o_getstype" with the category id. A null or empty reply is
					// reported as code 1.
					String json = NetUtils.sendByClientPost(HttpIp.Ip_Base, parameters);
					
					if ((json == null) || (json.equals(""))) {
						handler_sort.sendEmptyMessage(1);
					}else {
						Gson g = new Gson();
						xiaosort = g.fromJson(json, DaSortM.class);
						// A msgcode of "1" counts as success; any other value sends the server's
						// msg text as code 2. Any exception during the request or parsing reaches
						// the catch, which also sends code 1.
						if (xiaosort.getMsgcode().equals("1")) {
							handler_sort.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = xiaosort.getMsg();
							handler_sort.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_sort.sendEmptyMessage(1);
				}
	
			}
		}).start();
	}
	
	private void ShowSort() {
		// Each call builds a new adapter over the freshly parsed list instead of updating an
		// earlier one.
		xiaoSortList = xiaosort.getData();
		SortAdapter adapter = new SortAdapter();
		listview.setAdapter(adapter);
	}
	
	public class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return xiaoSortList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A row is inflated only when none is recycled, and its ViewHolder is kept in the tag
			// so reused rows skip the findViewById lookups.
			if (view == null) {
				view = View.inflate(GongJuSortListViewActivity.this, R.layout.item_gongju_sort, null);
				ViewHolder holder = new ViewHolder();
				holder.sort_img = (ImageView) view.findViewById(R.id.sort_img);
				holder.sort_name = (TextView) view.findViewById(R.id.sort_name);
				holder.lay_gongju=(LinearLayout)view.findViewById(R.id.lay_gongju);
				view.setTag(holder);
			}
	
			ViewHolder holder = (ViewHolder) view.getTag();
			final DaSortM.DaSortInfo info = xiaoSortList.get(position);
			final ImageView img=holder.sort_img;
			
			// The row layout gets its own click handler that opens the same screen as the list's
			// item click. It is rebound on every getView, so a recycled row opens the entry it
			// currently shows.
			holder.lay_gongju.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(GongJuSortListViewActivity.this,ProductListActivity.class);
					intent.putExtra("tid", info.getId());
					startActivity(intent);
				}
			});
			// The image URL is HttpIp.Ip followed by the entry's image path. A failed load sets
			// the launcher icon as background, and a finished load is shown with its corners
			// rounded to a radius of 20.
			ImageLoader.getInstance().displayImage(HttpIp.Ip+info.getImage(), img, new ImageLoadingListener() {
	
				@Override
				public void onLoadingStarted(String imageUri, View loadingView) {
					
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
					img.setBackgroundResource(R.drawable.ic_launcher);
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
					img.setImageBitmap(CommonUtil.getRoundedCornerBitmap(loadedImage, 20));
				}
	
				@Override
				public void onLoadingCancelled(String imageUri, View loadingView) {
					
				}
			});
			holder.sort_name.setText(info.getName());
	
			return view;
		}
	
		public class ViewHolder {
			private ImageView sort_img;
			private TextView sort_name;
			LinearLayout lay_gongju;
		}
	
}
}
