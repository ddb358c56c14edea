/*
 * Holds a detail reply: msgcode and msg, plus one BaikeDetailInfo with content, gid and a list of
 * image strings.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class BaikeDetailM {
    private String msgcode;
    private String msg;
    private BaikeDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public BaikeDetailInfo getData() { return data; }

    public static class BaikeDetailInfo {
        /**
         * images is null, not empty, until something sets it. getImages hands out the list itself,
         * not a copy.
         */
        private List<String> images;
        private String content;
        private String gid;

        public List<String> getImages() { return images; }
        public String getContent() { return content; }
        public String getGid() { return gid; }
    }
}
