/*
 * Shows the user's coupons in three tabs (unused, expired, used), loaded page by page from one
 * POST endpoint. On creation it first fetches the count for each tab; only when that succeeds does
 * handler_num write the counts into the tab labels and start the first list load. GetData sends
 * the request on a background thread, parses the reply with Gson into the shared field
 * youhuijuandata, and posts a result code to handler_youhuijuan. That handler is created on the
 * main thread, so its work runs there: it closes the dialog, ends the pull-refresh, and then
 * appends rows or clears the list. The fields page and type are shared by the request thread, both
 * handlers and the adapter.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.YouHuiJuanM;
import com.selnolin.yiteli.domin.YouHuiJuanM.YouHuiJuanInfo;
import com.selnolin.yiteli.domin.YouHuiJuanNumM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YouHuiJuanActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private PullToRefreshListView youhuijuan_listview;
	private RadioButton  rb_unUse,rb_HasGuoqi,rb_HasUse;
	private ProgressDialog pd_youhuijuan,pd_num;
	private PreferencesUtils sp;
	private YouHuiJuanM youhuijuandata;
	/**
	 * Holds the next page to request. It is reset to 1 on pull-down or a tab change, and it rises
	 * only after a successful load, so a failed pull-up asks for the same page again.
	 */
	private int page =1;//页数
	/**
	 * Sent as the request's type parameter, and read by the adapter for every row's colours.
	 */
	private int type = 0;//0为默认，1为已过期，2为以使用
	YouHuiJuanAdapter adapter;
	private YouHuiJuanNumM YHJNum;
	private LinearLayout ll_tishi_yhj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuijuan);
		changTitle("优惠卷");
		youhuijuan_listview = (PullToRefreshListView) findViewById(R.id.youhuijuan_listview);
		rb_unUse = (RadioButton) findViewById(R.id.rb_youhuijuan_unuse);
		rb_HasGuoqi = (RadioButton) findViewById(R.id.rb_youhuijuan_hasguoqi);
		rb_HasUse = (RadioButton) findViewById(R.id.rb_youhuijuan_hasUse);
		ll_tishi_yhj = (LinearLayout) findViewById(R.id.ll_tishi_yhj);
		// The tip layout shows in place of the list whenever the list has no rows.
		youhuijuan_listview.setEmptyView(ll_tishi_yhj);
		setLiserner();
		GetNumData();
	}
	private void setLiserner() {
		rb_unUse.setOnCheckedChangeListener(this);
		rb_HasGuoqi.setOnCheckedChangeListener(this);
		rb_HasUse.setOnCheckedChangeListener(this);
		youhuijuan_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			final String label = DateUtils.formatDateTime(YouHuiJuanActivity.this,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// Pull-down restarts at page 1; after success page becomes 2, and ShowYouHuiJuan
				// then replaces the rows rather than appending to them.
				page=1;
				GetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ILoadingLayout startLables = refreshView.getLoadingLayoutProxy();
				startLables.setLastUpdatedLabel(label);
				// Page is left as it is here because it already points past the last page loaded.
				GetData();
			}});
	}


	private void GetData() 
	{	
		if(CommonUtil.isNetworkAvailable(YouHuiJuanActivity.this) == 0)
		{
			PromptManager.showToast(YouHuiJuanActivity.this, "当前无网络连接，请检查网络设置");
		}
		else
		{
			// A new dialog is made for each call, and the handler dismisses whichever one the
			// field holds at that time.
			this.pd_youhuijuan = new ProgressDialog(YouHuiJuanActivity.this);
			this.pd_youhuijuan.setMessage("请稍等，加载数据中...");
			this.pd_youhuijuan.show();
			Thread thread =new Thread(){
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(YouHuiJuanActivity.this, "uid"));
						params.put("action", "o_getcoupons");
						params.put("type", type);
						params.put("index1", page);

						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_youhuijuan.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							youhuijuandata = gson.fromJson(jsonStr, YouHuiJuanM.class);
							
							// A msgcode of "1" means success; any other code carries a server
							// message, which goes to the handler as msg.obj under code 2.
							if(youhuijuandata.getMsgcode().equals("1"))
							{
								handler_youhuijuan.sendEmptyMessage(0);
							}
							else
							{
								Message msg=new Message();
								msg.what=2;
								msg.obj=youhuijuandata.getMsg();
								handler_youhuijuan.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// Any exception here, such as bad JSON or a null msgcode, is reported the
						// same way as an empty reply.
						handler_youhuijuan.sendEmptyMessage(1);
					}
				}
			};
			thread.start();
		}	
	}
	/**
	 * Message codes are 0 for rows received, 1 for a failed or empty reply, and 2 for a request
	 * the server rejected with a message.
	 */
	Handler handler_youhuijuan = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (pd_youhuijuan.isShowing())
				pd_youhuijuan.dismiss();
			youhuijuan_listview.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// Page is increased before ShowYouHuiJuan runs, so the first page arrives there as
				// page 2. For example, a pull-down sets page to 1, success makes it 2 and the list
				// is refilled; a pull-up then asks for page 2, and success makes it 3 and appends
				// the rows.
				page++;
				ShowYouHuiJuan();
				break;
			case 1:
				// As for code 2, only a failed first page empties the list; later pages keep the rows.
				if(page==1)
					youhuijuanList.clear();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				break;
			case 2:
				// The server message is always shown as a toast, but only a rejected first page
				// clears the rows.
				if(page==1)
				{
					youhuijuanList.clear();
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
					}
				
					PromptManager.showToast(YouHuiJuanActivity.this, msg.obj.toString());
				}
				else
				{
					PromptManager.showToast(YouHuiJuanActivity.this, msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Backing list for the adapter. It is changed only from handler code on the main thread.
	 */
	private List<YouHuiJuanInfo> youhuijuanList=new ArrayList<YouHuiJuanInfo>();
	private void ShowYouHuiJuan()
	{
		try 
		{
			if(youhuijuandata!=null)
			{
				// Page 2 here means the data just received is the first page, so the old rows are
				// dropped.
				if(page==2)
					youhuijuanList.clear();
				youhuijuanList.addAll(youhuijuandata.getData());
			}
			
			// The adapter is created on the first successful load. Until then, the failure
			// branches skip notifying because adapter is null.
			if(adapter==null)
			{
				adapter=new YouHuiJuanAdapter();
				youhuijuan_listview.setAdapter(adapter);
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
				
		} 
		catch (Exception e) {
		}
	}
/**
 * 获取优惠卷数量
 */
	private void GetNumData() 
	{	
		// Called only from onCreate. Only its success path starts the first GetData, so if it
		// fails the list stays unloaded until the user picks a tab or pulls.
		if(CommonUtil.isNetworkAvailable(YouHuiJuanActivity.this) == 0)
		{
			PromptManager.showToast(YouHuiJuanActivity.this, "当前无网络连接，请检查网络设置");
		}
		else
		{
			this.pd_num = new ProgressDialog(YouHuiJuanActivity.this);
			this.pd_num.show();
			Thread thread =new Thread(){
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getCouponsCount");
						params.put("uid", PreferencesUtils.getString(YouHuiJuanActivity.this, "uid"));
						
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_num.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							YHJNum = gson.fromJson(jsonStr, YouHuiJuanNumM.class);
							
							if(YHJNum.getMsgcode().equals("1"))
							{
								handler_num.sendEmptyMessage(0);
							}
							else
							{
								Message msg=new Message();
								msg.what=2;
								msg.obj=YHJNum.getMsg();
								handler_num.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_num.sendEmptyMessage(1);
					}
				}
			};
			thread.start();
		}	
	}
	/**
	 * Only code 0 does any work; codes 1 and 2 just close the dialog.
	 */
	Handler handler_num=new Handler()
	{

		@Override
		public void handleMessage(Message msg) 
		{
			if (pd_num.isShowing())
				pd_num.dismiss();
			switch (msg.what) 
			{
			case 0:
				// num1, num2 and num3 fill the tabs for type 0, 1 and 2, in that order.
				rb_unUse.setText("未使用("+YHJNum.getData().getNum1()+")");
				rb_HasGuoqi.setText("已过期("+YHJNum.getData().getNum2()+")");
				rb_HasUse.setText("已使用("+YHJNum.getData().getNum3()+")");
				GetData();
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only a button that becomes checked resets
		// page and reloads.
		if(isChecked)
		{
			switch (buttonView.getId()) {
			case R.id.rb_youhuijuan_unuse:
				type = 0;
				this.page=1;
				GetData();
				break;
			case R.id.rb_youhuijuan_hasguoqi:
				type = 1;
				this.page=1;
				GetData();
				break;
			case R.id.rb_youhuijuan_hasUse:
				type = 2;
				this.page=1;
				GetData();
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * 优惠卷适配器
	 */
	public class YouHuiJuanAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return youhuijuanList.size();
		}

		@Override
		public Object getItem(int position) {
			return youhuijuanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are reused, and their TextViews are cached in a ViewHolder kept as the view's
		 * tag. Colours and background are set again on every call because a reused view still
		 * carries its old style.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView==null)
			{
				convertView=LayoutInflater.from(YouHuiJuanActivity.this).inflate(R.layout.item_youhuijuan_list,null);
				ViewHolder viewHolder=new ViewHolder();
				viewHolder.tv_jine=(TextView) convertView.findViewById(R.id.yhj_jine);
				viewHolder.tv_fuhao=(TextView) convertView.findViewById(R.id.tv_money_img);
				viewHolder.tv_tianjian=(TextView) convertView.findViewById(R.id.yhj_tiaojian);
				viewHolder.tv_youxiaoqi=(TextView) convertView.findViewById(R.id.youhuijuan_date);
				viewHolder.lay = (RelativeLayout) convertView.findViewById(R.id.relative_youhuijuan);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder=(ViewHolder) convertView.getTag();
			// Styling follows the activity's current type, not anything stored on the item.
			switch (type) {
			case 0:
				viewHolder.lay.setBackgroundResource(R.drawable.yhj_01);
				viewHolder.tv_jine.setTextColor(getResources().getColor(R.color.App_Red));
				viewHolder.tv_tianjian.setTextColor(getResources().getColor(R.color.App_Red));
				viewHolder.tv_fuhao.setTextColor(getResources().getColor(R.color.App_Red));
				break;
			case 1:
				viewHolder.lay.setBackgroundResource(R.drawable.yhj_02);
				viewHolder.tv_jine.setTextColor(getResources().getColor(R.color.tv_gray));
				viewHolder.tv_tianjian.setTextColor(getResources().getColor(R.color.tv_gray));
				viewHolder.tv_fuhao.setTextColor(getResources().getColor(R.color.tv_gray));
				break;
			case 2:
				viewHolder.lay.setBackgroundResource(R.drawable.yhj_03);
				viewHolder.tv_jine.setTextColor(getResources().getColor(R.color.yellow));
				viewHolder.tv_tianjian.setTextColor(getResources().getColor(R.color.yellow));
				viewHolder.tv_fuhao.setTextColor(getResources().getColor(R.color.yellow));
				break;

			default:
				break;
			}
			YouHuiJuanInfo info=youhuijuanList.get(position);
			viewHolder.tv_jine.setText(info.getLimit());
			viewHolder.tv_tianjian.setText("满"+info.getLmoney()+"可以抵用");
			// The validity period is shown as the start time, a dash, then the end time.
			viewHolder.tv_youxiaoqi.setText(info.getStime()+"-"+info.getEtime());
			return convertView;
		}
		public class ViewHolder
		{
			private TextView tv_jine;
			private TextView tv_tianjian;
			private TextView tv_youxiaoqi;
			private TextView tv_fuhao;
			private RelativeLayout lay;
		}
	}
}
