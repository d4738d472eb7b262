// Stand-in for the Baidu map SDK class com.baidu.mapapi.utils.CoordinateConverter. The stand-in
// map and location client share one coordinate system, so convert() returns the point as given.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        COMMON
    }

    private LatLng coord;

    /**
     * The source type is ignored here, while the SDK converts from it.
     */
    public CoordinateConverter from(CoordType from) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}
