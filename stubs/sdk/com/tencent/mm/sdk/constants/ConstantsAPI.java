// Stand-in for the WeChat SDK: the command type numbers of requests and responses.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    /** Type of a WeChat pay request and of its response. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
