/*
 * Holds a server reply with a status code, a message and one entry that carries only an oid
 * string.
 */
package com.selnolin.yiteli.domin;

public class XiaDanM {
    private String msgcode;
    private String msg;
    private XiaDanInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public XiaDanInfo getData() { return data; }

    public static class XiaDanInfo {
        private String oid;

        public String getOid() { return oid; }
    }
}
