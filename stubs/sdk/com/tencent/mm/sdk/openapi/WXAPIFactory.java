// Stand-in for the WeChat SDK: makes the IWXAPI handle. The WeChat app is played by the handle
// itself: it answers a pay request by starting <package>.wxapi.WXPayEntryActivity with the
// answer in the intent's extras, and that answer is "not paid" unless a test asks otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static volatile boolean answerPaid = false;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    /**
     * Test hook, for tests only: when true, pay requests are answered as paid (errCode 0);
     * when false, the default, they are answered unpaid (errCode -1).
     */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    private static class StandInWXAPI implements IWXAPI {

        private static final String EXTRA_TYPE = "standin_wx_resp_type";
        private static final String EXTRA_ERR_CODE = "standin_wx_resp_errcode";
        private static final String EXTRA_ERR_STR = "standin_wx_resp_errstr";

        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // This stub returns false for any request other than a pay request, while the WeChat
            // SDK passes other request types on to WeChat as well.
            if (!(req instanceof PayReq)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
            if (answerPaid) {
                answer.putExtra(EXTRA_ERR_CODE, 0);
            } else {
                answer.putExtra(EXTRA_ERR_CODE, -1);
                answer.putExtra(EXTRA_ERR_STR, "stand-in: not paid");
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            if (intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            BaseResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
