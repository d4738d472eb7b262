// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate: a change to a given
// status, or to fit a rectangle into the view (BaiduMap applies it).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }
}
