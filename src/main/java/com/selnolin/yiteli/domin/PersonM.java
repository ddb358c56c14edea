/*
 * Holds one PersonInfo with a name and a logo string, with no msgcode or msg beside it.
 */
package com.selnolin.yiteli.domin;

public class PersonM {
    private PersonInfo data;

    public PersonInfo getData() { return data; }

    public static class PersonInfo {
        private String name;
        private String logo;

        public String getName() { return name; }
        public String getLogo() { return logo; }
    }
}
