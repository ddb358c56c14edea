/*
 * Holds a server reply with a status code, a message and a list of WortSortInfo entries.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class WortSortM {
    private String msgcode;
    private String msg;
    private List<WortSortInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<WortSortInfo> getData() { return data; }
}
