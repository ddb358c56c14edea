/*
 * Holds msgcode, msg and a list of KeFuInfo entries, each an id and a name.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class KeFuM {
    private String msgcode;
    private String msg;
    /**
     * The list sits in a field named info, not data, so it is read with getInfo rather than
     * getData.
     */
    private List<KeFuInfo> info;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<KeFuInfo> getInfo() { return info; }

    public static class KeFuInfo {
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }
    }
}
