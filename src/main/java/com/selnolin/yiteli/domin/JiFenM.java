/*
 * Holds msgcode, msg and one JiFenInfo whose only field, inte, is a String.
 */
package com.selnolin.yiteli.domin;

public class JiFenM {
    private String msgcode;
    private String msg;
    private JiFenInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public JiFenInfo getData() { return data; }

    public static class JiFenInfo {
        private String inte;

        public String getInte() { return inte; }
    }
}
