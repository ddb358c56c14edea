/*
 * Holds msgcode and a list of PingJiaInfo entries with name, logo, levle, content and time. There
 * is no msg.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class PingJiaM {
    private String msgcode;
    private List<PingJiaInfo> data;

    public String getMsgcode() { return msgcode; }
    public List<PingJiaInfo> getData() { return data; }

    public static class PingJiaInfo {
        private String name;
        private String logo;
        /**
         * levle is a String, so any numeric use needs parsing first.
         */
        private String levle;
        private String content;
        private String time;

        public String getName() { return name; }
        public String getLogo() { return logo; }
        public String getLevle() { return levle; }
        public String getContent() { return content; }
        public String getTime() { return time; }
    }
}
