/*
 * Shows the daily recommendations screen, with two tabs: recommended goods and recommended
 * solution articles, each in its own ListView. On creation it posts two requests in turn on a
 * single-thread executor. The second task then hands the collected JSON strings to ShowData on the
 * UI thread, which parses them by position (0 goods, 1 solutions) and attaches the two adapters.
 * The tab labels swap colours and list visibility and record the active tab in flag, which
 * ShowData reads so the solutions list stays hidden while goods are shown. Tapping a row opens the
 * matching detail screen with that row's id.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.selnolin.yiteli.domin.EveryDayFangAnM;
import com.selnolin.yiteli.domin.EveryDayGoodM;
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

public class EveryDayTuiJianActivity extends BaseActivity implements View.OnClickListener {

	private TextView good_tv;
	private TextView faan_tv;
	private ListView tuijian_listview;
	private ListView tuijian2_listview;
	private EveryDayGoodM everygoods; // 商品
	private List<EveryDayGoodM.EveryDayGoodInfo> goodslist;
	
	private EveryDayFangAnM everyFangAn;
	private List<EveryDayFangAnM.EveryDayFangAnInfo> fangAnlist;

	private LinearLayout ll_tishi_tuijian;

	private ProgressDialog pd_findpwd;

	private PreferencesUtils sp;

	/**
	 * Single worker thread, so the goods task always finishes before the solutions task starts and
	 * their results land in jsonList in that order.
	 */
	ExecutorService executor;
	/**
	 * Active tab: 1 for goods, 2 for solutions; written by onClick and read by ShowData.
	 */
	private int flag = 1;

	/**
	 * Raw responses in request order: index 0 is goods, index 1 is solutions. Filled from the
	 * worker thread and read on the UI thread once the second task has added its entry.
	 */
	private List<String> jsonList = new ArrayList<String>();

	private String[] left_str = new String[] { "1.电动瓷砖机的使用规范",
			"2.石头雕刻选用什么工具能精准切割率？", "3.气钉柳钉枪的使用规范" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_every_tuijian);
		changTitle("每日推荐");
		tuijian_listview = (ListView) findViewById(R.id.tuijian_listview);
		tuijian2_listview = (ListView) findViewById(R.id.tuijian2_listview);
		ll_tishi_tuijian = (LinearLayout) findViewById(R.id.ll_tishi_tuijian);
		// Both lists share one placeholder view, shown while the visible list has no adapter or no
		// rows.
		tuijian_listview.setEmptyView(ll_tishi_tuijian);
		tuijian2_listview.setEmptyView(ll_tishi_tuijian);
		good_tv = (TextView) findViewById(R.id.good_tv);
		faan_tv = (TextView) findViewById(R.id.faan_tv);

		executor = Executors.newSingleThreadExecutor();

		setLiserner();

		getData();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// shutdown lets requests already queued run to completion but accepts no new tasks.
		executor.shutdown();
	}

	private void setLiserner()
	{
		good_tv.setOnClickListener(this);
		faan_tv.setOnClickListener(this);

		tuijian_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(EveryDayTuiJianActivity.this,
						ProductDetailActivity.class);
				// The position indexes goodslist directly, which matches because ProductAdapter
				// renders goodslist in the same order; the goods gid travels under the key id.
				intent.putExtra("id", goodslist.get(position).getGid());
				startActivity(intent);
			}
		});

		tuijian2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(EveryDayTuiJianActivity.this,
						JieJueFangAnDetailActivity.class);
				// Same pattern for articles: the row position maps straight into fangAnlist, whose
				// id is passed under the key id.
				intent.putExtra("id", fangAnlist.get(position).getId());
				startActivity(intent);
			}
		});

	}

	private void getData()
	{
		// A return of 0 means no connection; then nothing is fetched and the lists keep showing
		// the placeholder.
		if (CommonUtil.isNetworkAvailable(EveryDayTuiJianActivity.this) == 0)
		{
			PromptManager.showToast(EveryDayTuiJianActivity.this,
					"当前无网络连接，请检查网络设置");
		}
		else
		{
			pd_findpwd = new ProgressDialog(EveryDayTuiJianActivity.this);

			pd_findpwd.show();

			// 获取商品推荐数据
			try {
				// Goods request is queued first, so its response is stored at index 0.
				executor.execute(new Runnable() {

							@Override
							public void run()
							{
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("uid", PreferencesUtils.getString(
												EveryDayTuiJianActivity.this,
												"uid"));
								params.put("action", "o_gettuijgoods");
								// getJson yields an empty string on failure, so an entry is still
								// added and the indices stay aligned.
								jsonList.add(getJson(HttpIp.Ip_Base, params));

							}

						});

				// 获取解决方案数据
				executor.execute(new Runnable() {

							@Override
							public void run()
							{
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("action", "o_gettuijta");
								params.put("uid", PreferencesUtils.getString(EveryDayTuiJianActivity.this, "uid"));
								jsonList.add(getJson(HttpIp.Ip_Base, params));
								// Runs only after both responses are in jsonList, because this
								// task follows the goods task on the same thread.
								runOnUiThread(new Runnable() {

											@Override
											public void run()
											{
												ShowData(jsonList);
											}
										});
							}
						});
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * Posts the parameters through NetUtils and returns the body; any exception is printed and
	 * becomes an empty string, which ShowData reports as a server failure.
	 */
	private String getJson(String URL, Map<String, Object> map)
	{
		String json = "";
		try
		{
			json = NetUtils.sendByClientPost(URL, map);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Walks the responses in order. An empty entry or a msgcode other than 1 shows a toast and
	 * stops the loop, so a failed goods reply leaves the solutions list unset too; a JSON parse
	 * error is printed and the loop moves on. Example: a goods reply with msgcode 0 and msg "无数据"
	 * gives the toast "商品无数据", and index 1 is never read.
	 */
	private void ShowData(List<String> list)
	{

		for (int i = 0; i < list.size(); i++) {

			String result = list.get(i);
			try {
				if (TextUtils.isEmpty(result))
				{
					PromptManager.showToast(EveryDayTuiJianActivity.this, "服务器获取数据失败");
					break;
				}
				JSONObject obj = new JSONObject(result);
				// getInt throws JSONException when msgcode is missing or not numeric, which lands
				// in the catch below.
				if (obj.getInt("msgcode") == 1)
				{
					if (i == 0)
					{
						Gson gson = new Gson();
						everygoods = gson.fromJson(result,
								EveryDayGoodM.class);
						// goodslist must be set before setAdapter, because the adapter reads it in
						// getCount.
						goodslist = everygoods.getData();
						ProductAdapter adapter = new ProductAdapter();
						tuijian_listview.setAdapter(adapter);
					}

					if (i == 1)
					{
						Gson gson = new Gson();
						everyFangAn = gson.fromJson(result,
								EveryDayFangAnM.class);
						fangAnlist = everyFangAn.getData();
						SortLeftListAdapter sortAdapter = new SortLeftListAdapter();
						tuijian2_listview.setAdapter(sortAdapter);
						// setAdapter shows a list that has rows; on the goods tab the articles stay hidden.
						if (flag == 1) tuijian2_listview.setVisibility(View.GONE);

					}

				}
				else
				{
					String typ = "";
					if (i == 0)
					{

						typ = "商品";
					}
					else
					{

						typ = "解决方案";
					}

					PromptManager.showToast(EveryDayTuiJianActivity.this, typ
							+ obj.getString("msg"));
					break;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			} finally
			{
				// Runs on every pass, so the dialog closes once the first entry is handled; later
				// dismiss calls have no further effect.
				pd_findpwd.dismiss();
			}

		}

	}

	@Override
	public void onClick(View v)
	{
		// Both branches give the two tab labels opposite colours and show exactly one list.
		switch (v.getId()) {
			case R.id.good_tv :
				good_tv.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
				good_tv.setTextColor(getResources().getColor(R.color.White));
				faan_tv.setBackgroundColor(getResources().getColor(R.color.White));
				faan_tv.setTextColor(getResources().getColor(R.color.Grag));
				tuijian_listview.setVisibility(View.VISIBLE);
				tuijian2_listview.setVisibility(View.GONE);
				flag = 1;

				break;
			case R.id.faan_tv :

				good_tv.setBackgroundColor(getResources().getColor(R.color.White));
				good_tv.setTextColor(getResources().getColor(R.color.Grag));
				faan_tv.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
				faan_tv.setTextColor(getResources().getColor(R.color.White));
				tuijian_listview.setVisibility(View.GONE);
				tuijian2_listview.setVisibility(View.VISIBLE);
				flag = 2;

				break;
		}

	}

	// 商品的BaseAdapter
	public class ProductAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			// The adapter keeps no copy; it reads the activity's goodslist set in ShowData.
			return goodslist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return goodslist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are inflated and their views looked up once; recycled rows reuse the ViewHolder
			// stored in the tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(EveryDayTuiJianActivity.this)
						.inflate(R.layout.item_product_list, null);
				ViewHolder holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.product_img);
				holder.tv_pinpai = (TextView) convertView
						.findViewById(R.id.product_pinpai);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.product_price);
				convertView.setTag(holder);

			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			EveryDayGoodM.EveryDayGoodInfo info = goodslist.get(position);

			holder.tv_pinpai.setText(info.getBname());
			holder.tv_name.setText(info.getName());
			// Appending an empty string makes a String, so setText never takes the value as a
			// resource id.
			holder.tv_price.setText(info.getPrice() + "");
			final ImageView img = holder.img;
			// Image paths are relative to HttpIp.Ip. A failed load sets the launcher icon as the
			// background; a loaded bitmap is shown with corners rounded at radius 20.
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getImage(), img, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason)
				{
					img.setBackgroundResource(R.drawable.ic_launcher);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage)
				{
					img.setImageBitmap(CommonUtil.getRoundedCornerBitmap(loadedImage, 20.0F));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
				}
			});

			return convertView;
		}

		public class ViewHolder {
			private ImageView img;
			private TextView tv_pinpai, tv_name, tv_price;

			@SuppressWarnings("unused")
			private LinearLayout linear;
		}
	}

	public class SortLeftListAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			return fangAnlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return fangAnlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(EveryDayTuiJianActivity.this)
						.inflate(R.layout.item_sort_left, null);
				ViewHolder holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.sort_text1);
				holder.linear = (LinearLayout) convertView.findViewById(R.id.sort_listview);

				convertView.setTag(holder);

			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// position + 1 is summed before the string concatenation, so row 0 with title "X"
			// shows "1X".
			holder.text.setText(position + 1 + fangAnlist.get(position).getTitle());

			return convertView;
		}

		public class ViewHolder {
			private TextView text;
			private LinearLayout linear;
		}

	}
}
