/*
 * Holds one reply: the msgcode and msg strings beside a single AddressDetailInfo in data. Neither
 * class has setters or constructors, so each field stays null unless set from outside the class.
 */
package com.selnolin.yiteli.domin;

public class AddressDetail {
    private String msgcode;
    private String msg;
    private AddressDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public AddressDetailInfo getData() { return data; }

    /**
     * All nine fields are plain strings read through getters. No field is checked against another
     * or derived from another.
     */
    public static class AddressDetailInfo {
        private String pid;
        private String cid;
        private String aid;
        private String name;
        private String phone;
        private String address;
        private String pname;
        private String cname;
        private String aname;

        public String getPid() { return pid; }
        public String getCid() { return cid; }
        public String getAid() { return aid; }
        public String getName() { return name; }
        public String getPhone() { return phone; }
        public String getAddress() { return address; }
        public String getPname() { return pname; }
        public String getCname() { return cname; }
        public String getAname() { return aname; }
    }
}
