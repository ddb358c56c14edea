/*
 * Holds a server reply whose data is a list of entries, each with an id, name, image and desc
 * string, readable through getters only.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class ZYCJM {
    private List<ZYCJInfo> data;

    public List<ZYCJInfo> getData() { return data; }

    public static class ZYCJInfo {
        private String id;
        private String name;
        private String image;
        private String desc;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getImage() { return image; }
        public String getDesc() { return desc; }
    }
}
