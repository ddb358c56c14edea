/*
 * Holds msgcode, msg and a list of DaSortInfo entries, each with an id, a name and an image
 * string. Fields have getters only, so entries are read-only.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class DaSortM {
    private String msgcode;
    private String msg;
    private List<DaSortInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<DaSortInfo> getData() { return data; }

    public static class DaSortInfo {
        private String id;
        private String name;
        private String image;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getImage() { return image; }
    }
}
