// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor: the image of a
// marker, here a drawable resource that MapView draws.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
