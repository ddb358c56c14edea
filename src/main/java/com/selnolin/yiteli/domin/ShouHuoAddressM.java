/*
 * Holds a server reply with a status code, a message and a list of addresses, each with a uaid,
 * name, phone, address text and an int isdefa.
 */
package com.selnolin.yiteli.domin;

import java.io.Serializable;
import java.util.List;

public class ShouHuoAddressM {
    private String msgcode;
    private String msg;
    private List<ShouHuoAddressInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public List<ShouHuoAddressInfo> getData() { return data; }

    /**
     * Only the entry type is Serializable, so a single address can travel in an Intent extra or a
     * Bundle while the wrapper cannot.
     */
    public static class ShouHuoAddressInfo implements Serializable {
        private String uaid;
        private String name;
        private String phone;
        private String address;
        private int isdefa;

        public String getUaid() { return uaid; }
        public String getName() { return name; }
        public String getPhone() { return phone; }
        public String getAddress() { return address; }
        public int getIsdefa() { return isdefa; }
    }
}
