// Stand-in for the WeChat SDK: the base of every response the WeChat app sends back.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 when the request succeeded; -1 for an error, -2 when the user cancelled. */
    public int errCode;

    public String errStr;

    /** The command type this response answers, one of the ConstantsAPI numbers. */
    public abstract int getType();
}
