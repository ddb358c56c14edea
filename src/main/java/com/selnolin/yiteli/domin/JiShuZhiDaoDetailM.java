/*
 * Holds msgcode, msg and one JiShuZhiDaiDetailInfo with title, author, time, keywords and content
 * strings.
 */
package com.selnolin.yiteli.domin;

public class JiShuZhiDaoDetailM {
    private String msgcode;
    private String msg;
    private JiShuZhiDaiDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public JiShuZhiDaiDetailInfo getData() { return data; }

    public static class JiShuZhiDaiDetailInfo {
        /**
         * It repeats title, author, time and keywords from JiShuZhiDaiInfo and adds content, which
         * that type lacks. It has no id field.
         */
        private String title;
        private String author;
        private String time;
        private String keywords;
        private String content;

        public String getTitle() { return title; }
        public String getAuthor() { return author; }
        public String getTime() { return time; }
        public String getKeywords() { return keywords; }
        public String getContent() { return content; }
    }
}
