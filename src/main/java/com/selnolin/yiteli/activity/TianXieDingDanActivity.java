/*
 * Lets the user fill in and submit an order for the products passed in by the calling screen,
 * showing the total to pay, the delivery address and the coupons that can be used. On each resume,
 * one single-thread executor fetches the default address and then the coupon list, and hands both
 * replies to ShowAddress on the UI thread. Touches on the layout rows open other screens, whose
 * results set the coupon or invoice and recompute the shown total. Submitting posts the order from
 * a background thread, and handler_order turns the outcome into a toast, a next screen or finish.
 * The text of tv_real_price holds the amount to pay, and sendOrder sends that text as the amount.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.domin.MoRenShouHuoAddressM;
import com.selnolin.yiteli.domin.XiaDanM;
import com.selnolin.yiteli.domin.YouHuiJuanM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.HorizontalListView;
import com.talnovex.view.HorizontalListView4Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TianXieDingDanActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	private ProgressDialog pd_address;
	private ProgressDialog pd_order;
	private HorizontalListView ListView;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_jianshu;
	private RadioButton zhifu_rb1;
	private RadioButton zhifu_rb2;
	private RadioButton peisong_rb1;
	private RadioButton peisong_b2;
	private TextView tv_real_price;
	private TextView tv_price;
	private TextView tv_yunfei;
	private TextView tv_youhuijuan;
	private TextView tv_youhuiPrice;
	private TextView tijiao_order;
	private TextView fapiao_tv1;
	private TextView fapiao_tv2;
	private TextView tv_youhuijuan2;
	private RelativeLayout youhuijuan;
	private RelativeLayout lay_fapiao;
	private LinearLayout lay_person_tx;
	private LinearLayout lay_product;

	private MoRenShouHuoAddressM addressdata;
	private MoRenShouHuoAddressM.MoRenShouHuoAddressInfo morenAddress;

	private YouHuiJuanM youhuijuandata;
	private ArrayList<YouHuiJuanM.YouHuiJuanInfo> youhuijuanList;
	private XiaDanM orderdata;
	private PreferencesUtils sp;

	private String fapiao;
	private List<CarInfo> product = new ArrayList<CarInfo>();
	/**
	 * "0" sends the user to ZhiFuActivity after a successful order; any other value opens
	 * ResultSuccessActivity.
	 */
	private String payway = "0";
	private String disway = "0"; // 1不配送 0配送
	/**
	 * 0 orders the first product directly with its count; 1 orders every listed product by its id.
	 */
	private int isGoods = 0;
	/**
	 * Set only by ShowAddress; submitting is refused while it is false, so morenAddress is never
	 * read before a default address has loaded.
	 */
	private boolean hasAddress = false;

	/**
	 * Goods total and shipping as received from the caller; the coupon total is recomputed from
	 * these instead of from the shown amount, so picking a coupon twice does not take off twice.
	 */
	double allmoney = .0;
	double allship = .0;
	double allYouHui = .0;
	/**
	 * One thread, so tasks run in the order they were queued; ShowAddress relies on this to tell
	 * the replies apart by their position.
	 */
	ExecutorService executor;
	/**
	 * The coupon returned by TYouHuiJuanActivity, or null until one is chosen; sendOrder reads its
	 * yid.
	 */
	YouHuiJuanM.YouHuiJuanInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tianxiedingdan);
		changTitle("填写订单");
		// Both extras are read without a null check, so the caller must pass the product list and
		// also the "tv_heji" and "allship" strings read below.
		product = (List<CarInfo>) getIntent().getSerializableExtra(
				"isCheckProduct");
		isGoods = getIntent().getIntExtra("isGoods", 0);
		initView();
		HorizontalListView4Adapter adapter = new HorizontalListView4Adapter(
				this, product);
		ListView.setAdapter(adapter);
		tv_jianshu.setText("共" + product.size() + "件");

		setLiserner();
		executor = Executors.newSingleThreadExecutor();

		// Double.valueOf throws on a missing or non-numeric extra. Example: "99.9" and "10" give a
		// display of 109.9.
		allmoney = Double.valueOf(getIntent().getStringExtra("tv_heji"));
		allship = Double.valueOf(getIntent().getStringExtra("allship"));
		// Sums are rounded to the cent, so no binary tail is shown or sent as the amount.
		tv_real_price.setText("实付款：￥" + Math.round((allmoney + allship) * 100) / 100.0);
		tv_price.setText("￥" + allmoney);
		tv_yunfei.setText("￥" + allship);
	}

	private void setLiserner() {
		lay_person_tx.setOnTouchListener(this);
		lay_product.setOnTouchListener(this);
		zhifu_rb1.setOnCheckedChangeListener(TianXieDingDanActivity.this);
		zhifu_rb2.setOnCheckedChangeListener(TianXieDingDanActivity.this);
		peisong_rb1.setOnCheckedChangeListener(TianXieDingDanActivity.this);
		peisong_b2.setOnCheckedChangeListener(TianXieDingDanActivity.this);
		tijiao_order.setOnTouchListener(this);
		youhuijuan.setOnTouchListener(this);
		lay_fapiao.setOnTouchListener(this);
	}

	private void initView() {
		lay_person_tx = (LinearLayout) findViewById(R.id.lay_person_tx);
		lay_product = (LinearLayout) findViewById(R.id.lay_product);
		ListView = (HorizontalListView) findViewById(R.id.dingdan_HorizontalListView);
		tv_name = (TextView) findViewById(R.id.tianxie_name);
		tv_phone = (TextView) findViewById(R.id.tianxie_phone);
		tv_address = (TextView) findViewById(R.id.tianxie_address);
		tv_jianshu = (TextView) findViewById(R.id.xianxie_jianshu);
		zhifu_rb1 = (RadioButton) findViewById(R.id.radio1_car);
		zhifu_rb2 = (RadioButton) findViewById(R.id.radio2_car);
		peisong_rb1 = (RadioButton) findViewById(R.id.radio1_peisong);
		peisong_b2 = (RadioButton) findViewById(R.id.radio2_peisong);
		tv_real_price = (TextView) findViewById(R.id.tv_real_price);
		fapiao_tv1 = (TextView) findViewById(R.id.fapiao_tv1);
		fapiao_tv2 = (TextView) findViewById(R.id.fapiao_tv2);
		tv_youhuijuan = (TextView) findViewById(R.id.tv_youhuijuan1);
		tv_youhuijuan2 = (TextView) findViewById(R.id.youhuijuan_tv2);
		tv_price = (TextView) findViewById(R.id.pruduct_price_tx);
		tv_yunfei = (TextView) findViewById(R.id.pruduct_yunfei_tx);
		tv_youhuiPrice = (TextView) findViewById(R.id.product_youhui_tx);
		tijiao_order = (TextView) findViewById(R.id.tijiao_order);
		youhuijuan = (RelativeLayout) findViewById(R.id.youhuijuan);
		lay_fapiao = (RelativeLayout) findViewById(R.id.lay_fapiao);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on return from ShowhuoAddressActivity (request 6), whose result is not read
		// here, so a newly chosen default address shows up through this reload.
		getAddressdata();
	}

	@Override
	protected void onDestroy() {
		// Stops the executor from taking new work; a task that is already running is left to
		// finish.
		executor.shutdown();
		super.onDestroy();
	}

	// 获取默认地址和可用优惠卷
	private void getAddressdata() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {

			// Dismissed in ShowAddress, so the dialog stays up until the coupon task, which is
			// queued second, has run.
			pd_address = new ProgressDialog(this);
			pd_address.show();

			// Each load fills its own list, so a load still running from an earlier resume can't
			// mix its replies into this one's.
			final List<String> jsonList = new ArrayList<String>();

			try {

				executor.execute(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(
								TianXieDingDanActivity.this, "uid"));
						params.put("action", "c_getaddressdefa");
						// An empty string is stored on failure, so the list still gets an entry at
						// index 0.
						jsonList.add(getJson(HttpIp.Ip_Base2, params));

					}
				});

				executor.execute(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getordercoupons");
						params.put("money",
								getIntent().getStringExtra("tv_heji"));
						params.put("index1", "1");
						params.put("uid", PreferencesUtils.getString(
								TianXieDingDanActivity.this, "uid"));
						jsonList.add(getJson(HttpIp.Ip_Base, params));

						// Posted from the second task, which starts only after the first has added
						// its reply, so the list then holds the address reply at 0 and the coupon
						// reply at 1.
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
	 * Any exception from the POST is printed and swallowed; the caller sees "" and treats it as a
	 * failed request.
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
	 * Index 0 is parsed as the default-address reply and index 1 as the coupon reply; an empty
	 * reply shows one toast and stops the loop, so a failed address request also leaves the
	 * coupons unread.
	 */
	private void ShowAddress(List<String> list) {

		for (int i = 0; i < list.size(); i++) {
			String result = list.get(i);
			try {
				if (TextUtils.isEmpty(result)) {
					PromptManager.showToast(this, "服务器获取数据失败");
					break;
				}

				if (i == 0) {
					Gson gson = new Gson();
					addressdata = gson.fromJson(result,
							MoRenShouHuoAddressM.class);
					// msgcode "0" means there is no default address: the labels are reset and
					// submitting stays blocked.
					if (addressdata.getMsgcode().equals("0")) {
						hasAddress = false;
						PromptManager.showToast(this, "无默认地址");

						tv_name.setText("收货人：");
						tv_phone.setText("电话：");
						tv_address.setText("收获地址：");

					} else {
						hasAddress = true;
						morenAddress = addressdata.getData();
						tv_name.setText("收货人：" + morenAddress.getName());
						tv_phone.setText("电话：" + morenAddress.getPhone());
						tv_address
								.setText("收获地址：" + morenAddress.getAddress());
					}
				}
				if (i == 1) {
					Gson gson = new Gson();
					youhuijuandata = gson.fromJson(result, YouHuiJuanM.class);
					if (youhuijuandata.getMsgcode().equals("0")) {
						PromptManager.showToast(this, "无可用优惠卷");

						tv_youhuijuan.setText("0张可用");
					} else {
						youhuijuanList = youhuijuandata.getData();
						tv_youhuijuan.setText(youhuijuanList.size() + "张可用");
					}
				}

			} finally {
				// Runs on every pass and also on the break, so the dialog closes whatever the
				// outcome.
				pd_address.dismiss();
			}
		}
	}

	/**
	 * Receives the outcome from sendOrder's thread on the main thread: 0 success, 1 empty reply or
	 * exception, 2 a server refusal whose message is in obj.
	 */
	Handler handler_order = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd_order.isShowing()) {
				pd_order.dismiss();
			}

			switch (msg.what) {
			case 0:
				PromptManager.showToast(TianXieDingDanActivity.this, "提交成功");
				if (payway.equals("0")) {
					// substring(5) drops the five-character "实付款：￥" prefix, so "实付款：￥109.9" is
					// passed on as "109.9".
					String realMoney = tv_real_price.getText().toString();
					Intent intent = new Intent(TianXieDingDanActivity.this,
							ZhiFuActivity.class);
					intent.putExtra("oid", orderdata.getData().getOid());
					intent.putExtra("price",
							realMoney.substring(5, realMoney.length()));
					startActivity(intent);
				} else {
					Intent intent = new Intent(TianXieDingDanActivity.this,
							ResultSuccessActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
				}
				// The order is placed: the form closes, so it cannot place it again.
				finish();
				break;

			case 1:
				PromptManager.showToast(TianXieDingDanActivity.this, "服务器异常");
				break;

			case 2:
				PromptManager.showToast(TianXieDingDanActivity.this,
						msg.obj.toString());
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The progress dialog is always dismissed by handler_order, as each path of the thread sends
	 * exactly one message.
	 */
	private void sendOrder() {
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {

			pd_order = new ProgressDialog(this);

			pd_order.setMessage("请稍等，加载数据中...");
			pd_order.show();

			new Thread() {
				public void run() {
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						StringBuffer id = new StringBuffer();
						// Joins the ids with commas and no trailing comma; ids 3, 7 and 9 give
						// "3,7,9".
						for (int i = 0; i < product.size(); i++) {
							if (i == product.size() - 1) {
								id.append(product.get(i).getId());
							} else {
								id.append(product.get(i).getId() + ",");
							}
						}
						// Any other isGoods value adds no action, and the request is sent without
						// one.
						switch (isGoods) {
						case 0:
							params.put("action", "o_buyatonce");
							params.put("gsid", product.get(0).getGsid());
							params.put("buynum", product.get(0).getNum());
							break;
						case 1:
							params.put("action", "o_downorder");
							params.put("id", id.toString());
							break;
						}

						params.put("uid", PreferencesUtils.getString(
								TianXieDingDanActivity.this, "uid"));
						params.put("uaid", morenAddress.getUaid());
						params.put("payway", payway);
						params.put("disway", disway);

						if (info != null && info.getLimit() != null)
							allYouHui = Double.valueOf(info.getLimit());

						// The amount sent is the shown total after delivery choice and coupon, not
						// one recomputed here.
						String realMoney = tv_real_price.getText().toString();
						params.put("money",
								realMoney.substring(5, realMoney.length()));

						if (info != null && info.getYid() != null)
							params.put("yid", info.getYid());

						if (!TextUtils.isEmpty(fapiao))
							params.put("bill", fapiao);

						String jsonStr = NetUtils.sendByClientPost(
								HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_order.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							orderdata = gson.fromJson(jsonStr, XiaDanM.class);
							// Only msgcode "1" counts as success; any other code shows the
							// server's msg.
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

				}
			}.start();

		}

	}

	/**
	 * Only the button becoming checked acts, so the uncheck event of its partner in the group
	 * changes nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio1_car:
				payway = "0";
				break;
			case R.id.radio2_car:
				payway = "1";
				break;
			case R.id.radio1_peisong:
				// Shipping is added back only when switching from no delivery, so checking the
				// same button again cannot add it twice. Example: 99.9 shown plus 10 shipping
				// gives 109.9.
				if (disway.equals("1")) {
					disway = "0";
					String str = tv_real_price.getText().toString();
					double price = Math.round((Double.valueOf(str.substring(5)) + allship) * 100) / 100.0;
					tv_real_price.setText("实付款：￥" + price);
				}
				break;
			case R.id.radio2_peisong:
				// Shipping is taken off the shown total, which may already include a coupon: 89.9
				// with 10 shipping becomes 79.9. Rounding to cents keeps binary tails off the
				// display.
				if (disway.equals("0")) {
					disway = "1";
					String str = tv_real_price.getText().toString();
					double price = Math.round((Double.valueOf(str.substring(5)) - allship) * 100) / 100.0;
					tv_real_price.setText("实付款：￥" + price);
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {

		// The row is dimmed while pressed and restored on release or cancel; the action runs only
		// on release. Returning true consumes the whole gesture.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setAlpha(100); // 100是透明度
			break;
		case MotionEvent.ACTION_UP:
			v.getBackground().setAlpha(255); // 恢复那个透明度
			switch (v.getId()) {
			case R.id.lay_person_tx:
				Intent intent = new Intent(TianXieDingDanActivity.this,
						ShouhuoAddressActivity.class);
				startActivityForResult(intent, 6);
				break;
			case R.id.lay_product:
				Intent productIntent = new Intent(TianXieDingDanActivity.this,
						ProductQingDanActivity.class);
				// Passes the original extra again, not the field, which holds the same list as
				// read in onCreate.
				productIntent.putExtra("product",
						getIntent().getSerializableExtra("isCheckProduct"));
				startActivity(productIntent);
				break;
			case R.id.tijiao_order:
				if (hasAddress) {
					sendOrder();
				} else {
					PromptManager.showToast(TianXieDingDanActivity.this, "请选择收货地址");
				}

				break;
			case R.id.lay_fapiao:
				Intent fapiaoIntent = new Intent(TianXieDingDanActivity.this,
						TfapiaoActivity.class);
				startActivityForResult(fapiaoIntent, 10);
				break;
			case R.id.youhuijuan:
				// youhuijuanList stays null until a coupon reply with a non-"0" msgcode arrives,
				// so the screen opens only after coupons have loaded.
				if (youhuijuanList != null && youhuijuanList.size() > 0) {
					Intent youhuiIntent = new Intent(
							TianXieDingDanActivity.this,
							TYouHuiJuanActivity.class);
					youhuiIntent.putExtra("tyhj", youhuijuanList);
					startActivityForResult(youhuiIntent, 8);

				} else {
					PromptManager.showToast(TianXieDingDanActivity.this,
							"无可使用优惠卷");
				}
				break;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			v.getBackground().setAlpha(255); // 恢复那个透明度
			break;

		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 8 with result 9 means a coupon was confirmed; request 10 with result 11 means
		// invoice details were returned. Other results, such as a cancel, change nothing.
		if (requestCode == 8 && resultCode == 9) {
			info = (YouHuiJuanM.YouHuiJuanInfo) data.getSerializableExtra("yhj");
			// Confirming with no coupon ticked returns one without a sum: it takes off nothing.
			String limit = info != null && info.getLimit() != null ? info.getLimit() : "0";

			// The total is rebuilt from allmoney, minus shipping when there is no delivery, minus
			// the coupon sum. Example: 99.9 + 10 − 20 gives 89.9.
			tv_youhuijuan2.setText("抵用" + limit + "元");
			tv_youhuiPrice.setText("￥" + limit);
			// 不配送时不计运费
			tv_real_price.setText("实付款：￥"
					+ Math.round((allmoney + (disway.equals("1") ? 0 : allship) - Double
							.valueOf(limit)) * 100) / 100.0);
		}

		if (requestCode == 10 && resultCode == 11) {
			fapiao = data.getStringExtra("fapiao");
			// A missing "has" extra counts as 1 and hides fapiao_tv1; 0 shows it, and other values
			// leave it as it was.
			int has = data.getIntExtra("has", 1);
			fapiao_tv2.setText(fapiao);
			switch (has) {
			case 0:
				fapiao_tv1.setVisibility(View.VISIBLE);
				break;
			case 1:
				fapiao_tv1.setVisibility(View.GONE);
				break;
			}
		}

	}

}
