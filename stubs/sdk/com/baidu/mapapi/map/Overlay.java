// Stand-in for the Baidu map SDK: something drawn on the map, added with BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class Overlay {

    Overlay() {
    }
}
