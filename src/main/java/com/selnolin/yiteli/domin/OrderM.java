/*
 * Holds msgcode, msg and a list of OrderInfo entries, each with an oid, an int status, the ymoney
 * and tmoney strings, and a goods list.
 */
package com.selnolin.yiteli.domin;

import com.selnolin.yiteli.activity.OrderGoods;
import java.util.List;

public class OrderM {
    private String msgcode;
    private String msg;
    private List<OrderInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<OrderInfo> getData() { return data; }

    public static class OrderInfo {
        private String oid;
        private int status;
        private String ymoney;
        private String tmoney;
        /**
         * goodslist holds OrderGoods from the activity package, not OrderDetailM.OrderDetailGood,
         * so the two order types don't share a goods class.
         */
        private List<OrderGoods> goodslist;

        public String getOid() { return oid; }
        public int getStatus() { return status; }
        public String getYmoney() { return ymoney; }
        public String getTmoney() { return tmoney; }
        public List<OrderGoods> getGoodslist() { return goodslist; }
    }
}
