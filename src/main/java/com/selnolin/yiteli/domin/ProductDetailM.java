/*
 * Holds a server reply carrying one product's details: gid, name, the minp and maxp strings, ship,
 * desc, logo and an image list. Only logo and images have setters, so they are the only fields
 * that calling code can replace once the object exists. All the others are filled by
 * reflection-based parsing or stay null.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class ProductDetailM {
    private ProductDetailInfo data;

    public ProductDetailInfo getData() { return data; }

    public static class ProductDetailInfo {
        private String gid;
        private String name;
        private String minp;
        private String maxp;
        private String ship;
        private String desc;
        private String logo;
        private List<String> images;

        public String getGid() { return gid; }
        public String getName() { return name; }
        public String getMinp() { return minp; }
        public String getMaxp() { return maxp; }
        public String getShip() { return ship; }
        public String getDesc() { return desc; }
        public String getLogo() { return logo; }
        public void setLogo(String logo) { this.logo = logo; }
        public List<String> getImages() { return images; }
        public void setImages(List<String> images) { this.images = images; }
    }
}
