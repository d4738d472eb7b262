// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Marker: a point on the map shown by
// its icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

    final LatLng position;
    final BitmapDescriptor icon;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }
}
