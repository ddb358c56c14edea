/*
 * Holds msgcode, msg and a list of MenDianShowInfo entries, each an id, a name and an image
 * string. Every field is read-only.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class MenDianShowM {
    private String msgcode;
    private String msg;
    private List<MenDianShowInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<MenDianShowInfo> getData() { return data; }

    public static class MenDianShowInfo {
        private String id;
        private String name;
        private String image;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getImage() { return image; }
    }
}
