/*
 * Holds a list of EveryDayFangAnInfo entries, each an id and a title string. No msgcode or msg is
 * kept.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class EveryDayFangAnM {
    private List<EveryDayFangAnInfo> data;

    public List<EveryDayFangAnInfo> getData() { return data; }

    public static class EveryDayFangAnInfo {
        private String id;
        private String title;

        public String getId() { return id; }
        public String getTitle() { return title; }
    }
}
