/*
 * Holds msgcode, msg and one MenDianDetailInfo with a name, scope, address, man, phone,
 * coordinates and a list of image strings.
 */
package com.selnolin.yiteli.domin;

import java.util.List;

public class MenDianDetailM {
    private String msgcode;
    private String msg;
    private MenDianDetailInfo data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public MenDianDetailInfo getData() { return data; }

    public static class MenDianDetailInfo {
        private String name;
        private String scope;
        private String address;
        private String man;
        private String phone;
        /**
         * latitude and longitude are Strings, so using them as numbers needs parsing such as
         * Double.parseDouble. That call throws on null or on non-numeric text.
         */
        private String latitude;
        private String longitude;
        private List<String> imglist;

        public String getName() { return name; }
        public String getScope() { return scope; }
        public String getAddress() { return address; }
        public String getMan() { return man; }
        public String getPhone() { return phone; }
        public String getLatitude() { return latitude; }
        public String getLongitude() { return longitude; }
        public List<String> getImglist() { return imglist; }
    }
}
