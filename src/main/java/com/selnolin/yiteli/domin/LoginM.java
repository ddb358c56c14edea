/*
 * Holds msgcode, msg and one LoginInfo with uid and token strings. Both are read-only through
 * getters.
 */
package com.selnolin.yiteli.domin;

public class LoginM {
    private String msgcode;
    private String msg;
    private LoginInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public LoginInfo getData() { return data; }

    public static class LoginInfo {
        private String uid;
        private String token;

        public String getUid() { return uid; }
        public String getToken() { return token; }
    }
}
