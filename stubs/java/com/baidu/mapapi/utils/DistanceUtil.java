// Stand-in for the Baidu map SDK class com.baidu.mapapi.utils.DistanceUtil: the distance of two
// points in metres, flat-earth approximation (good for the short distances the app compares).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

    /**
     * 两点距离
     *
     * @return 米; 任一点为 null 时 -1
     */
    public static double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) return -1;
        double dx = Math.toRadians(p2.longitude - p1.longitude) * Math.cos(Math.toRadians((p1.latitude + p2.latitude) / 2));
        double dy = Math.toRadians(p2.latitude - p1.latitude);
        return 6371000 * Math.hypot(dx, dy);
    }
}
