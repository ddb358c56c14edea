/*
 * Holds a list of BannerInfo entries, each an id and an image string. It has no msgcode or msg
 * fields.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class BannerM {
    private List<BannerInfo> data;

    public List<BannerInfo> getData() { return data; }

    public static class BannerInfo {
        private String id;
        private String image;

        public String getId() { return id; }
        public String getImage() { return image; }
    }
}
