/*
 * Holds a server reply with one entry: an int issign plus the jfvalue and rule strings. Being a
 * primitive, issign reads 0 whenever it is left unset.
 */
package com.selnolin.yiteli.domin;

public class QianDaoM {
    private QianDaoInfo data;

    public QianDaoInfo getData() { return data; }

    public static class QianDaoInfo {
        private int issign;
        private String jfvalue;
        private String rule;

        public int getIssign() { return issign; }
        public String getJfvalue() { return jfvalue; }
        public String getRule() { return rule; }
    }
}
