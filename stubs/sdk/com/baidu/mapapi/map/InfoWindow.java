// Stand-in for the Baidu map SDK: a bubble shown over a point of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    /** Told when the bubble is tapped (the app passes none; no member is called). */
    public interface OnInfoWindowClickListener {
    }

    private final BitmapDescriptor bitmap;
    private final LatLng position;
    private final int yOffset;
    private final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
            OnInfoWindowClickListener listener) {
        this.bitmap = bitmap;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }
}
