/*
 * Holds msgcode and a list of CanShuInfo keyword and valueword string pairs. There is no msg
 * field.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class CanShuM {
    private String msgcode;
    private List<CanShuInfo> data;

    public String getMsgcode() { return msgcode; }
    public List<CanShuInfo> getData() { return data; }

    public static class CanShuInfo {
        private String keyword;
        private String valueword;

        public String getKeyword() { return keyword; }
        public String getValueword() { return valueword; }
    }
}
