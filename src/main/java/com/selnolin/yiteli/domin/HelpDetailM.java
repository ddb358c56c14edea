/*
 * Holds msgcode, msg and one HelpDetailInfo with a single content string. Neither class has
 * setters.
 */
package com.selnolin.yiteli.domin;

public class HelpDetailM {
    private String msgcode;
    private String msg;
    private HelpDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public HelpDetailInfo getData() { return data; }

    public static class HelpDetailInfo {
        private String content;

        public String getContent() { return content; }
    }
}
