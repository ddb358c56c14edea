/*
 * Holds msgcode, msg and one MessageDetailInfo whose only field is mess, a String.
 */
package com.selnolin.yiteli.domin;

public class MessageDetailM {
    private String msgcode;
    private String msg;
    private MessageDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public MessageDetailInfo getData() { return data; }

    public static class MessageDetailInfo {
        private String mess;

        public String getMess() { return mess; }
    }
}
