// Stand-in for the Baidu map SDK view com.baidu.mapapi.map.MapView. It draws no map: a plain
// background and each marker's icon centred on its point, in a flat projection of 2^zoom pixels
// per degree around the map centre. A tap on a marker's icon is a marker click, any other tap a
// map click at the tapped point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private static final int ICON = 48;

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(242, 239, 233));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These are empty here, while the SDK's MapView uses these calls from the activity's lifecycle
     * to resume, pause and release the map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /* 未布局时按 480x800 计 */
    int width() {
        return getWidth() > 0 ? getWidth() : 480;
    }

    int height() {
        return getHeight() > 0 ? getHeight() : 800;
    }

    private Rect iconBounds(Marker marker) {
        double scale = Math.pow(2, map.mapStatus.zoom);
        int x = (int) (width() / 2 + (marker.position.longitude - map.mapStatus.target.longitude) * scale);
        int y = (int) (height() / 2 - (marker.position.latitude - map.mapStatus.target.latitude) * scale);
        return new Rect(x - ICON / 2, y - ICON / 2, x + ICON / 2, y + ICON / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Marker marker : map.markers) {
            Drawable icon = getResources().getDrawable(marker.icon.resId);
            icon.setBounds(iconBounds(marker));
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is consumed and only a finger lift acts, so this view never pans or
        // zooms by gesture as the SDK's map does.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        int x = (int) event.getX(), y = (int) event.getY();
        // 上层的标注优先
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            if (iconBounds(map.markers.get(i)).contains(x, y)) {
                if (map.markerClickListener != null) map.markerClickListener.onMarkerClick(map.markers.get(i));
                return true;
            }
        }
        if (map.mapClickListener != null) {
            double scale = Math.pow(2, map.mapStatus.zoom);
            map.mapClickListener.onMapClick(new LatLng(map.mapStatus.target.latitude - (y - height() / 2) / scale,
                    map.mapStatus.target.longitude + (x - width() / 2) / scale));
        }
        return true;
    }
}
