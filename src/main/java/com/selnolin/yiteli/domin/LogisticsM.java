/*
 * Holds msgcode, msg and one LogisticsInfo with name and order strings.
 */
package com.selnolin.yiteli.domin;

public class LogisticsM {
    private String msgcode;
    private String msg;
    private LogisticsInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public LogisticsInfo getData() { return data; }

    public static class LogisticsInfo {
        private String name;
        /**
         * order is a String field, so getOrder returns text as stored, not a parsed number.
         */
        private String order;

        public String getName() { return name; }
        public String getOrder() { return order; }
    }
}
