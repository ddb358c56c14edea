/*
 * Holds a list of EveryDayGoodInfo goods, with no msgcode or msg alongside it. Every field is read
 * through a getter.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class EveryDayGoodM {
    private List<EveryDayGoodInfo> data;

    public List<EveryDayGoodInfo> getData() { return data; }

    public static class EveryDayGoodInfo {
        private String gid;
        private String bname;
        private String name;
        /**
         * price is a String, like the price in CGoodInfo, so any numeric use needs parsing first.
         */
        private String price;
        private String image;

        public String getGid() { return gid; }
        public String getBname() { return bname; }
        public String getName() { return name; }
        public String getPrice() { return price; }
        public String getImage() { return image; }
    }
}
