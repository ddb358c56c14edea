// Stand-in for the Tencent XG push SDK: registration and tags, with no push server behind them.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private XGPushManager() {
    }

    /** Reports success at once, on the calling thread, with the token as data and flag 0. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    /** Accepted and dropped: there is no push server to tag the device on. */
    public static void setTag(Context context, String tagName) {
    }

    /** Accepted and dropped. */
    public static void unregisterPush(Context context) {
    }
}
