/*
 * Holds a server reply with a status code, a message and one entry of three strings, num1, num2
 * and num3. Any of these that is left unset reads as null.
 */
package com.selnolin.yiteli.domin;

public class YouHuiJuanNumM {
    private String msgcode;
    private String msg;
    private YouHuiJuanNumInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public YouHuiJuanNumInfo getData() { return data; }

    public static class YouHuiJuanNumInfo {
        private String num1;
        private String num2;
        private String num3;

        public String getNum1() { return num1; }
        public String getNum2() { return num2; }
        public String getNum3() { return num3; }
    }
}
