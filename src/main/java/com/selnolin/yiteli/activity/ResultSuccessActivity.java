/*
 * Shows a success screen for a points redemption (type 0), an order payment (type 1) or a placed
 * order (type 2), as chosen by the "type" intent extra, which defaults to 0. It fills the title,
 * result text, amount label and amount from the "price" extra. One touch listener handles both
 * buttons, dimming them while pressed. On release, the first button sets Params.IndexTag to 1,
 * opens MainActivity and closes this screen. The second button closes the screen for redemptions,
 * or opens MainActivity for payments and orders.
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

/**
 * 成功的结果
 */
public class ResultSuccessActivity extends BaseActivity implements
		View.OnTouchListener {
	private TextView tv_jieguo,tv_jifen,tv_jifen2,success_tishi;
	private Button btn_backShouye,btn_Duihuan;
	/**
	 * jifen starts as the string "0", and price starts empty until onCreate overwrites it from the
	 * intent.
	 */
	private String jifen=0+"",price="";
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_success);
		tv_jieguo=(TextView) findViewById(R.id.duihuan_result_success);
		tv_jifen = (TextView) findViewById(R.id.tv_num_duihuan_success);
		tv_jifen2 = (TextView) findViewById(R.id.tv_price_duihuan_success);
		success_tishi = (TextView) findViewById(R.id.tv_success_duihuan_tishi);
		btn_backShouye=(Button) findViewById(R.id.btn_back_souye_success);
		btn_Duihuan=(Button) findViewById(R.id.btn_back_continue_success);
		price = getIntent().getStringExtra("price");//兑换积分或支付金额
		type = getIntent().getIntExtra("type", 0);//0:兑换成功 1：支付成功,2为下单成功
		
		switch(type){
		case 0:
			changTitle("兑换结果");
			tv_jieguo.setText("恭喜您兑换成功！");
			tv_jifen.setText("消耗积分：");
			// For redemptions price holds the points spent, so the suffix is appended: for example
			// "50" is shown as "50积分". For payments the value is shown exactly as sent.
			tv_jifen2.setText(price+"积分");
			success_tishi.setVisibility(View.GONE);
			
			break;
		case 1:
			changTitle("支付结果");
			tv_jieguo.setText("恭喜您订单支付成功！");
			tv_jifen.setText("实付金额：");
			tv_jifen2.setText(price);
			btn_Duihuan.setText("继续购买");
			success_tishi.setVisibility(View.VISIBLE);
			break;

		case 2:
			changTitle("下单结果");
			tv_jieguo.setText("恭喜您订单提交成功！");
			tv_jifen.setText("订单完成后，会赠送积分哦！");
			// An order confirmation has no amount yet, so the value view is hidden and only the
			// label text remains.
			tv_jifen2.setVisibility(View.GONE);
			success_tishi.setVisibility(View.VISIBLE);
			btn_Duihuan.setText("继续购买");
			break;
		}
		
		btn_backShouye.setOnTouchListener(this);
		btn_Duihuan.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Alpha 100 of 255 dims the pressed button, and both ACTION_UP and ACTION_CANCEL
			// restore full opacity.
			v.getBackground().setAlpha(100);
			break;

		case MotionEvent.ACTION_UP:
			v.getBackground().setAlpha(255);
			switch (v.getId()) {
			case R.id.btn_back_souye_success:// 返回首页
				Intent intent = new Intent(this, MainActivity.class);
				// The index is set before startActivity, so the value is in place when
				// MainActivity starts.
				Params.IndexTag = 1;
				startActivity(intent);
				finish();
				break;

			case R.id.btn_back_continue_success:
				switch(type){
				case 0:
					finish();
					break;
				case 1:
				case 2:
					// This branch calls startActivity without finish(), so this screen stays on
					// the back stack beneath MainActivity.
					Intent o_intent = new Intent(this, MainActivity.class);
					startActivity(o_intent);
					break;
				}
				break;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			v.getBackground().setAlpha(255);
			break;
		}
		// Consuming every event, including ACTION_DOWN, is what lets the later ACTION_UP and
		// ACTION_CANCEL of the gesture reach this listener.
		return true;
	}
}
