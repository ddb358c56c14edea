/*
 * Holds msgcode, msg and a list of CarInfo entries in data. Those entries are settable and
 * serializable.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class CarM {
    private String msgcode;
    private String msg;
    private List<CarInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<CarInfo> getData() { return data; }
}
