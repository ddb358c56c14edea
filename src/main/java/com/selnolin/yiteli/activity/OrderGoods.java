/*
 * Plain holder for one ordered good: nine private fields, each with a getter and setter that only
 * store or return the value, with no checks or conversions.
 */
package com.selnolin.yiteli.activity;

public class OrderGoods {
    private String gid;
    private String gsid;
    private String gname;
    private String gsname;
    private String glogo;
    /**
     * num and dmoney are Strings rather than numbers, so a caller must parse them before doing any
     * arithmetic with them.
     */
    private String num;
    private String dmoney;
    private String type;
    /**
     * The only field that is not text; it stays false until setIscomm is called.
     */
    private boolean iscomm;

    public String getGid() { return gid; }
    public void setGid(String gid) { this.gid = gid; }
    public String getGsid() { return gsid; }
    public void setGsid(String gsid) { this.gsid = gsid; }
    public String getGname() { return gname; }
    public void setGname(String gname) { this.gname = gname; }
    public String getGsname() { return gsname; }
    public void setGsname(String gsname) { this.gsname = gsname; }
    public String getGlogo() { return glogo; }
    public void setGlogo(String glogo) { this.glogo = glogo; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getDmoney() { return dmoney; }
    public void setDmoney(String dmoney) { this.dmoney = dmoney; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isIscomm() { return iscomm; }
    public void setIscomm(boolean iscomm) { this.iscomm = iscomm; }
}
