// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Marker: a point overlay drawn with an
// icon, anchored at (anchorX, anchorY) of the icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    final LatLng position;
    final BitmapDescriptor icon;
    final float anchorX, anchorY;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY) {
        this.position = position;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }
}
