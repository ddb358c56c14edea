/*
 * Holds a server reply whose data is a list of entries, each carrying only a date string.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class QianDaoJiLuM {
    private List<QianDaoJiLuInfo> data;

    public List<QianDaoJiLuInfo> getData() { return data; }

    public static class QianDaoJiLuInfo {
        private String date;

        public String getDate() { return date; }
    }
}
