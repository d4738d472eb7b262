// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationConfiguration. The stand-in
// map shows no "my location" dot, so the configuration is not kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
