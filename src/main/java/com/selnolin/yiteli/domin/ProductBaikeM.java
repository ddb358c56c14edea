/*
 * Holds a server reply made of a status code, a message and a list of entries, each with an id,
 * title, logo and scid. The private fields have no setters, so only reflection-based parsing can
 * fill them.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class ProductBaikeM {
    private String msgcode;
    private String msg;
    private List<ProductBaikeInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<ProductBaikeInfo> getData() { return data; }

    public static class ProductBaikeInfo {
        private String id;
        private String title;
        private String logo;
        private String scid;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getLogo() { return logo; }
        public String getScid() { return scid; }
    }
}
