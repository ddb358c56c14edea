/*
 * Holds msgcode and one MoRenShouHuoAddressInfo. There is no msg field.
 */
package com.selnolin.yiteli.domin;

public class MoRenShouHuoAddressM {
    private String msgcode;
    private MoRenShouHuoAddressInfo data;

    public String getMsgcode() { return msgcode; }
    public MoRenShouHuoAddressInfo getData() { return data; }

    /**
     * All four fields have setters, so name, phone, address and uaid can be filled in or changed
     * after the object exists.
     */
    public static class MoRenShouHuoAddressInfo {
        private String name;
        private String phone;
        private String address;
        private String uaid;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public String getUaid() { return uaid; }
        public void setUaid(String uaid) { this.uaid = uaid; }
    }
}
