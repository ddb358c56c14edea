/*
 * Holds a server reply that carries only a status code and a message.
 */
package com.selnolin.yiteli.domin;

public class RegM {
    private String msgcode;
    private String msg;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
}
