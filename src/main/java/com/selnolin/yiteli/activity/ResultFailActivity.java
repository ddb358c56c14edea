/*
 * Shows a failure screen after a points redemption or an order payment fails. The "type" intent
 * extra chooses the heading, the button label and whether the hint is shown, and the "reason"
 * extra fills the reason text. Both buttons share one touch listener that dims them while pressed.
 * On release, the screen closes, or for a payment failure it first sets Params.IndexTag to 4 and
 * opens MainActivity.
 */
package com.selnolin.yiteli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;

public class ResultFailActivity extends BaseActivity implements View.OnTouchListener{
	private TextView tv_fail, tv_reason,fail_tishi;
	private Button btn_back_souye, btn_back_continue;
	private int type=0;//type:0为兑换失败，1为支付失败
	private String reason = "";//失败原因
	private String price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_fail);
		changTitle("支付结果");
		tv_fail = (TextView) findViewById(R.id.duihuan_result_fail);
		tv_reason = (TextView) findViewById(R.id.tv_price_duihuan_fail);
		fail_tishi = (TextView) findViewById(R.id.tv_fail_duihuan_tishi);
		btn_back_souye = (Button) findViewById(R.id.btn_back_souye_fail);
		btn_back_continue = (Button) findViewById(R.id.btn_back_continue_fail);
		// A missing extra defaults to 0, so the screen falls back to the redemption wording.
		type = getIntent().getIntExtra("type", 0);
		reason = getIntent().getStringExtra("reason");

		btn_back_souye.setOnTouchListener(this);
		btn_back_continue.setOnTouchListener(this);
		// Any type other than 0 or 1 leaves the texts and hint visibility from the layout
		// unchanged.
		switch(type){
		case 0:
			tv_fail.setText("对不起，您的积分兑换失败");
			tv_reason.setText(reason);
			btn_back_souye.setText("返回商场");
			fail_tishi.setVisibility(View.GONE);
			break;
		case 1:
			tv_fail.setText("对不起，您的订单支付失败");
			tv_reason.setText(reason);
			btn_back_souye.setText("返回购物车");
			fail_tishi.setVisibility(View.VISIBLE);
			break;
		}
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Alpha 100 of 255 dims the pressed button, and both ACTION_UP and ACTION_CANCEL
			// restore 255, so dragging off the button does not leave it dimmed.
			v.getBackground().setAlpha(100);
			break;
		case MotionEvent.ACTION_UP:
			v.getBackground().setAlpha(255);
			switch (v.getId()) {
			case R.id.btn_back_souye_fail:
				switch(type){
				case 0:
					finish();
					break;
				case 1:
					Intent intent = new Intent(this, MainActivity.class);
					// The index is set before startActivity, so it is already in place when
					// MainActivity starts.
					Params.IndexTag = 4;
					startActivity(intent);
					finish();
					break;
				}
				
				break;
			case R.id.btn_back_continue_fail:
				finish();
				break;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			v.getBackground().setAlpha(255);
			break;
		}
		// Every event is consumed, including ACTION_DOWN, so the later ACTION_UP of the same
		// gesture is delivered here.
		return true;
	}

}
