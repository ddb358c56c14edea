/*
 * Shows one order's details and runs the actions that fit its status. onCreate binds the views and
 * calls GetData, which posts the order id from a worker thread, parses the reply with Gson and
 * signals handler_detail on the main thread; ShowDetail then fills the views and the product list.
 * The order's status, copied into state, sets the two action buttons' labels and picks what a
 * release on them does: cancel, confirm receipt, ask for or cancel after-sales through
 * sureShouhuo, open the logistics, payment or rating screens, or re-add every line to the cart.
 * Each request checks the network, shows a progress dialog, posts from a new thread and reports to
 * a Handler, where 0 means success and 2 carries the server's message. Parsed replies pass between
 * threads through fields such as detailData, so a handler reads them only after its message
 * arrives.
 */
package com.selnolin.yiteli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.KeFuM;
import com.selnolin.yiteli.domin.OrderDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Buttons use a touch listener, not a click listener, so the pressed look can be drawn by changing
 * background alpha; onTouch also runs the button actions.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnTouchListener {

	private PreferencesUtils sp;
	private String SouHuoID;
	private String user_name;
	private String user_logo;
	private String user_uid;
	private TextView tv_state;
	private TextView tv_id;
	private TextView tv_shuohuoren;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_fktime;
	private TextView tv_xdtime;
	private TextView tv_fhtime;
	private TextView tv_shtime;
	private TextView tv_payway;
	private TextView tv_youhuijuan;
	private TextView tv_peisongway;
	private TextView tv_allmoney;
	private ProgressDialog pd_detail;
	private OrderDetailM detailData;
	private OrderDetailM.OrderDetailInfo info;
	/**
	 * Filled from the "oid" intent extra and sent with the detail, cancel, receipt and after-sales
	 * requests.
	 */
	private String oid = "";
	private int page = 1;
	/**
	 * Created while the activity is built on the main thread, so its messages run there and may
	 * touch views. Only code 0 shows the detail; codes 1 and 2 just close the dialog.
	 */
	Handler handler_detail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pd_detail is set by GetData before the worker starts, so it exists when a reply
			// comes in.
			if (pd_detail.isShowing()) {
				pd_detail.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowDetail();
				break;

			default:
				break;
			}
		};

	};
	private ImageView state_img;
	/**
	 * Stays 0 until ShowDetail runs. Before that, releasing the delete button opens the cancel
	 * dialog, and the main button falls through to the default case.
	 */
	private int state = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_detail);
		oid = getIntent().getStringExtra("oid");
		changTitle("订单详情");
		tv_state = (TextView) findViewById(R.id.order_detail_state);
		tv_id = (TextView) findViewById(R.id.order_detail_id);
		tv_shuohuoren = (TextView) findViewById(R.id.order_detail_shouhouren);
		tv_phone = (TextView) findViewById(R.id.order_detail_phone);
		tv_address = (TextView) findViewById(R.id.order_detail_address);
		tv_fktime = (TextView) findViewById(R.id.order_detail_fktime);
		tv_xdtime = (TextView) findViewById(R.id.order_detail_xdtime);
		tv_fhtime = (TextView) findViewById(R.id.order_detail_fhtime);
		tv_shtime = (TextView) findViewById(R.id.order_detail_shtime);
		tv_payway = (TextView) findViewById(R.id.order_detail_payway);
		tv_youhuijuan = (TextView) findViewById(R.id.order_detail_youhuijuan);
		tv_peisongway = (TextView) findViewById(R.id.order_detail_peisongway);
		tv_kuaidimoney = (TextView) findViewById(R.id.order_detail_kauidimoney);
		tv_allmoney = (TextView) findViewById(R.id.order_detail_allmoney);
		lay_fktime = (LinearLayout) findViewById(R.id.lay_fktime);
		lay_xdtime = (LinearLayout) findViewById(R.id.lay_xdtime);
		lay_fhtime = (LinearLayout) findViewById(R.id.lay_fhtime);
		lay_shtime = (LinearLayout) findViewById(R.id.lay_shtime);
		order_detail_delet = (TextView) findViewById(R.id.order_detail_delet);
		order_detail_goumai = (TextView) findViewById(R.id.order_detail_goumai);
		order_detail_pingjia = (TextView) findViewById(R.id.order_detail_pingjia);
		detail_listview = (MyListView) findViewById(R.id.detail_listview);
		state_img = (ImageView) findViewById(R.id.order_detail_state_img);
		GetData();
		user_name = PreferencesUtils.getString(OrderDetailActivity.this, "name");
		user_uid = PreferencesUtils.getString(OrderDetailActivity.this, "logo");
		user_logo = PreferencesUtils.getString(OrderDetailActivity.this, "uid");
		order_detail_delet.setOnTouchListener(this);
		order_detail_goumai.setOnTouchListener(this);
		order_detail_pingjia.setOnTouchListener(this);
	}

	/**
	 * With no network it shows a toast and returns before creating a dialog or thread, so
	 * handler_detail gets no message.
	 */
	private void GetData() {
		if (CommonUtil.isNetworkAvailable(OrderDetailActivity.this) == 0) {
			PromptManager
					.showToast(OrderDetailActivity.this, "当前无网络连接，请检查网络设置");
			return;
		} else {
			pd_detail = new ProgressDialog(this);
			pd_detail.show();
		}

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("oid", oid);
					params.put("action", "c_orderdetails");
					// Blocking POST, made on this worker thread so the main thread keeps running.
					String jsonStr = NetUtils.sendByClientPost(
							HttpIp.Ip_Base2, params);
					
					if (TextUtils.isEmpty(jsonStr)) {
						handler_detail.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						// Written here on the worker thread; ShowDetail reads it only after
						// message 0 is queued.
						detailData = gson.fromJson(jsonStr, OrderDetailM.class);
						// A msgcode of "1" counts as success; any other code sends message 2 with
						// the server's text.
						if (detailData.getMsgcode().equals("1")) {
							handler_detail.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = detailData.getMsg();
							handler_detail.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Malformed JSON or a null msgcode raises an exception and ends up as code 1.
					handler_detail.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	private MyListView detail_listview;

	/**
	 * Runs on the main thread after a successful detail reply. It fills the views from detailData
	 * and rebuilds the product list.
	 */
	private void ShowDetail() {
		info = detailData.getData();
		state = info.getStatus();
		// The status picks the labels and header image. For example, 3 turns the buttons into
		// "确认收货" and "查看物流", and onTouch reads the same state to act on them.
		switch (info.getStatus()) {
		case 0:
			tv_state.setText("订单状态：失败");
			// For statuses 0 and 2 the main button is hidden, and the delete button keeps the text
			// set in its layout.
			order_detail_pingjia.setVisibility(View.GONE);
			state_img.setBackgroundResource(R.drawable.img_shibai);
			break;
		case 1:
			tv_state.setText("订单状态：未付款");
			order_detail_pingjia.setText("去付款");
			order_detail_delet.setText("删除订单");
			state_img.setBackgroundResource(R.drawable.img_daifukuan);
			break;
		case 2:
			tv_state.setText("订单状态：待发货");
			order_detail_pingjia.setVisibility(View.GONE);
			state_img.setBackgroundResource(R.drawable.img_daifahuo);
			break;
		case 3:
			tv_state.setText("订单状态：待收货");
			order_detail_pingjia.setText("确认收货");
			order_detail_delet.setText("查看物流");
			state_img.setBackgroundResource(R.drawable.img_daishouhuo);
			break;
		case 4:
			tv_state.setText("订单状态：待评价");
			order_detail_pingjia.setText("去评价");
			order_detail_delet.setText("删除订单");
			state_img.setBackgroundResource(R.drawable.img_daipingjia);
			break;
		case 5:
			tv_state.setText("订单状态：已完成");
			order_detail_pingjia.setText("申请售后");
			order_detail_delet.setText("删除订单");
			state_img.setBackgroundResource(R.drawable.cg);
			// The "o_getESQ" request is sent only for statuses 5 and 6.
			getKefu();
			break;
		case 6:
			tv_state.setText("订单状态：售后中");
			order_detail_pingjia.setText("取消售后");
			order_detail_delet.setText("删除订单");
			state_img.setBackgroundResource(R.drawable.cg);
			getKefu();
			break;
		default:
			break;
		}
		tv_id.setText("订单号：" + info.getOid());
		tv_shuohuoren.setText("收货人：" + info.getMan());
		tv_phone.setText("电话：" + info.getManphone());
		tv_address.setText("收货地址：" + info.getManaddress());
		// An empty or null time hides the whole row, label included, and does not just blank the
		// value.
		if (TextUtils.isEmpty(info.getPtime()))
			lay_fktime.setVisibility(View.GONE);
		else
			tv_fktime.setText(info.getPtime());
		if (TextUtils.isEmpty(info.getDtime()))
			lay_xdtime.setVisibility(View.GONE);
		else
			tv_xdtime.setText(info.getDtime());
		if (TextUtils.isEmpty(info.getStime()))
			lay_fhtime.setVisibility(View.GONE);
		else
			tv_fhtime.setText(info.getStime());
		if (TextUtils.isEmpty(info.getRtime()))
			lay_shtime.setVisibility(View.GONE);
		else
			tv_shtime.setText(info.getRtime());
		// Payway 0 means online payment; any other value shows cash on delivery. Disway is read
		// the same way two lines below.
		tv_payway.setText(info.getPayway() == 0 ? "在线支付" : "货到付款");
		tv_youhuijuan.setText("已抵用" + info.getCmoney() + "元");
		tv_peisongway.setText(info.getDisway() == 0 ? "物流配送" : "买家自提");
		tv_kuaidimoney.setText(info.getYmoney() + "元");
		tv_allmoney.setText(info.getTmoney() + "元");
		// Replaces the field that the adapter and the buy-again loop both read.
		goodsList = info.getGoodslist();

		// A new adapter is made each time, and it reads goodsList directly.
		ProductAdapter adapter = new ProductAdapter();
		detail_listview.setAdapter(adapter);
	}

	private List<KeFuM.KeFuInfo> list = new ArrayList<KeFuM.KeFuInfo>();

	private KeFuM kefuData;
	private ProgressDialog pd_kefu;
	/**
	 * Success only closes the dialog. A failure reply shows its server text as a toast, and code 1
	 * shows nothing.
	 */
	private Handler handler_kefu = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd_kefu.isShowing()) {
				pd_kefu.dismiss();
			}
			switch (msg.what) {
			case 2:
				PromptManager.showToast(OrderDetailActivity.this,
						(String) msg.obj);
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Same pattern as GetData, but it posts to HttpIp.Ip_Base with only the "o_getESQ" action and
	 * no order id.
	 */
	private void getKefu() {
		if (CommonUtil.isNetworkAvailable(OrderDetailActivity.this) == 0) {
			PromptManager
					.showToast(OrderDetailActivity.this, "当前无网络连接，请检查网络设置");
			return;
		}

		pd_kefu = new ProgressDialog(OrderDetailActivity.this);
		pd_kefu.setMessage("提交数据中...");
		pd_kefu.show();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("action", "o_getESQ");
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base,
							params);
					System.out.println("");
					// Empty replies and exceptions both send code 1, which the handler treats
					// silently.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_kefu.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						kefuData = gson.fromJson(jsonStr, KeFuM.class);
						if (kefuData.getMsgcode().equals("1")) {
							handler_kefu.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = kefuData.getMsg();
							handler_kefu.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_kefu.sendEmptyMessage(1);
				}

			};
		}.start();
	}

	private TextView order_detail_delet;

	private TextView order_detail_goumai;

	private TextView order_detail_pingjia;

	/**
	 * Returning true consumes every event, so the view gets no click. Actions run on ACTION_UP,
	 * even if the finger has slid off the button, and ACTION_CANCEL only restores the alpha.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setAlpha(100); // 设置半透明
			break;
		case MotionEvent.ACTION_UP:
			v.getBackground().setAlpha(255); // 还原
			switch (v.getId()) {
			case R.id.order_detail_delet:
				// At status 3 this button means "view logistics". At every other status it asks
				// before cancelling the order.
				if (state != 3) {
					View view = View.inflate(OrderDetailActivity.this,
							R.layout.setting_custom_dialog, null);
					final Dialog dialog = new AlertDialog.Builder(
							OrderDetailActivity.this).create();
					dialog.show();
					dialog.getWindow().setContentView(view);
					TextView tishi = (TextView) view
							.findViewById(R.id.text_dialog);
					tishi.setText("确定取消订单？");
					TextView btn_Cancel = (TextView) view
							.findViewById(R.id.cancle);
					btn_Cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView btn_OK = (TextView) view.findViewById(R.id.sure);
					btn_OK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Type 1 maps to the "c_cancleorder" action in sureShouhuo, and
							// success closes this screen.
							sureShouhuo(1, oid);// 1取消 2收货 4取消售后
						}
					});
				} else {
					Intent intent = new Intent(OrderDetailActivity.this,
							LookLogisticsActivity.class);
					intent.putExtra("oid", info.getOid());
					startActivity(intent);
				}
				break;
			case R.id.order_detail_goumai:

				StringBuffer buffer = new StringBuffer();
				// The counters are reset before the loop so handler_addcar counts only this round.
				// Each line gets its own request with its index, and index 0 opens the shared
				// dialog. With an empty list no request or dialog is made.
				addcar_done = addcar_failed = 0;
				for (int i = 0; i < goodsList.size(); i++) {
					getAddCarData(goodsList.get(i), i);
				}

				break;
			case R.id.order_detail_pingjia:
				// Same status codes that set this button's label in ShowDetail.
				switch (state) {
				case 1: // 去付款
					Intent fk_intent = new Intent(OrderDetailActivity.this,
							com.selnolin.yiteli.activity.ZhiFuActivity.class);
					fk_intent.putExtra("oid", info.getOid());
					// The payment screen gets the order total, the same tmoney value shown at the
					// bottom.
					fk_intent.putExtra("price", info.getTmoney());
					startActivity(fk_intent);
					break;
				case 3: // 确认收货
					View view = View.inflate(OrderDetailActivity.this,
							R.layout.setting_custom_dialog, null);
					final Dialog dialog = new AlertDialog.Builder(
							OrderDetailActivity.this).create();
					dialog.show();
					dialog.getWindow().setContentView(view);
					TextView tishi = (TextView) view
							.findViewById(R.id.text_dialog);
					tishi.setText("确定收货？");
					TextView btn_Cancel = (TextView) view
							.findViewById(R.id.cancle);
					btn_Cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView btn_OK = (TextView) view.findViewById(R.id.sure);
					btn_OK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							sureShouhuo(2, oid);// 1取消 2收货 4取消售后
						}
					});

					break;
				case 4: // 评价
					// Each order line is copied field by field into an OrderGoods for the rating
					// screen.
					List<OrderDetailM.OrderDetailGood> goodlist = info
							.getGoodslist();
					List<OrderGoods> goodslist = new ArrayList<OrderGoods>();
					for (int i = 0; i < goodlist.size(); i++) {
						OrderDetailM.OrderDetailGood detailgood = goodlist
								.get(i);
						OrderGoods good = new OrderGoods();
						good.setDmoney(detailgood.getDmoney());
						good.setGid(detailgood.getGid());
						good.setGsid(detailgood.getGsid());
						good.setGlogo(detailgood.getGlogo());
						good.setGname(detailgood.getGname());
						good.setGsname(detailgood.getGsname());
						good.setIscomm(detailgood.isIscomm());
						good.setNum(detailgood.getNum());
						good.setType(detailgood.getType());
						goodslist.add(good);
					}
					Intent pj_intent = new Intent(OrderDetailActivity.this,
							DingDanPingJiaListActivity.class);
					// The order id and goods are handed over through static Params fields, not
					// intent extras. They must be set before startActivity.
					Params.Temp_PingJiaOid = info.getOid();
					Params.Temp_PingJiaGoodsList = goodslist;
					startActivity(pj_intent);
					break;
				case 5: // 申请售后
					// A completed order asks for after-sales (o_modorderas), as the list does.
					sureShouhuo(3, oid);
					break;
				case 6: // 售后
					// Type 4 maps to "o_qxshorder", which cancels the after-sales request.
					sureShouhuo(4, oid);

					break;
				default:
					break;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			v.getBackground().setAlpha(255);
			break;
		default:
			break;
		}
		return true;
	}

	private CommontM nomalCodeData;
	private ProgressDialog pd_upload;
	/**
	 * Success shows a toast and finishes this screen, for every action type. A failure reply shows
	 * the server text, and code 1 only closes the dialog.
	 */
	private Handler handler_save = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (pd_upload.isShowing()) {
				pd_upload.dismiss();
			}
			switch (msg.what) {
			case 0:
				// 提交成功

				PromptManager.showToast(OrderDetailActivity.this, "提交成功");
				finish();
				break;
			case 2:
				PromptManager.showToast(OrderDetailActivity.this,
						(String) msg.obj);
				break;

			}
		}

	};
	/**
	 * Set on the main thread before the worker starts, then read inside the worker thread.
	 */
	String action = "";

	/**
	 * The order id is a parameter, but every caller here passes the oid field.
	 */
	private void sureShouhuo(final int type, final String oid) {
		if (CommonUtil.isNetworkAvailable(OrderDetailActivity.this) == 0) {
			PromptManager
					.showToast(OrderDetailActivity.this, "当前无网络连接，请检查网络设置");
			return;
		} else {
			pd_upload = new ProgressDialog(this);
			pd_upload.show();
		}
		// Type codes: 1 cancel order, 2 confirm receipt, 3 ask for after-sales, 4 cancel
		// after-sales. Any other type leaves the previous action in place.
		if (type == 1) {
			action = "c_cancleorder";
		} else if (type == 2) {
			action = "c_confirmorder";
		} else if (type == 3) {
			action = "o_modorderas";
		} else if (type == 4) {
			action = "o_qxshorder";
		}
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("oid", oid);
					// Reads the shared action field set just above.
					params.put("action", action);
					String jsonStr = NetUtils.sendByClientPost(
							HttpIp.Ip_Base2, params);
					System.out.println("");
					if (TextUtils.isEmpty(jsonStr)) {
						handler_save.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						nomalCodeData = gson.fromJson(jsonStr, CommontM.class);
						if (nomalCodeData.getMsgcode().equals("1")) {
							handler_save.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = nomalCodeData.getMsg();
							handler_save.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_save.sendEmptyMessage(1);
				}

			};
		}.start();
	}

	List<OrderDetailM.OrderDetailGood> goodsList = new ArrayList<OrderDetailM.OrderDetailGood>();

	/**
	 * Binds each order line to a row; the count and items come straight from the outer goodsList.
	 */
	public class ProductAdapter extends BaseAdapter {

		public class ViewHolder {
			private ImageView img;
			private LinearLayout linear;
			private TextView tv_guige;
			private TextView tv_name;
			private TextView tv_num;
			private TextView tv_yunfei;
			private TextView tv_price;
		}

		@Override
		public int getCount() {
			return OrderDetailActivity.this.goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return OrderDetailActivity.this.goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates its views once and keeps them in a ViewHolder tag. A reused row
			// skips the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.item_detail_list, null);
				ViewHolder holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.oDetail_item_img);
				holder.tv_guige = (TextView) convertView
						.findViewById(R.id.oDetail_prodect_guige);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.oDetail_product_name);
				holder.tv_num = (TextView) convertView
						.findViewById(R.id.oDetail_product_num);
				holder.tv_yunfei = (TextView) convertView
						.findViewById(R.id.oDetail_product_yunfei);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.oDetail_product_price);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// This local info is the order line and hides the activity's info field.
			final OrderDetailM.OrderDetailGood info = goodsList.get(position);

			holder.tv_guige.setText(info.getGsname());
			holder.tv_name.setText(info.getGname());
			holder.tv_price.setText("合计：￥" + info.getDtmoney());
			holder.tv_yunfei.setText("运费：￥" + info.getDtship());
			holder.tv_num.setText("X" + info.getNum());
			final ImageView img = holder.img;
			// The image URL is HttpIp.Ip followed by the line's glogo path.
			ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getGlogo(),
					img, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// On failure the launcher icon is set as the background, and the image
							// itself is left as it was.
							img.setBackgroundResource(R.drawable.ic_launcher);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Loaded images are shown with rounded corners of radius 20.
							img.setImageBitmap(CommonUtil
									.getRoundedCornerBitmap(loadedImage, 20));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

			return convertView;

		}
	}

	/**
	 * Success replies are built with new Message(), so what defaults to 0 and arg1 carries the
	 * item index. Every line answers once; only when all have answered is the one dialog closed,
	 * and the jump to the cart (tab index 4) happens only if none of them failed.
	 */
	private Handler handler_addcar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than 0 (1 for an empty reply, 2 for a refusal or exception) counts as
			// a failed line.
			if (msg.what != 0) {
				addcar_failed++;
			}
			// For example, with three lines the first two replies return here, and the third
			// closes the dialog and decides the result.
			if (++addcar_done < goodsList.size()) {
				return;
			}
			if (pd_addcar.isShowing()) {
				pd_addcar.dismiss();
			}
			if (addcar_failed > 0) {
				PromptManager.showToast(OrderDetailActivity.this, "加入购物车失败");
			}
			// The cart jump needs the last reply to be a success and no failures. If the last
			// reply failed, the failure toast above is all the user sees.
			switch (msg.what) {
			case 0:
				// 全部商品加入成功后跳转到购物车
				if (addcar_failed == 0) {
					PromptManager.showToast(OrderDetailActivity.this, "加入购物车成功");
					Intent intent = new Intent(OrderDetailActivity.this,MainActivity.class);
					// IndexTag is set before MainActivity starts so it opens on tab 4.
					Params.IndexTag = 4;
					startActivity(intent);
				}
				break;
			}
		}

	};

	private CommontM resultData;
	private ProgressDialog pd_addcar;
	/**
	 * addcar_done counts replies and addcar_failed counts failed ones. Both are changed only on
	 * the main thread in handler_addcar.
	 */
	private int addcar_done, addcar_failed;
	private LinearLayout lay_fktime;
	private LinearLayout lay_xdtime;
	private LinearLayout lay_fhtime;
	private LinearLayout lay_shtime;
	private TextView tv_kuaidimoney;

	/**
	 * Adds one order line to the cart. The caller loops over every line, and the index decides who
	 * opens the dialog.
	 */
	private void getAddCarData(final OrderDetailM.OrderDetailGood good,
			final int index) {
		// With no network every call returns here, so the user gets one toast per line and no
		// dialog or counting.
		if (CommonUtil.isNetworkAvailable(OrderDetailActivity.this) == 0) {
			PromptManager
					.showToast(OrderDetailActivity.this, "当前无网络连接，请检查网络设置");
			return;
		} else if (index == 0) {
			// One dialog for the whole buy-again, closed when the last line has answered.
			pd_addcar = new ProgressDialog(this);
			pd_addcar.setMessage("获取数据中...");
			pd_addcar.show();
		}

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("action", "o_addscar");
					// Type, spec id and quantity come from the order line, so the cart gets the
					// same spec and count that was bought.
					params.put("type", good.getType());
					params.put("gsid", good.getGsid());
					params.put("num", good.getNum());
					// The user id is read from preferences inside the worker thread at send time.
					params.put("uid", PreferencesUtils.getString(
							OrderDetailActivity.this, "uid"));
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base,
							params);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_addcar.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						resultData = gson.fromJson(jsonStr, CommontM.class);
						if (resultData.getMsgcode().equals("1")) {
							Message msg = new Message();
							msg.arg1 = index;
							msg.arg2 = 0;
							handler_addcar.sendMessage(msg);
						} else {
							handler_addcar.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					// An exception reports code 2, the same as a refused reply.
					handler_addcar.sendEmptyMessage(2);
				}

			};
		}.start();
	}

}
