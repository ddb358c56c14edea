/*
 * Holds a server reply with a status code, a message and a list of entries, each with gid, name,
 * price, smoney and image kept as strings, so numeric use needs the caller to parse them.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class TaoZhuangM {
    private String msgcode;
    private String msg;
    private List<TaoZhuangInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<TaoZhuangInfo> getData() { return data; }

    public static class TaoZhuangInfo {
        private String gid;
        private String name;
        private String price;
        private String smoney;
        private String image;

        public String getGid() { return gid; }
        public String getName() { return name; }
        public String getPrice() { return price; }
        public String getSmoney() { return smoney; }
        public String getImage() { return image; }
    }
}
