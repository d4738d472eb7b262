// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate: a change of centre
// and zoom, either to a given status or to fit a rectangle into the view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus current, int width, int height) {
        if (status != null) {
            return new MapStatus(status.target != null ? status.target : current.target,
                    Float.isNaN(status.zoom) ? current.zoom : MapView.clampZoom(status.zoom));
        }
        if (bounds == null) return current;
        double dx = Math.abs(MapView.worldX(bounds.northeast.longitude) - MapView.worldX(bounds.southwest.longitude));
        double dy = Math.abs(MapView.worldY(bounds.northeast.latitude) - MapView.worldY(bounds.southwest.latitude));
        float zoom = current.zoom;
        if (dx > 0 || dy > 0) {
            // 留 10% 边距
            double scale = Math.min(dx > 0 ? width * 0.8 / dx : Double.MAX_VALUE,
                    dy > 0 ? height * 0.8 / dy : Double.MAX_VALUE);
            zoom = MapView.clampZoom((float) (Math.log(scale / MapView.TILE_SIZE) / Math.log(2)));
        }
        LatLng center = bounds.getCenter();
        return new MapStatus(center, zoom);
    }
}
