// Stand-in for the WeChat SDK: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Sends a request to WeChat; its answer comes back later through an intent. */
    boolean sendReq(BaseReq req);

    /**
     * Reads a WeChat answer carried by the intent and passes it to the handler. Returns false,
     * calling nothing, when the intent carries no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
