/*
 * Holds msgcode, msg and a list of MessageInfo entries with id, title, time, subcon and isread
 * strings.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class MessageM {
    private String msgcode;
    private String msg;
    private List<MessageInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<MessageInfo> getData() { return data; }

    public static class MessageInfo {
        private String id;
        private String title;
        private String time;
        private String subcon;
        /**
         * isread is a String, not a boolean, so testing it means comparing text. It is null when
         * nothing set it.
         */
        private String isread;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getTime() { return time; }
        public String getSubcon() { return subcon; }
        public String getIsread() { return isread; }
    }
}
