package com.selnolin.yiteli.domin;

import java.util.List;

/** One set of TaoZhuangM: its price and its goods (id = the good's gid). */
public class TaoZhuangDetailM {
    private String msgcode;
    private String msg;
    private TaoZhuangDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public TaoZhuangDetailInfo getData() { return data; }

    /**
     * goods reuses CarInfo, so a set's goods share that type's fields.
     */
    public static class TaoZhuangDetailInfo {
        /**
         * This is the whole set's price, kept as a string.
         */
        private String price;
        private List<CarInfo> goods;

        public String getPrice() { return price; }
        public List<CarInfo> getGoods() { return goods; }
    }
}
