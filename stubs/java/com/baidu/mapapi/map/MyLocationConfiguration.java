// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationConfiguration. In FOLLOWING
// and COMPASS mode the stand-in map moves its centre to each new location.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode == null ? LocationMode.NORMAL : mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
