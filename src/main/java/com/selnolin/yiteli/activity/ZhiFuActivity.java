package com.selnolin.yiteli.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pays an order ("oid", "price"): shows its number and sum and sends a WeChat pay request;
 * WXPayEntryActivity shows WeChat's answer, with the sum kept in Params.zhifu_price.
 */
public class ZhiFuActivity extends BaseActivity {
	/** The same app id as WXPayEntryActivity's. */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifu);
		changTitle("订单支付");
		String price = getIntent().getStringExtra("price");
		((TextView) findViewById(R.id.zhifu_oid)).setText("订单号：" + getIntent().getStringExtra("oid"));
		((TextView) findViewById(R.id.zhifu_price)).setText("应付金额：￥" + price);
		// Set before paying, so WXPayEntryActivity can show the sum.
		Params.zhifu_price = price;
		findViewById(R.id.zhifu_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app id is registered again on each tap before the request goes out.
				IWXAPI api = WXAPIFactory.createWXAPI(ZhiFuActivity.this, APP_ID);
				api.registerApp(APP_ID);
				PayReq req = new PayReq();
				req.appId = APP_ID;
				// Hands over to WeChat; its answer arrives in WXPayEntryActivity, not here.
				api.sendReq(req);
			}
		});
	}
}
