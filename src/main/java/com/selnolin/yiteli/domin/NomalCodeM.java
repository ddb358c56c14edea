/*
 * Holds msgcode, msg and one NomalCodeInfo with ver, content, url and inte strings.
 */
package com.selnolin.yiteli.domin;

public class NomalCodeM {
    private String msgcode;
    private String msg;
    private NomalCodeInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public NomalCodeInfo getData() { return data; }

    public static class NomalCodeInfo {
        /**
         * ver is a String, so comparing it with another value means comparing text or parsing it
         * first.
         */
        private String ver;
        private String content;
        private String url;
        private String inte;

        public String getVer() { return ver; }
        public String getContent() { return content; }
        public String getUrl() { return url; }
        public String getInte() { return inte; }
    }
}
