/*
 * Holds msgcode, msg and a list of JiFenSCInfo entries. Both the reply and the entry type
 * implement Serializable.
 */
package com.selnolin.yiteli.domin;

import java.io.Serializable;
import java.util.List;

public class JiFenSCM implements Serializable {
    private String msgcode;
    private String msg;
    private List<JiFenSCInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<JiFenSCInfo> getData() { return data; }

    /**
     * This class is not static, so each instance belongs to an enclosing JiFenSCM and is created
     * with outer.new JiFenSCInfo(). Serializing an instance also writes the enclosing object. All
     * four fields have setters.
     */
    public class JiFenSCInfo implements Serializable {
        private String id;
        private String name;
        private String inte;
        private String image;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getInte() { return inte; }
        public void setInte(String inte) { this.inte = inte; }
        public String getImage() { return image; }
        public void setImage(String image) { this.image = image; }
    }
}
