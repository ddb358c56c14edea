/*
 * Holds an item of ten String fields, each with a setter, so code can build or edit entries in
 * place rather than only read them.
 */
package com.selnolin.yiteli.domin;

import java.io.Serializable;

/**
 * Serializable needs no extra code here because every field is a String.
 */
public class CarInfo implements Serializable {
    private String id;
    private String name;
    private String price;
    /**
     * num and price are Strings, so counting or summing needs parsing first, and results must be
     * written back as text through the setters.
     */
    private String num;
    private String dAllShip;
    private String dAllPrice;
    private String type;
    private String logo;
    private String gsid;
    private String gsname;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getdAllShip() { return dAllShip; }
    public void setdAllShip(String dAllShip) { this.dAllShip = dAllShip; }
    public void setdAllPrice(String dAllPrice) { this.dAllPrice = dAllPrice; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getGsid() { return gsid; }
    public void setGsid(String gsid) { this.gsid = gsid; }
    public void setGsname(String gsname) { this.gsname = gsname; }
}
