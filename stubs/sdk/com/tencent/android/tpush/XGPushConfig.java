// Stand-in for the Tencent XG push SDK: hands out this device's push token.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    private XGPushConfig() {
    }

    /** A token-like string, the same for every call in one app. */
    public static String getToken(Context context) {
        return "xg-standin-token-" + context.getPackageName();
    }
}
