/*
 * Holds a list reply: msgcode, msg and a list of CGoodInfo entries in data. All fields are
 * read-only.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class CGoodM {
    private String msgcode;
    private String msg;
    private List<CGoodInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<CGoodInfo> getData() { return data; }

    public static class CGoodInfo {
        private String gid;
        private String name;
        /**
         * price is kept as a String, so any arithmetic needs parsing first, and parsing fails on a
         * null or non-numeric value.
         */
        private String price;
        private String image;
        private String scid;

        public String getGid() { return gid; }
        public String getName() { return name; }
        public String getPrice() { return price; }
        public String getImage() { return image; }
        public String getScid() { return scid; }
    }
}
