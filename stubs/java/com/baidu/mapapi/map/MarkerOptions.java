// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MarkerOptions. The stand-in map
// draws a marker's icon centred on its position, so dragging, anchor and animation are taken and
// not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {

    public enum MarkerAnimateType {
        grow
    }

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        return this;
    }
}
