/*
 * Holds one order record: msgcode, msg and an OrderDetailInfo whose goodslist contains
 * OrderDetailGood entries. Both nested types are static and expose getters only, so the whole tree
 * is read-only to outside code. OrderM's entries use OrderGoods, not OrderDetailGood.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class OrderDetailM {
    private String msgcode;
    private String msg;
    private OrderDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public OrderDetailInfo getData() { return data; }

    public static class OrderDetailInfo {
        private String oid;
        /**
         * status, payway and disway are ints, so they read as 0, not null, when nothing set them.
         */
        private int status;
        private String man;
        private String manphone;
        private String manaddress;
        /**
         * ptime, dtime, stime and rtime are kept as Strings. Nothing here parses them or orders
         * them.
         */
        private String ptime;
        private String dtime;
        private String stime;
        private String rtime;
        private int payway;
        /**
         * cmoney, ymoney and tmoney are Strings, so sums or comparisons need parsing first.
         */
        private String cmoney;
        private int disway;
        private String ymoney;
        private String tmoney;
        /**
         * goodslist is null, not empty, until something sets it. getGoodslist returns that list
         * itself.
         */
        private List<OrderDetailGood> goodslist;

        public String getOid() { return oid; }
        public int getStatus() { return status; }
        public String getMan() { return man; }
        public String getManphone() { return manphone; }
        public String getManaddress() { return manaddress; }
        public String getPtime() { return ptime; }
        public String getDtime() { return dtime; }
        public String getStime() { return stime; }
        public String getRtime() { return rtime; }
        public int getPayway() { return payway; }
        public String getCmoney() { return cmoney; }
        public int getDisway() { return disway; }
        public String getYmoney() { return ymoney; }
        public String getTmoney() { return tmoney; }
        public List<OrderDetailGood> getGoodslist() { return goodslist; }
    }

    public static class OrderDetailGood {
        private String gid;
        private String gsid;
        private String gname;
        private String gsname;
        private String glogo;
        private String num;
        /**
         * num, dmoney, dtmoney and dtship are Strings, so any total computed from them needs
         * parsing first.
         */
        private String dmoney;
        private String dtmoney;
        private String dtship;
        private String type;
        /**
         * iscomm is a boolean, so it defaults to false. Its getter isIscomm follows the is-prefix
         * form used for booleans.
         */
        private boolean iscomm;

        public String getGid() { return gid; }
        public String getGsid() { return gsid; }
        public String getGname() { return gname; }
        public String getGsname() { return gsname; }
        public String getGlogo() { return glogo; }
        public String getNum() { return num; }
        public String getDmoney() { return dmoney; }
        public String getDtmoney() { return dtmoney; }
        public String getDtship() { return dtship; }
        public String getType() { return type; }
        public boolean isIscomm() { return iscomm; }
    }
}
