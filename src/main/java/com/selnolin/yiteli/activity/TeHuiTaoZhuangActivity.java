/*
 * Loads one special-offer set from the server and lists its goods along with the set's price.
 * onCreate wires up the list and calls GetData once. GetData posts o_getprobagsdetails from a
 * background thread, stores the parsed answer in taozhuangdata and signals handler_taozhuang. On
 * the main thread, the handler closes the progress dialog and then either fills tv_price and
 * goodsList or shows a toast. Tapping a row opens ProductDetailActivity for that good.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.domin.TaoZhuangDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 特惠套装: the goods of the set whose gid comes in the extra "id", and the set's price. */
public class TeHuiTaoZhuangActivity extends BaseActivity {

	private ListView listview;
	private TextView tv_price;
	private ProgressDialog pd_taozhuang;
	private TaoZhuangDetailM taozhuangdata;
	/**
	 * Backs GoodsAdapter; it is only appended to, in case 0 of the handler.
	 */
	private List<CarInfo> goodsList = new ArrayList<CarInfo>();
	private GoodsAdapter adapter = new GoodsAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tehuitaozhuang);
		changTitle("特惠套装");
		listview = (ListView) findViewById(R.id.listview);
		tv_price = (TextView) findViewById(R.id.taozhuang_allprice);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TeHuiTaoZhuangActivity.this, ProductDetailActivity.class);
				// A plain ListView has no header row, so the position indexes goodsList directly.
				intent.putExtra("id", goodsList.get(position).getId());
				startActivity(intent);
			}
		});
		GetData(getIntent().getStringExtra("id"));
	}

	private void GetData(final String id) {
		// With no network, no dialog is created and no request is sent, so the handler never runs
		// and pd_taozhuang stays null.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
			return;
		}
		pd_taozhuang = new ProgressDialog(this);
		pd_taozhuang.setMessage("请稍等，加载数据中...");
		pd_taozhuang.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("action", "o_getprobagsdetails");
					params.put("id", id);
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
					// An empty answer and any exception, including a failed parse or a missing
					// msgcode, both end in message 1.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_taozhuang.sendEmptyMessage(1);
					} else {
						// Written on this thread and read by the handler; a message is sent only
						// after the field is set, so case 0 sees the parsed data.
						taozhuangdata = new Gson().fromJson(jsonStr, TaoZhuangDetailM.class);
						if (taozhuangdata.getMsgcode().equals("1")) {
							handler_taozhuang.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = taozhuangdata.getMsg();
							handler_taozhuang.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_taozhuang.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	Handler handler_taozhuang = new Handler() {
		public void handleMessage(Message msg) {
			// Every outcome first closes the dialog that GetData showed.
			if (pd_taozhuang.isShowing()) {
				pd_taozhuang.dismiss();
			}
			switch (msg.what) {
			case 0:
				tv_price.setText("套装价：￥" + taozhuangdata.getData().getPrice());
				// addAll appends to whatever the list already holds; GetData runs only once per
				// screen, from onCreate.
				goodsList.addAll(taozhuangdata.getData().getGoods());
				adapter.notifyDataSetChanged();
				break;
			case 1:
				PromptManager.showToast(TeHuiTaoZhuangActivity.this, "服务器获取数据失败");
				break;
			case 2:
				PromptManager.showToast(TeHuiTaoZhuangActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	public class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled and a reused view keeps its old contents, so every text and the
			// image are set again below for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(TeHuiTaoZhuangActivity.this).inflate(R.layout.item_taozhuangtehui_layout, null);
			}
			CarInfo info = goodsList.get(position);
			((TextView) convertView.findViewById(R.id.taozhuang_name)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.taozhuang_price)).setText("￥" + info.getPrice());
			((TextView) convertView.findViewById(R.id.taozhuang_num)).setText("X" + info.getNum());
			// The logo is a path on the server, so HttpIp.Ip is put in front of it.
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getLogo(), (ImageView) convertView.findViewById(R.id.taozhuang_item_img));
			return convertView;
		}
	}
}
