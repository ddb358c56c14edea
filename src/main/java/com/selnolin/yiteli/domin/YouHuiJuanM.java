/*
 * Holds a server reply whose data is an ArrayList of entries with yid, limit, lmoney, stime and
 * etime strings.
 */
package com.selnolin.yiteli.domin;

import java.io.Serializable;
import java.util.ArrayList;

public class YouHuiJuanM implements Serializable {
    private String msgcode;
    private String msg;
    private ArrayList<YouHuiJuanInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public ArrayList<YouHuiJuanInfo> getData() { return data; }

    /**
     * This inner class is not static, so each entry holds a hidden reference to its outer
     * YouHuiJuanM. Serializing an entry therefore also serializes that outer object, which is why
     * the outer class implements Serializable too.
     */
    public class YouHuiJuanInfo implements Serializable {
        private String yid;
        private String limit;
        private String lmoney;
        private String stime;
        private String etime;

        public String getYid() { return yid; }
        public String getLimit() { return limit; }
        public String getLmoney() { return lmoney; }
        public String getStime() { return stime; }
        public String getEtime() { return etime; }
    }
}
