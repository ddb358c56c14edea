/*
 * Shows the shipping addresses stored for the uid in preferences, and opens AddressEditActivity to
 * add or edit one. Each server call (getData, del, moren) follows the same steps: check the
 * network, show its own ProgressDialog, POST an action with the uid to HttpIp.Ip_Base2 from a new
 * thread, and parse the JSON with Gson into a field. Each then reports to its own Handler with a
 * message code: 0 for success, 1 for an empty reply or exception, 2 for a server refusal. A
 * successful delete or default change calls getData again, and onResume reloads too, so the list
 * is refreshed after returning from the edit screen. The adapter reads the addressList field
 * directly, so replacing that list and notifying the adapter is enough to redraw.
 */
package com.selnolin.yiteli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.ShouHuoAddressM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShouhuoAddressActivity extends BaseActivity {

	ListView lv_address;
	private RelativeLayout add_address;
	private ProgressDialog pd_mendian;// 网络请求
	/**
	 * Last address reply. It is written on the worker thread before the message is sent, then read
	 * on the main thread by ShowProduct.
	 */
	private ShouHuoAddressM addressdata;
	AddressAdapter adapter;
	private LinearLayout ll_tishi_address;
	private ProgressDialog pd_del;
	/**
	 * Parsed replies of the delete and default requests; only their msgcode and msg are read.
	 */
	private CommontM deldata;
	private ProgressDialog pd_moren;
	private CommontM commontdata;
	private PreferencesUtils sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouhuo_address);
		changTitle("我的地址");

		lv_address = (ListView) findViewById(R.id.address_listview);
		add_address = (RelativeLayout) findViewById(R.id.address_add_lay);
		ll_tishi_address = (LinearLayout) this.findViewById(R.id.ll_tishi_address);
		// The hint layout replaces the list whenever there is no adapter or the adapter reports
		// zero rows, so it also shows before the first reply.
		lv_address.setEmptyView(ll_tishi_address);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position indexes addressList directly, because the adapter maps rows one to one
				// onto that list.
				ShouHuoAddressM.ShouHuoAddressInfo info=addressList.get(position);
				// A row tap does the same thing as the "set as default" label, and it also fires
				// for a row that is already the default. A screen that asked for an address gets it
				// back as result 7.
				setResult(7, new Intent().putExtra("address", info));
				moren(info.getUaid());
			}
		});
		add_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShouhuoAddressActivity.this,AddressEditActivity.class);
				// Type 1 opens the edit screen for a new address; the edit label passes type 0
				// together with a uaid instead.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so this gives the first load as well as a reload
		// after AddressEditActivity returns.
		getData();
	}

	/**
	 * 获取收货地址数据
	 */
	private void getData() {
		// When isNetworkAvailable returns 0 only a toast is shown, and no dialog or thread is
		// started.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this,"当前无网络连接，请检查网络设置");
		} else {
			// The handler dismisses whatever dialog this field holds, so the field is assigned
			// before the thread can reply.
			pd_mendian = new ProgressDialog(this);
			pd_mendian.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_getaddress");
						params.put("uid", PreferencesUtils.getString(ShouhuoAddressActivity.this,"uid"));
						// This is a blocking POST, so it runs on the worker thread; an empty reply
						// is handled like a failure (what 1).
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_mendian.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							addressdata = gson.fromJson(jsonStr,ShouHuoAddressM.class);
							// msgcode "1" means success, and any other code sends the server's msg
							// as what 2. A reply with no msgcode throws here and ends in the catch
							// as what 1.
							if (addressdata.getMsgcode().equals("1")) {
								handler_mendian.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = addressdata.getMsg();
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
	 * Runs on the main thread and closes the load dialog for every outcome. It draws the list on 0
	 * and only refreshes the existing rows on 2; on 1 the list stays as it was.
	 */
	Handler handler_mendian = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_mendian.isShowing()) {
				pd_mendian.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowProduct();
				break;
			case 2:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	/**
	 * Shared by ShowProduct, the row tap and the adapter. It starts empty, so any read before the
	 * first reply sees zero addresses.
	 */
	private List<ShouHuoAddressM.ShouHuoAddressInfo> addressList=new ArrayList<ShouHuoAddressM.ShouHuoAddressInfo>();

	/**
	 * 加载收货地址
	 */
	private void ShowProduct() {
		// A reply without data counts as no addresses, so the adapter never reads a null list.
		addressList=addressdata.getData();
		if (addressList == null) addressList = new ArrayList<ShouHuoAddressM.ShouHuoAddressInfo>();
		try {
			// tv_null is a message separate from the list's empty view, and it is hidden when
			// there is at least one address.
			if (addressList.size()>0) {
				setNull("");
			} else {
				setNull("您暂无收货地址，请添加收货地址");
			}
			// The adapter is created once. Later loads only notify it, because it reads the
			// addressList field that was just replaced.
			if (adapter == null) {
				adapter = new AddressAdapter();
				lv_address.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Uses the same codes as handler_mendian. On success the whole list is fetched again instead
	 * of removing the row locally; what 1 only closes the dialog, with no message.
	 */
	private Handler handler_del=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(pd_del.isShowing()){
				pd_del.dismiss();
			}
			switch (msg.what) {
			case 0:
				PromptManager.showToast(ShouhuoAddressActivity.this, "删除成功");
				getData();
				break;
			case 2:
				PromptManager.showToast(ShouhuoAddressActivity.this, (String)msg.obj);
				break;		
			default:
				break;
			}
		};
	};
	/**
	 * Works like handler_del. After a change of default the list is reloaded, so every row's
	 * isdefa flag comes from the server again.
	 */
	private Handler handler_moren=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(pd_moren.isShowing()){
				pd_moren.dismiss();
			}
			switch (msg.what) {
			case 0:
				PromptManager.showToast(ShouhuoAddressActivity.this, "修改成功");
				getData();
				break;
			case 2:
				PromptManager.showToast(ShouhuoAddressActivity.this, (String)msg.obj);
				break;		
			default:
				break;
			}
		};
	};

	@Override
	public void setNull(String text) {
		if (TextUtils.isEmpty(text)) {
			((TextView) findViewById(R.id.tv_null)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tv_null)).setText(text);
			((TextView) findViewById(R.id.tv_null)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks the server (c_deladdress) to delete this uaid for the stored uid; the outcome comes
	 * back through handler_del.
	 */
	private void del(final String id) {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this,"当前无网络连接，请检查网络设置");
		} else {
			pd_del = new ProgressDialog(this);
			pd_del.setMessage("删除中...");
			pd_del.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "c_deladdress");
						params.put("uaid", id);
						params.put("uid", PreferencesUtils.getString(ShouhuoAddressActivity.this,"uid"));
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
						System.out.println();
						if (TextUtils.isEmpty(jsonStr)) {
							handler_del.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							deldata = gson.fromJson(jsonStr, CommontM.class);
							if (deldata.getMsgcode().equals("1")) {
								handler_del.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = deldata.getMsg();
								handler_del.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_del.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	/**
	 * Asks the server (c_modefa) to make this uaid the default. Both the row tap and the status
	 * label call it, and the outcome comes back through handler_moren.
	 */
	private void moren(final String id) {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this,"当前无网络连接，请检查网络设置");
		} else {
			pd_moren = new ProgressDialog(this);
			pd_moren.setMessage("设置中...");
			pd_moren.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(ShouhuoAddressActivity.this,"uid"));
						params.put("uaid", id);
						params.put("action", "c_modefa");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_moren.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							commontdata = gson.fromJson(jsonStr, CommontM.class);
							if (commontdata.getMsgcode().equals("1")) {
								handler_moren.sendEmptyMessage(0);
							} else {
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = commontdata.getMsg();
								handler_moren.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_moren.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	/**
	 * Holds no list of its own; every method reads addressList at call time.
	 */
	private class AddressAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is only the position; addresses are identified by their uaid.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated without a parent and without a view holder, so each bind looks
				// up its views again.
				convertView = LayoutInflater.from(ShouhuoAddressActivity.this).inflate(R.layout.address_item,null);
			}
			TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_tel=(TextView) convertView.findViewById(R.id.tv_tel);
			TextView tv_address=(TextView) convertView.findViewById(R.id.tv_address);
			// Final so the listeners below act on the address bound to this row now. tv_del and
			// tv_edit get new listeners on every bind, so a recycled view never acts on an earlier
			// address.
			final ShouHuoAddressM.ShouHuoAddressInfo info=addressList.get(position);
			tv_name.setText(info.getName());
			tv_tel.setText(info.getPhone());
			tv_address.setText(info.getAddress());

			TextView tv_statu=(TextView) convertView.findViewById(R.id.tv_statu);
			ImageView img_tag=(ImageView) convertView.findViewById(R.id.img_tag);
			// isdefa 1 marks the default address. A default row drops the click listener a recycled
			// view may keep from a different address.
			if(info.getIsdefa()==1){//默认
				tv_statu.setOnClickListener(null);
				img_tag.setVisibility(View.VISIBLE);
				tv_statu.setText("【默认】");
				tv_statu.setTextColor(getResources().getColor(R.color.App_Red));
			}else{
				tv_statu.setText("【设为默认地址】");
				img_tag.setVisibility(View.GONE);
				tv_statu.setTextColor(Color.BLACK);
				tv_statu.setOnClickListener(new View.OnClickListener() {            
					@Override            
					public void onClick(View view) {             
						moren(info.getUaid());          
					}        
				});
			}

			//修改删除
			TextView tv_del=(TextView) convertView.findViewById(R.id.tv_del);
			tv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The check uses isdefa as it was when the row was bound, not a fresh server
					// value.
					if(info.getIsdefa()==1){//默认
						PromptManager.showToast(ShouhuoAddressActivity.this, "默认收货地址无法删除");
					}else{
						View view2 = View.inflate(ShouhuoAddressActivity.this, R.layout.setting_custom_dialog, null);
						final Dialog dialog = new AlertDialog.Builder(ShouhuoAddressActivity.this).create();
						// show() comes before setContentView on the window, so the custom layout
						// takes the place of the dialog's default content.
						dialog.show();
						Window window = dialog.getWindow();
						window.setContentView(view2);
						((TextView) view2.findViewById(R.id.text_dialog)).setText("确定删除？");

						TextView btn_Cancel = (TextView) view2.findViewById(R.id.cancle);
						btn_Cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						TextView btn_OK = (TextView) view2.findViewById(R.id.sure);
						btn_OK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The dialog is closed before del starts its own progress dialog
								// and request.
								dialog.dismiss();
								del(info.getUaid());
							}
						});
					}
				}
			});
			TextView tv_edit=(TextView) convertView.findViewById(R.id.tv_edit);
			tv_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ShouhuoAddressActivity.this,AddressEditActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("uaid", info.getUaid());
					startActivity(intent);	
				}
			});
			return convertView;
		}

	}
}
