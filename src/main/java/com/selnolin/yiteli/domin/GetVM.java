/*
 * Holds msgcode, msg and one GetVInfo whose only field is code, a String read through getCode.
 */
package com.selnolin.yiteli.domin;

public class GetVM {
    private String msgcode;
    private String msg;
    private GetVInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public GetVInfo getData() { return data; }

    public static class GetVInfo {
        private String code;

        public String getCode() { return code; }
    }
}
