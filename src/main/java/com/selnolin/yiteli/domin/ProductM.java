/*
 * Holds a server reply with a status code, a message and a list of product entries. Each entry
 * keeps its gid, bname, name, price, oldprice and image as strings, so any arithmetic on the
 * prices needs the caller to parse them first.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class ProductM {
    private String msgcode;
    private String msg;
    private List<ProductInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<ProductInfo> getData() { return data; }

    public static class ProductInfo {
        private String gid;
        private String bname;
        private String name;
        private String price;
        private String image;
        private String oldprice;

        public String getGid() { return gid; }
        public String getBname() { return bname; }
        public String getName() { return name; }
        public String getPrice() { return price; }
        public String getImage() { return image; }
        public String getOldprice() { return oldprice; }
    }
}
