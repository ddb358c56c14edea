/*
 * Holds msgcode, msg and one JiFenDetailInfo with a name, oprice, inte, ship, desc and a list of
 * image strings.
 */
package com.selnolin.yiteli.domin;

import java.io.Serializable;
import java.util.List;

public class JiFenDetailM {
    private String msgcode;
    private String msg;
    private JiFenDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public JiFenDetailInfo getData() { return data; }

    /**
     * Serializable while JiFenDetailM is not. As a static nested class it serializes without an
     * outer object. The list behind images must itself be serializable at run time, or writing
     * throws NotSerializableException.
     */
    public static class JiFenDetailInfo implements Serializable {
        private String id;
        private String name;
        private String oprice;
        private String inte;
        private String ship;
        private List<String> images;
        private String desc;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getOprice() { return oprice; }
        public String getInte() { return inte; }
        public String getShip() { return ship; }
        public List<String> getImages() { return images; }
        public String getDesc() { return desc; }
    }
}
