/*
 * Holds msgcode, msg and one CarNumInfo whose only field is num, which is kept as a String rather
 * than as a number.
 */
package com.selnolin.yiteli.domin;

public class CarNumM {
    private String msgcode;
    private String msg;
    private CarNumInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public CarNumInfo getData() { return data; }

    public static class CarNumInfo {
        private String num;

        public String getNum() { return num; }
    }
}
