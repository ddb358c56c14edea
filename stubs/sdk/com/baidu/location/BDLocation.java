// Stand-in for the Baidu location SDK: one position fix of the device.
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private float radius;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy of the fix, in metres. */
    public float getRadius() {
        return radius;
    }
}
