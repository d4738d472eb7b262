// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap: the state of one MapView.
// It keeps the map status (centre, zoom), the markers, "my location" and the listeners. A status
// set or animated takes effect at once and is reported to OnMapStatusChangeListener as
// start/change/finish. MapView turns a tap into a marker click or a map click.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mapView;

    MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    final List<Marker> markers = new ArrayList<>();
    MyLocationData myLocationData;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Ignored here, and setMyLocationData keeps its data either way; in the SDK the location layer
     * shows only when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** (sic) the SDK's own spelling */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Markers are the only overlay the app adds */
    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    /** 清除所有覆盖物 */
    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    private void changeStatus(MapStatusUpdate update) {
        if (mapStatusChangeListener != null) mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
        if (update.bounds == null) {
            mapStatus = new MapStatus(update.status.target != null ? update.status.target : mapStatus.target,
                    Float.isNaN(update.status.zoom) ? mapStatus.zoom : update.status.zoom);
        } else {
            // 居中并缩放到矩形占视图的 80%
            LatLngBounds b = update.bounds;
            double spanX = b.northeast.longitude - b.southwest.longitude;
            double spanY = b.northeast.latitude - b.southwest.latitude;
            // Zoom is log2 of view pixels per degree, never clamped, and unchanged when both spans
            // are zero; a 1000 by 800 view with spans 0.1 by 0.05 gives min(8000, 12800), so
            // log2(8000), about 12.97. The SDK keeps zoom within its supported levels.
            float zoom = spanX > 0 || spanY > 0 ? (float) (Math.log(Math.min(mapView.width() * 0.8 / spanX,
                    mapView.height() * 0.8 / spanY)) / Math.log(2)) : mapStatus.zoom;
            mapStatus = new MapStatus(new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
                    (b.northeast.longitude + b.southwest.longitude) / 2), zoom);
        }
        mapView.invalidate();
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChange(mapStatus);
            mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
