/*
 * Holds msgcode, msg and one PingJiaResultInfo whose only field is jfvalue, a String read through
 * getJfvalue.
 */
package com.selnolin.yiteli.domin;

public class PingJiaResultM {
    private String msgcode;
    private String msg;
    private PingJiaResultInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public PingJiaResultInfo getData() { return data; }

    public static class PingJiaResultInfo {
        private String jfvalue;

        public String getJfvalue() { return jfvalue; }
    }
}
