// Stand-in for the Baidu map SDK: settings of the my-location layer; only its mode names are
// used.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    private MyLocationConfiguration() {
    }

    public enum LocationMode {
        NORMAL
    }
}
