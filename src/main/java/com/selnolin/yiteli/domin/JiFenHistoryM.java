/*
 * Holds a list of JiFenHistoryInfo entries, without msgcode or msg.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class JiFenHistoryM {
    private List<JiFenHistoryInfo> data;

    public List<JiFenHistoryInfo> getData() { return data; }

    public static class JiFenHistoryInfo {
        private String name;
        /**
         * type is an int, so it reads as 0 when nothing set it, while the String fields read as
         * null.
         */
        private int type;
        private String inte;

        public String getName() { return name; }
        public int getType() { return type; }
        public String getInte() { return inte; }
    }
}
