/*
 * Shows a two-level category screen: a left list of top-level categories and, for the selected
 * one, a grid of subcategory buttons and a grid of brand images, each opening ProductListActivity
 * with an id extra. Top-level categories come from one POST on a plain thread and reach the UI
 * through handler_daSort. The subcategory and brand replies are fetched as a pair of tasks on a
 * single-threaded executor that share jsonList, and a copy of it goes to ShowData on the UI
 * thread. The click listener and the left adapter share pos and ItemClick, which mark the
 * highlighted row.
 */
package com.selnolin.yiteli.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.ProductListActivity;
import com.selnolin.yiteli.domin.DaSortM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.AppManager;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class sortfragment extends Fragment {
	/**
	 * Screen size in pixels, read once in onViewCreated; width sizes the brand images.
	 */
	private int width, height;
	/**
	 * Single-threaded, so tasks run one at a time in submit order; each fetch pair relies on this
	 * to fill jsonList with subcategories at index 0, then brands at index 1.
	 */
	ExecutorService executor;

	private ListView left_Listview;
	private MyGridView sort1_gridview, sort2_gridview;

	/**
	 * dasort holds the top-level reply, written on the fetch thread and read on the UI thread
	 * after message 0; xiaosort is reused for each reply ShowData parses.
	 */
	private DaSortM dasort, xiaosort;

	/**
	 * The right-hand adapters read these fields at render time; each stays null until the first
	 * matching reply is shown.
	 */
	private List<DaSortM.DaSortInfo> PinPaiList, xiaoSortList;// 品牌

	private SortLeftListAdapter adapter;
	SortRightListAdapter adapter2;
	SortRightImgAdapter adapter3;
	/**
	 * Index of the highlighted left row, the one entry of ItemClick set to 1.
	 */
	private int pos = 0;

	/**
	 * One entry per top-level category, 1 for the selected row and 0 otherwise; the left adapter
	 * holds this same list object, so changes show after notifyDataSetChanged.
	 */
	private ArrayList<Integer> ItemClick;

	private List<DaSortM.DaSortInfo> daSortList = new ArrayList<>();
	/**
	 * Raw reply strings of the current pair; this field is touched only from executor tasks.
	 */
	private List<String> jsonList = new ArrayList<>();

	/**
	 * Opened on a left-row click and dismissed by ShowData; stays null for the first load.
	 */
	private ProgressDialog dialog;

	public static sortfragment instantiation() {
		return new sortfragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_sort, container, false);
		// 注意 root 设置为 false
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Display size is read through the hosting activity's window, so an attached activity is
		// needed here.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		initView(view);
		executor = Executors.newSingleThreadExecutor();
		AppManager.getAppManager().addActivity(getActivity());

		// The left list has no adapter until this reply is shown, so no row click can reach the
		// listener set next before ItemClick exists.
		getDaSortData();
		setLisener();
	}

	private void getDaSortData() {
		// A result of 0 from isNetworkAvailable leads to a toast and no request.
		if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
			PromptManager.showToast(getActivity(),
					"当前无网络连接，请检查网络设置");
		} else {
			// Runs the blocking POST off the UI thread and reports only by message: 0 for msgcode
			// "1", 2 with the server message for other codes, 1 for an empty reply or any
			// exception, including a null msgcode.
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<>();
						params.put("action", "o_getbtype");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base,
								params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_daSort.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							dasort = gson.fromJson(jsonStr, DaSortM.class);
							if (dasort.getMsgcode().equals("1")) {
								handler_daSort.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = dasort.getMsg();
								handler_daSort.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_daSort.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the fragment and handleMessage runs there; only code 0 leads to any work.
	 */
	Handler handler_daSort = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Nothing to show once the user has left the screen.
				if (isAdded())
					ShowDaSortData();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Builds the left list from dasort and queues the fetch pair for the first category. ItemClick
	 * gets one 0 per category before set(pos, 1), so its size matches the adapter's count; with
	 * three categories and pos 0 it becomes [1, 0, 0].
	 */
	private void ShowDaSortData() {
		daSortList = dasort.getData();
		ItemClick = new ArrayList<Integer>();

		for (int i = 0; i < daSortList.size(); i++) {
			ItemClick.add(0);
		}
		ItemClick.set(pos, 1);
		adapter = new SortLeftListAdapter(daSortList, ItemClick);
		left_Listview.setAdapter(adapter);

		if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
			PromptManager.showToast(getActivity(),
					"当前无网络连接，请检查网络设置");
		} else {
			// execute can throw RejectedExecutionException when the executor will not take a task;
			// the catch only logs it.
			try {
				executor.execute(new Runnable() {

					@Override
					public void run() {
						// Cleared by the first task, on the executor thread, so only this pair's
						// replies end up at indexes 0 and 1, even after an earlier pair.
						jsonList.clear();
						Map<String, Object> params = new HashMap<>();
						params.put("action", "o_getstype");
						params.put("id", daSortList.get(0).getId());
						jsonList.add(sortfragment.this.getJson(HttpIp.Ip_Base, params));
					}
				});

				executor.execute(new Runnable() {

					@Override
					public void run() {
						Map<String, Object> params = new HashMap<>();
						params.put("action", "o_getallbrandbt");
						params.put("id", daSortList.get(0).getId());
						jsonList.add(sortfragment.this.getJson(HttpIp.Ip_Base, params));
						final List<String> results = new ArrayList<>(jsonList);

						// Scheduled only from the second task. Because the executor is
						// single-threaded, the first reply is already in jsonList when this runs.
						// ShowData gets a copy, as the next pair may clear jsonList before it runs;
						// and nothing once the user has left the screen.
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (isAdded())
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
	 * Wraps the POST so a failure yields an empty string instead of an exception; ShowData treats
	 * that empty string as a failed request.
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

	/**
	 * Parses each reply in order: index 0 fills sort1_gridview with subcategories, index 1 fills
	 * sort2_gridview with brands. A msgcode of "0" shows the server message and leaves that grid
	 * as it was; an empty reply shows a toast and returns, so a failed subcategory reply also
	 * skips the brands. The finally block runs on each pass, that return included, so the progress
	 * dialog is dismissed on every outcome.
	 */
	private void ShowData(List<String> jsonList) {
		for (int i = 0; i < jsonList.size(); i++) {
			String result = jsonList.get(i);

			try {
				if (TextUtils.isEmpty(result)) {
					PromptManager.showToast(getActivity(),
							"服务器获取数据失败");
					return;
				}
				Gson gson = new Gson();
				xiaosort = gson.fromJson(result, DaSortM.class);
				JSONObject json = new JSONObject(result);

				if (xiaosort.getMsgcode().equals("0")) {
					PromptManager.showToast(getActivity(), xiaosort.getMsg());
				} else {
					if (i == 0) {
						xiaoSortList = xiaosort.getData();
						// The adapters read xiaoSortList and PinPaiList directly from the fragment
						// fields. After the field is reassigned, notifyDataSetChanged is enough to
						// show the new list, unless the grid is a new one from a recreated view.
						if (adapter2 == null || sort1_gridview.getAdapter() != adapter2) {
							adapter2 = new SortRightListAdapter();
							sort1_gridview.setAdapter(adapter2);
						} else {
							adapter2.notifyDataSetChanged();
						}

					}
					if (i == 1) {
						PinPaiList = xiaosort.getData();
						
						if (adapter3 == null || sort2_gridview.getAdapter() != adapter3) {
							adapter3 = new SortRightImgAdapter();
							sort2_gridview.setAdapter(adapter3);
						} else {
							adapter3.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException | JsonSyntaxException e) {
				e.printStackTrace();
			} finally {
				if (dialog != null)
					dialog.dismiss();
			}
		}
	}

	/**
	 * Ties the root view's visibility to menu visibility, GONE when not visible; before the view
	 * exists the call only passes the flag to super.
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (getView() != null) {
			getView().setVisibility(visible == true ? View.VISIBLE : View.GONE);
		}
		if (this.getView() != null) {
		}
	}

	private void initView(View view) {
		left_Listview = (ListView) view.findViewById(R.id.sort_listview);
		sort1_gridview = (MyGridView) view.findViewById(R.id.sort_gridview1);
		sort2_gridview = (MyGridView) view.findViewById(R.id.sort_gridview2);
	}

	private void setLisener() {
		left_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Clears the old selection before marking the new one; when the same row is
				// clicked again, both calls hit one index and it ends at 1.
				ItemClick.set(pos, 0);
				ItemClick.set(position, 1);
				pos = position;
				adapter.notifyDataSetChanged();
				// ShowData dismisses whichever dialog this field points to when the pair's replies
				// are processed.
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("加载数据中...");
				dialog.show();

				try {
					// Queues the same pair as the first load, but for the clicked category;
					// position is final, so the tasks can read it when they run later.
					executor.execute(new Runnable() {

						@Override
						public void run() {
							jsonList.clear();
							Map<String, Object> params = new HashMap<>();
							params.put("action", "o_getstype");
							params.put("id", daSortList.get(position).getId());
							jsonList.add(sortfragment.this.getJson(HttpIp.Ip_Base, params));
						}
					});
					executor.execute(new Runnable() {

						@Override
						public void run() {
							Map<String, Object> params = new HashMap<>();
							params.put("action", "o_getallbrandbt");
							params.put("id", daSortList.get(position).getId());
							jsonList.add(sortfragment.this.getJson(HttpIp.Ip_Base, params));
							final List<String> results = new ArrayList<>(jsonList);
							final Activity activity = getActivity();
							if (activity == null) {
								return;
							}
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (isAdded())
										ShowData(results);
								}
							});
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 左侧列表适配器
	public class SortLeftListAdapter extends BaseAdapter {
		/**
		 * Keeps the list reference given at construction, so rows show the categories dasort held
		 * when the adapter was built.
		 */
		private List<DaSortM.DaSortInfo> daSortList;
		private ArrayList<Integer> checkList;

		public SortLeftListAdapter(List<DaSortM.DaSortInfo> daSortList,
				ArrayList<Integer> checkList) {
			super();
			this.daSortList = daSortList;
			this.checkList = checkList;
		}

		@Override
		public int getCount() {
			return daSortList.size();
		}

		@Override
		public Object getItem(int position) {
			return daSortList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_sort_left2, null);
				ViewHolder holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.sort_text2);
				holder.linear = (LinearLayout) convertView
						.findViewById(R.id.sort2_listview);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.text.setText(daSortList.get(position).getName());
			// Rows marked 0 are grey with black text; the selected row is white with red text.
			if (checkList.get(position) == 0) {
				holder.text.setBackgroundColor(getResources().getColor(
						R.color.Bg_Grag));
				holder.text
						.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				holder.text.setBackgroundColor(getResources().getColor(
						R.color.White));
				holder.text.setTextColor(getResources().getColor(R.color.App_Red));
			}

			return convertView;
		}

		public class ViewHolder {
			private TextView text;
			private LinearLayout linear;
		}

	}

	public class SortRightImgAdapter extends BaseAdapter {

		/**
		 * PinPaiList is read on each call, so reassigning the field and notifying redraws with the
		 * new brands.
		 */
		@Override
		public int getCount() {
			return PinPaiList.size();
		}

		@Override
		public Object getItem(int position) {
			return PinPaiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_sort_gridview2, null);

				ViewHolder holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.sort_img_pinpai);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			// Image height comes from screen width: for width 1080, w = (720 - 25 - 10) / 2 = 342
			// by integer division and h = (int) (342 / 1.8) = 190. The image fills its cell's
			// width and only its height is fixed.
			int w = ((width * 2 / 3) - 25 - 10) / 2;
			int h = (int) (w / 1.8);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h);
			holder.img.setLayoutParams(params);
			
			ImageLoader.getInstance().displayImage(HttpIp.Ip+PinPaiList.get(position).getImage(), holder.img);

			// A new listener on each bind, so a recycled cell opens the brand at its current
			// position; the brand id goes out as the "bid" extra.
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							ProductListActivity.class);
					intent.putExtra("bid", PinPaiList.get(position).getId());
					startActivity(intent);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			private ImageView img;
		}
	}

	public class SortRightListAdapter extends BaseAdapter {

		/**
		 * Like the brand adapter, it reads xiaoSortList on each call, so a reassigned list shows
		 * after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return xiaoSortList.size();
		}

		@Override
		public Object getItem(int position) {
			return xiaoSortList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_sort_gridview1, null);

				ViewHolder holder = new ViewHolder();
				holder.btn = (Button) convertView
						.findViewById(R.id.sort_grid1_button);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.btn.setText(xiaoSortList.get(position).getName());

			// Rebound in each getView, so a recycled button uses its current position; the
			// subcategory id goes out as the "tid" extra.
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							ProductListActivity.class);
					intent.putExtra("tid", xiaoSortList.get(position).getId());
					startActivity(intent);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			private Button btn;
		}
	}
}
