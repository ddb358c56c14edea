/*
 * Holds msgcode, msg and a list of HelpInfo entries, each an id and a title string. All fields are
 * read-only.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class HelpM {
    private String msgcode;
    private String msg;
    private List<HelpInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<HelpInfo> getData() { return data; }

    public static class HelpInfo {
        private String id;
        private String title;

        public String getId() { return id; }
        public String getTitle() { return title; }
    }
}
