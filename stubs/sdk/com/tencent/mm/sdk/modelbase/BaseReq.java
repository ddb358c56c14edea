// Stand-in for the WeChat SDK: the base of every request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
