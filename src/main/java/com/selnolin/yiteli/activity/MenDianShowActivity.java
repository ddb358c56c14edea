/*
 * Loads two lists from the same server endpoint and shows them on one screen: stores in a list and
 * partner logos in a grid. getMenDianData posts action o_getpstores on a background thread, parses
 * the reply with Gson into mendianshow and reports the outcome to handler_mendian on the main
 * thread. That handler binds the stores and calls GetHZHBData, which does the same with
 * o_getparnter, hzbdshow and handler_hzbd, so the two requests run one after the other. Both
 * requests keep their progress dialog in the pd_mendian field. Tapping a store row or its button
 * opens MenDianDetailActivity with the store id and full image URL.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.MenDianShowM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.AsyncImageLoader;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 门店展示
 */
public class MenDianShowActivity extends BaseActivity {
	private MyListView mdshow_listview;
	private GridView mdshow_gridview;
	/**
	 * Screen size in pixels, read once in onCreate; width sizes both the store images and the
	 * partner grid cells.
	 */
	private int width;
	private int height;
	private ImageLoader image;
	private AsyncImageLoader asyncImageLoader;
	private int[] draw = { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher, };
	private MenDianShowM mendianshow;
	private ProgressDialog pd_mendian;
	/**
	 * Created on the main thread without a Looper argument, so handleMessage runs there and may
	 * touch views while the worker thread only sends codes.
	 */
	Handler handler_mendian = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (pd_mendian.isShowing()) {
				pd_mendian.dismiss();
			}
			// What 1 (empty reply or exception) and what 2 (server message) are shown as a toast;
			// the partner request starts after the store request whatever its result.
			switch (msg.what) {
			case 0:
				// The partner request starts before the store list is bound; GetHZHBData replaces
				// pd_mendian, which does no harm here because the store dialog was dismissed
				// above.
				GetHZHBData();
				ShowMenDian();
				break;
			case 1:
			case 2:
				PromptManager.showToast(MenDianShowActivity.this, msg.obj == null ? "服务器获取数据失败" : msg.obj.toString());
				GetHZHBData();
				break;
			}
		}
	};
	/**
	 * Replaced as a whole by ShowMenDian; the adapter and both click paths index into it by list
	 * position.
	 */
	private List<MenDianShowM.MenDianShowInfo> MenDianList = new ArrayList<>();
	private MenDianShowM hzbdshow;
	private ProgressDialog pd_hzbd;
	Handler handler_hzbd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// GetHZHBData keeps its dialog in pd_mendian too, so this closes the partner request's
			// dialog. Only what 0 fills the grid; what 1 and 2 just close the dialog.
			if (pd_mendian.isShowing()) {
				pd_mendian.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowHZHB();
				break;
			}
		}
	};
	private List<MenDianShowM.MenDianShowInfo> HZHBList = new ArrayList<>();

	/**
	 * getMenDianData runs before mdshow_gridview is looked up; its reply arrives through the
	 * handler only after onCreate has returned, by which time the grid field is set.
	 */
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mingdianshow);
		changTitle("门店展示");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		mdshow_listview = (MyListView) findViewById(R.id.showmd_listview);
		getMenDianData();
		mdshow_gridview = (GridView) findViewById(R.id.showmd_gridview);
		mdshow_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(MenDianShowActivity.this, MenDianDetailActivity.class);
				intent.putExtra("id", MenDianList.get(arg2).getId());
				intent.putExtra("image", HttpIp.Ip + MenDianList.get(arg2).getImage());
				startActivity(intent);
			}
		});
	}

	/*
	 * 获取数据门店部分
	 */
	private void getMenDianData() {
		// A result of 0 means no connection: only a toast is shown and neither request starts, so
		// both lists stay empty.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_mendian = new ProgressDialog(this);
			pd_mendian.show();
			new Thread() {

				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getpstores");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						// An empty reply and a parse or network exception both end as what 1,
						// which the handler toasts as a failed load.
						if (TextUtils.isEmpty(jsonStr)) {
							handler_mendian.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							mendianshow = gson.fromJson(jsonStr, MenDianShowM.class);

							// Only msgcode "1" counts as success; any other code sends the
							// server's msg text in msg.obj as what 2. A missing msgcode makes
							// equals throw, which the catch turns into what 1.
							if (mendianshow.getMsgcode().equals("1")) {
								handler_mendian.sendEmptyMessage(0);

							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = mendianshow.getMsg();
								handler_mendian.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_mendian.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	/**
	 * getData must be non-null here, since getCount calls size on the list it returns.
	 */
	private void ShowMenDian() {
		MenDianList = mendianshow.getData();

		MenDianShowAdapter adapter = new MenDianShowAdapter();
		mdshow_listview.setAdapter(adapter);

	}

	public class MenDianShowAdapter extends BaseAdapter {
		/**
		 * Each adapter builds its own ImageLoader, so a new loader is made every time ShowMenDian
		 * runs.
		 */
		private ImageLoader mImageLoad = new ImageLoader(MenDianShowActivity.this);

		@Override
		public int getCount() {
			return MenDianList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return MenDianList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Rows are inflated only when no recycled view is offered; the holder kept in the tag
			// lets recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(MenDianShowActivity.this)
						.inflate(R.layout.item_mdshow_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img_mdshow);
				holder.tv_address = (TextView) convertView.findViewById(R.id.mdshow_address);
				holder.tv_name = (TextView) convertView.findViewById(R.id.mdshow_name);
				holder.tolook = (Button) convertView.findViewById(R.id.tolook);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_name.setText(MenDianList.get(position).getName());
			// The image fills the row width with a height of half the screen width, e.g. a 1080 px
			// wide screen gives 540 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, width / 2);
			holder.img.setLayoutParams(params);
			ImageView img = holder.img;
			mImageLoad.DisplayImage1(HttpIp.Ip + MenDianList.get(position).getImage(), img,
					false);
			// The listener is set again on every bind so a recycled row's button opens the store
			// now at this position, not the one the row showed before.
			holder.tolook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MenDianShowActivity.this, MenDianDetailActivity.class);
					intent.putExtra("id", MenDianList.get(position).getId());
					intent.putExtra("image", HttpIp.Ip + MenDianList.get(position).getImage());
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			private ImageView img;
			private Button tolook;
			private TextView tv_name;
			private TextView tv_address;
			private LinearLayout linear;
		}
	}

	/*
	 * 获取数据——合作伙伴
	 */
	private void GetHZHBData() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			// The partner dialog goes into pd_mendian rather than pd_hzbd, which is why
			// handler_hzbd dismisses pd_mendian.
			pd_mendian = new ProgressDialog(this);
			pd_mendian.setMessage("请稍等，加载数据中...");
			pd_mendian.show();
			new Thread() {

				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getparnter");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_hzbd.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							hzbdshow = gson.fromJson(jsonStr, MenDianShowM.class);

							if (hzbdshow.getMsgcode().equals("1")) {
								handler_hzbd.sendEmptyMessage(0);

							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = hzbdshow.getMsg();
								handler_hzbd.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_hzbd.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	private void ShowHZHB() {
		HZHBList = hzbdshow.getData();
		gridviewAdapter adapter2 = new gridviewAdapter();
		mdshow_gridview.setAdapter(adapter2);
	}

	/**
	 * Unlike the store adapter, it loads images through Universal Image Loader's singleton, which
	 * has to be initialised before getView runs.
	 */
	public class gridviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return HZHBList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return HZHBList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MenDianShowActivity.this)
						.inflate(R.layout.item_sort_gridview2, null);
				ViewHolder holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.sort_img_pinpai);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Cells are a third of the screen width less 20 px, with height from a 1.4 ratio less
			// 20 px: width 1080 gives w = 360 - 20 = 340 and h = (int)(340 / 1.4) - 20 = 242 - 20
			// = 222.
			int w = width / 3 - 20;
			int h = (int) (w / 1.4) - 20;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
			holder.img.setLayoutParams(params);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(HttpIp.Ip + HZHBList.get(arg0).getImage(), holder.img);
			return convertView;
		}

		public class ViewHolder {
			private ImageView img;
		}
	}

}
