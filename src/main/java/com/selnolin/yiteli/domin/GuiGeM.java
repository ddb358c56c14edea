/*
 * Holds a list of GuiGeInfo entries, each a gsid, a name and a price stored as a String. There is
 * no msgcode or msg.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class GuiGeM {
    private List<GuiGeInfo> data;

    public List<GuiGeInfo> getData() { return data; }

    public static class GuiGeInfo {
        private String gsid;
        private String name;
        private String price;

        public String getGsid() { return gsid; }
        public String getName() { return name; }
        public String getPrice() { return price; }
    }
}
