/*
 * Holds a list reply: the msgcode and msg strings plus an ArrayList of AddressInfo entries in
 * data, which stays null until something sets it.
 */
package com.selnolin.yiteli.domin;

import java.util.ArrayList;

public class AddressM {
    private String msgcode;
    private String msg;
    private ArrayList<AddressInfo> data;

    public String getMsgcode() { return msgcode; }
    public String getMsg() { return msg; }
    public ArrayList<AddressInfo> getData() { return data; }

    public static class AddressInfo {
        private String id;
        private String name;
        /**
         * sortLetters is the only field with a setter, so outside code can fill or replace it on
         * entries after they exist. id and name stay read-only.
         */
        private String sortLetters;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getSortLetters() { return sortLetters; }
        public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
    }
}
