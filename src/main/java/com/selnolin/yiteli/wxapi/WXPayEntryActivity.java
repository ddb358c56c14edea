/*
 * Shows the outcome of a WeChat payment and lets the user navigate onward from it. onCreate binds
 * the views, creates the IWXAPI and passes the launching intent to it. onNewIntent does the same
 * for a reused instance. The API reports back through onResp, which fills the views and sets
 * isSuccess. onTouch later reads isSuccess to pick a Params.IndexTag value before starting
 * MainActivity.
 */
package com.selnolin.yiteli.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

// 微信支付回调接口
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnTouchListener {
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private Button btn_01,btn_02;
    private TextView tv_money,pay_state,tv_zhifu,tv_tishi;
    private ImageView zhifu_img;
	private IWXAPI api;
    /**
     * Stays false until onResp sees a pay response with errCode 0, so a touch before any response
     * navigates as if the payment failed.
     */
    private boolean isSuccess = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_success);
        changTitle("支付结果");
		tv_money = (TextView) this.findViewById(R.id.tv_price_duihuan_success);
        zhifu_img = (ImageView) this.findViewById(R.id.zhifu_img);
        pay_state = (TextView) this.findViewById(R.id.duihuan_result_success);
        tv_zhifu = (TextView) this.findViewById(R.id.tv_num_duihuan_success);
        tv_tishi = (TextView) this.findViewById(R.id.tv_success_duihuan_tishi);
        btn_01 = (Button) findViewById(R.id.btn_back_souye_success);
        btn_02 = (Button) findViewById(R.id.btn_back_continue_success);

        // The API object is kept in a field because onNewIntent reuses it for later intents.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The views are looked up above this call, so onResp, which writes to them, finds them
        // bound.
        api.handleIntent(getIntent(), this);

        btn_01.setOnTouchListener(this);
        btn_02.setOnTouchListener(this);
	}

    // 按钮点压状态
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN dims the button background to alpha 100 of 255, and UP or CANCEL restores
        // it; navigation happens only on UP, so a cancelled press does nothing.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.getBackground().setAlpha(100);
                break;
            case MotionEvent.ACTION_UP:
                view.getBackground().setAlpha(255);
                // Home button: IndexTag 1 after success, 4 after failure, then finishes. Continue
                // button: IndexTag 5 and opens MainActivity after success, or just finishes after
                // failure.
                switch (view.getId()) {
                    case R.id.btn_back_souye_success:
                        if (isSuccess) {
                            Params.IndexTag = 1;
                        } else {
                            Params.IndexTag = 4;
                        }
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.btn_back_continue_success:
                        if (isSuccess) {
                            Intent o_intent = new Intent(this, MainActivity.class);
                            Params.IndexTag = 5;
                            // This branch does not call finish, so the result screen stays on the
                            // back stack.
                            startActivity(o_intent);
                        } else {
                            finish();
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                view.getBackground().setAlpha(255);
                break;
        }
        // Returning true consumes every event, so the buttons act only through this handler.
        return true;
    }


    @Override
    public void On_Back(View v) {
        finish();
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so later getIntent calls return the newest payment callback.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type leave the views and isSuccess unchanged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // An errCode of 0 marks success. The paid amount comes from Params.zhifu_price, set
            // elsewhere before payment.
            if(resp.errCode == 0){
                isSuccess = true;
                tv_money.setText(Params.zhifu_price);
                pay_state.setText("恭喜您订单提交成功！");
                tv_zhifu.setText("实付金额：");
                btn_01.setText("返回首页");
                btn_02.setText("继续购买");
                zhifu_img.setBackgroundResource(R.drawable.zhifu_01);
                tv_tishi.setText("我们会尽快处理您的订单！");
            }else{
                isSuccess = false;
                tv_zhifu.setText("失败原因：");
                // For codes other than -1 and -2, tv_money keeps its layout text, so only the
                // label changes.
                switch (resp.errCode){
                    case -1:
                        tv_money.setText("支付错误");
                        break;
                    case -2:
                        tv_money.setText("用户取消");
                        break;
                    default:
                        break;
                }
                btn_01.setText("返回购物车");
                btn_02.setText("返回上一页");
                pay_state.setText("对不起，您的订单提交失败！");
                zhifu_img.setBackgroundResource(R.drawable.zhifu_02);
                tv_tishi.setText("本次下单失败，请重新下单！");
            }
		}
	}
}
