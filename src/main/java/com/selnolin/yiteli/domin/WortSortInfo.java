/*
 * An id and a name, both strings, readable through getters only.
 */
package com.selnolin.yiteli.domin;

public class WortSortInfo {
    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
