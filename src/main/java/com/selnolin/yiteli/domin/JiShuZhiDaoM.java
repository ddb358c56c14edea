/*
 * Holds msgcode, msg and a list of JiShuZhiDaiInfo entries in data.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class JiShuZhiDaoM {
    private String msgcode;
    private String msg;
    private List<JiShuZhiDaiInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<JiShuZhiDaiInfo> getData() { return data; }

    /**
     * JiShuDbHelper stores this type in its jishu table. It writes seven of these eight fields and
     * leaves out scid, so beans read back from there have scid null. The type has no setters, so
     * the helper relies on Gson filling the private fields.
     */
    public static class JiShuZhiDaiInfo {
        private String id;
        private String type;
        private String title;
        private String author;
        private String time;
        private String keywords;
        private String logo;
        private String scid;

        public String getId() { return id; }
        public String getType() { return type; }
        public String getTitle() { return title; }
        public String getAuthor() { return author; }
        public String getTime() { return time; }
        public String getKeywords() { return keywords; }
        public String getLogo() { return logo; }
        public String getScid() { return scid; }
    }
}
