// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MarkerOptions. Dragging and the
// appearance animation are kept but the stand-in map does not perform them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        grow
    }

    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;
    private float anchorX = 0.5f, anchorY = 1.0f;
    private MarkerAnimateType animateType;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) throw new IllegalStateException("when you add marker, you must set the position");
        return new Marker(position, icon, anchorX, anchorY);
    }
}
