/*
 * Confirms a points exchange and places the order. The product comes from the "product" extra, or
 * is built from the detail sent in "jifenProduct". Each onResume fetches the default address on a
 * single-thread executor until an address is picked in ShouhuoAddressActivity (request 6, result
 * 7). morenAddress holds whichever address was set last, and sendOrder sends its uaid. Submitting
 * compares the user's stored points with the product's points; when there are enough, sendOrder
 * posts the exchange, and handler_order opens the success or failure screen and finishes.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.JiFenDetailM;
import com.selnolin.yiteli.domin.JiFenSCM;
import com.selnolin.yiteli.domin.MoRenShouHuoAddressM;
import com.selnolin.yiteli.domin.ShouHuoAddressM;
import com.selnolin.yiteli.domin.YouHuiJuanM;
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

public class JiFenDuiHuanPopActivity extends BaseActivity implements View.OnTouchListener {

	private ImageView cancle;
	private ImageView item_img;
	private TextView jifen_name;
	private TextView jifen_num;
	private TextView sjifen_num;
	private TextView zjifen;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tijiao_order;
	private LinearLayout lay_person_tx;
	private ProgressDialog pd_order;
	/**
	 * The item being exchanged; the displayed image, name and points, and the id sent with the
	 * order, all come from it.
	 */
	private JiFenSCM.JiFenSCInfo product;
	private MoRenShouHuoAddressM addressdata;
	/**
	 * Set either by ShowAddress from the default-address reply or by onActivityResult from a
	 * picked address; sendOrder reads its uaid.
	 */
	private MoRenShouHuoAddressM.MoRenShouHuoAddressInfo morenAddress;
	private PreferencesUtils sp;
	private YouHuiJuanM youhuijuandata;
	private List<YouHuiJuanM.YouHuiJuanInfo> youhuijuanList;
	private CommontM orderdata;
	private JiFenDetailM.JiFenDetailInfo jifenProduct;
	private boolean picked;// an address was picked in the address screen

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifenshop_address);
		product = (JiFenSCM.JiFenSCInfo) getIntent().getSerializableExtra("product");
		cancle = ((ImageView) findViewById(R.id.jifen_pop_cancle));
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// When this extra is present it replaces any "product" extra, keeping only the fields this
		// screen uses and the first image.
		jifenProduct = (JiFenDetailM.JiFenDetailInfo) getIntent().getSerializableExtra("jifenProduct");
		if (jifenProduct != null) {
			product = new JiFenSCM().new JiFenSCInfo();
			product.setId(jifenProduct.getId());
			product.setImage(jifenProduct.getImages().get(0));
			product.setInte(jifenProduct.getInte());
			product.setName(jifenProduct.getName());
		}

		item_img = (ImageView) findViewById(R.id.jifen_item_img);
		jifen_name = ((TextView) findViewById(R.id.jifen_name));
		jifen_num = ((TextView) findViewById(R.id.jifen_num));
		sjifen_num = ((TextView) findViewById(R.id.shangpin_jifen_num));
		zjifen = ((TextView) findViewById(R.id.tv_real_jifen));
		tv_name = ((TextView) findViewById(R.id.jifen_duihuan_name));
		tv_phone = ((TextView) findViewById(R.id.jifen_duihuan_phone));
		tv_address = ((TextView) findViewById(R.id.jifen_duihuan_address));
		tijiao_order = ((TextView) findViewById(R.id.tijiao_order));
		lay_person_tx = ((LinearLayout) findViewById(R.id.lay_person_tx));
		// The image path is relative, so the server base is put in front of it.
		ImageLoader.getInstance().displayImage(HttpIp.Ip+product.getImage(), item_img);

		jifen_name.setText(product.getName());
		// The product's points value is shown three times: as the item's points, as the goods
		// points and as the total.
		jifen_num.setText(product.getInte());
		sjifen_num.setText(product.getInte());
		zjifen.setText("总积分：" + product.getInte());

		// Created here, before the first onResume, so getAddressdata always has an executor; a
		// single thread runs fetches one at a time, in order.
		executor = Executors.newSingleThreadExecutor();
		// Both views share this activity's onTouch, which tells them apart by view id.
		lay_person_tx.setOnTouchListener(this);
		tijiao_order.setOnTouchListener(this);

	}

	/**
	 * Filled on the executor thread and read on the UI thread in ShowAddress.
	 */
	private List<String> jsonList = new ArrayList<String>();
	ExecutorService executor;
	ProgressDialog pd_address;

	/**
	 * Called from onResume, so the default address is fetched again each time this screen comes
	 * back to the foreground, until an address is picked in the address screen.
	 */
	private void getAddressdata() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_address = new ProgressDialog(this);
			pd_address.show();
			jsonList.clear();

			try {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(JiFenDuiHuanPopActivity.this, "uid"));
						params.put("action", "c_getaddressdefa");
						// jsonList is cleared before each fetch, so index 0, the only entry
						// ShowAddress parses, is this fetch's reply.
						jsonList.add(getJson(HttpIp.Ip_Base2, params));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowAddress(jsonList);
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
	 * Returns "" when the request throws, so callers handle a failure the same way as an empty
	 * reply.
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
	 * Only the first entry is parsed; an empty reply shows a failure toast and stops the loop.
	 */
	private void ShowAddress(List<String> jsonList) {
		for (int i = 0; i < jsonList.size(); i++) {
			String result = jsonList.get(i);
			try {
				if (TextUtils.isEmpty(result)) {
					PromptManager.showToast(this, "服务器获取数据失败");
					break;
				} else {
					if (i == 0) {
						Gson gson = new Gson();
						addressdata = gson.fromJson(result,
								MoRenShouHuoAddressM.class);

						// msgcode "0" means the user has no default address, so the labels are
						// reset to their bare prefixes.
						if (addressdata.getMsgcode().equals("0")) {
							PromptManager.showToast(this, "无默认地址");
							tv_name.setText("收货人：");
							tv_phone.setText("电话：");
							tv_address.setText("收获地址：");
						} else {
							morenAddress = addressdata.getData();
							tv_name.setText("收货人：" + morenAddress.getName());
							tv_phone.setText("电话：" + morenAddress.getPhone());
							tv_address.setText("收获地址：" + morenAddress.getAddress());
						}
					}
				}

			} finally {
				// Closes the dialog whether parsing succeeds or throws.
				pd_address.dismiss();
			}
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.getBackground().setAlpha(100);
			break;
		case MotionEvent.ACTION_UP:
			view.getBackground().setAlpha(255);
			switch (view.getId()) {
			case R.id.lay_person_tx:
				Intent intent = new Intent(this, ShouhuoAddressActivity.class);
				// Request code 6 is the one onActivityResult matches, together with result code 7.
				startActivityForResult(intent, 6);
				break;
			case R.id.tijiao_order:// 提交订单
				String inte = PreferencesUtils.getString(this, "inte");

				// Both values are parsed as integers; for example, stored "120" against product
				// "150" gives 120 < 150, so the failure screen opens and no request is sent.
				if (Integer.valueOf(inte) < Integer.valueOf(product.getInte())) {
					PromptManager.showToast(JiFenDuiHuanPopActivity.this, "您的积分不足，无法兑换该商品");
					Intent intent_fail = new Intent(this, ResultFailActivity.class);
					intent_fail.putExtra("price", product.getInte());
					intent_fail.putExtra("type", 0);
					intent_fail.putExtra("reason", "您的积分不足，无法兑换该商品");
					startActivity(intent_fail);
					return true;
				}

				sendOrder();

				break;
			default:
				break;
			}

		// Reached by fall-through from ACTION_UP, so releasing either view also restores full
		// alpha.
		case MotionEvent.ACTION_CANCEL:
			view.getBackground().setAlpha(255);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 请求 收货地址
		 */
		if (requestCode == 6 && resultCode == 7) {
			ShouHuoAddressM.ShouHuoAddressInfo info = (ShouHuoAddressM.ShouHuoAddressInfo) data
					.getSerializableExtra("address");
			if (morenAddress == null) {// no default address
				morenAddress = new MoRenShouHuoAddressM.MoRenShouHuoAddressInfo();
			}
			// Stops onResume from fetching the default address again and overwriting the choice.
			picked = true;
			morenAddress.setAddress(info.getAddress());
			morenAddress.setName(info.getName());
			morenAddress.setPhone(info.getPhone());
			// This uaid is the address id that sendOrder sends.
			morenAddress.setUaid(info.getUaid());
			tv_name.setText("收货人：" + morenAddress.getName());
			tv_phone.setText("电话：" + morenAddress.getPhone());
			tv_address.setText("收获地址：" + morenAddress.getAddress());
		}
	}

	/**
	 * what 0 opens the success screen and 2 opens the failure screen with the server's message;
	 * both pass the product points and finish this activity. what 1 (an empty reply or an
	 * exception) only closes the dialog.
	 */
	Handler handler_order = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_order.isShowing()) {
				pd_order.dismiss();
			}

			switch (msg.what) {
			case 0:
				PromptManager.showToast(JiFenDuiHuanPopActivity.this, "提交成功");
				Intent intent = new Intent(JiFenDuiHuanPopActivity.this,ResultSuccessActivity.class);
				intent.putExtra("price", product.getInte());
				intent.putExtra("type", 0);
				intent.putExtra("reason", "提交成功");
				startActivity(intent);
				JiFenDuiHuanPopActivity.this.finish();
				break;
			case 1:
				break;
			case 2:
				Intent intent_f = new Intent(JiFenDuiHuanPopActivity.this, ResultFailActivity.class);
				intent_f.putExtra("price", product.getInte());
				intent_f.putExtra("type", 0);
				intent_f.putExtra("reason", msg.obj.toString());
				startActivity(intent_f);
				JiFenDuiHuanPopActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	double allmoney = 0.00;
	double allship = 0.00;

	private void sendOrder() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
			return;
		} else {
			pd_order = new ProgressDialog(this);
			pd_order.setMessage("请稍等，加载数据中...");
			pd_order.show();
			new Thread() {
				public void run() {

					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(JiFenDuiHuanPopActivity.this, "uid"));
						params.put("action", "c_exchangeintegoods");
						params.put("id", product.getId());
						// The address id comes from the default address or from the one picked in
						// the address screen.
						params.put("uaid", morenAddress.getUaid());
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_order.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							orderdata = gson.fromJson(jsonStr, CommontM.class);
							// Only msgcode "1" counts as success; any other code is sent as what 2
							// with the server's msg.
							if (orderdata.getMsgcode().equals("1")) {
								handler_order.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = orderdata.getMsg();
								handler_order.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						handler_order.sendEmptyMessage(1);
					}
				};
			}.start();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once an address has been picked, returning to this screen keeps it and does not fetch
		// the default again.
		if (!picked) {
			getAddressdata();
		}
	}

}
