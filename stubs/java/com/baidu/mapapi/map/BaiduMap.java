// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap: the state of one MapView.
// It keeps the map status (centre, zoom), the overlays, "my location" and the listeners. Status
// changes (set, animate, drag, following my location) take effect at once and are reported to
// OnMapStatusChangeListener as start/change/finish. A tap on a marker goes to
// OnMarkerClickListener, any other tap to OnMapClickListener with the tapped point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mapView;

    MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    final List<Overlay> overlays = new ArrayList<>();
    boolean myLocationEnabled;
    MyLocationConfiguration myLocationConfiguration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
    MyLocationData myLocationData;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    /** (sic) the SDK's own spelling */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        mapView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        if (data != null && myLocationEnabled
                && myLocationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            changeStatus(new MapStatus(new LatLng(data.latitude, data.longitude), mapStatus.zoom));
        } else {
            mapView.invalidate();
        }
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update.apply(mapStatus, mapView.viewWidth(), mapView.viewHeight()));
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update.apply(mapStatus, mapView.viewWidth(), mapView.viewHeight()));
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    /** 清除所有覆盖物 */
    public void clear() {
        overlays.clear();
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

    private void changeStatus(MapStatus status) {
        if (mapStatusChangeListener != null) mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
        mapStatus = status;
        mapView.invalidate();
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChange(mapStatus);
            mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    void dragStart() {
        if (mapStatusChangeListener != null) mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
    }

    void dragTo(LatLng target) {
        mapStatus = new MapStatus(target, mapStatus.zoom);
        mapView.invalidate();
        if (mapStatusChangeListener != null) mapStatusChangeListener.onMapStatusChange(mapStatus);
    }

    void dragFinish() {
        if (mapStatusChangeListener != null) mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
    }

    void tap(float x, float y) {
        // 上层的标注优先
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && mapView.markerBounds((Marker) overlay).contains((int) x, (int) y)) {
                if (markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay)) return;
                break;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(mapView.fromScreen(x, y));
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
