// Stand-in for the Baidu map SDK view com.baidu.mapapi.map.MapView. It draws no map tiles: a
// plain background with a grid that moves with the map, the markers with their icons and the
// "my location" dot, in a Web-Mercator projection (256 px world at zoom 0). Dragging pans the map,
// a tap is passed to BaiduMap (marker or map click).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    static final int TILE_SIZE = 256;
    private static final int GRID = 64;
    private static final int DEFAULT_ICON = 48;

    private BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> icons = new SparseArray<>();
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        map = new BaiduMap(this);
        setWillNotDraw(false);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        icons.clear();
    }

    /* 投影 */
    static float clampZoom(float zoom) {
        return Math.max(3f, Math.min(21f, zoom));
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    private static double scale(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    int viewWidth() {
        return getWidth() > 0 ? getWidth() : 480;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : 800;
    }

    float[] toScreen(LatLng point) {
        MapStatus status = map.mapStatus;
        double s = scale(status.zoom);
        return new float[]{
                (float) (viewWidth() / 2.0 + (worldX(point.longitude) - worldX(status.target.longitude)) * s),
                (float) (viewHeight() / 2.0 + (worldY(point.latitude) - worldY(status.target.latitude)) * s)};
    }

    LatLng fromScreen(float x, float y) {
        MapStatus status = map.mapStatus;
        double s = scale(status.zoom);
        double wx = worldX(status.target.longitude) + (x - viewWidth() / 2.0) / s;
        double wy = worldY(status.target.latitude) + (y - viewHeight() / 2.0) / s;
        double longitude = wx * 360 - 180;
        longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }

    private Drawable icon(BitmapDescriptor descriptor) {
        if (descriptor == null) return null;
        Drawable drawable = icons.get(descriptor.resId);
        if (drawable == null) {
            try {
                drawable = getResources().getDrawable(descriptor.resId);
            } catch (RuntimeException e) {
                return null;
            }
            icons.put(descriptor.resId, drawable);
        }
        return drawable;
    }

    Rect markerBounds(Marker marker) {
        Drawable drawable = icon(marker.icon);
        int w = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_ICON;
        int h = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_ICON;
        float[] p = toScreen(marker.position);
        int left = (int) (p[0] - w * marker.anchorX);
        int top = (int) (p[1] - h * marker.anchorY);
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(242, 239, 233));

        // 随地图移动的网格
        MapStatus status = map.mapStatus;
        double s = scale(status.zoom);
        float offsetX = (float) (((viewWidth() / 2.0 - worldX(status.target.longitude) * s) % GRID + GRID) % GRID);
        float offsetY = (float) (((viewHeight() / 2.0 - worldY(status.target.latitude) * s) % GRID + GRID) % GRID);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(220, 216, 208));
        for (float x = offsetX; x < getWidth(); x += GRID) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = offsetY; y < getHeight(); y += GRID) canvas.drawLine(0, y, getWidth(), y, paint);

        // 标注
        for (Overlay overlay : map.overlays) {
            if (!(overlay instanceof Marker)) continue;
            Marker marker = (Marker) overlay;
            Rect bounds = markerBounds(marker);
            Drawable drawable = icon(marker.icon);
            if (drawable != null) {
                drawable.setBounds(bounds);
                drawable.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(230, 70, 60));
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 3f, paint);
            }
        }

        // 我的位置
        if (map.myLocationEnabled && map.myLocationData != null) {
            MyLocationData data = map.myLocationData;
            float[] p = toScreen(new LatLng(data.latitude, data.longitude));
            // 精度圈: 米 -> 像素
            double metersPerPixel = 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(data.latitude)) / s;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(48, 40, 120, 230));
            canvas.drawCircle(p[0], p[1], (float) Math.max(12, data.accuracy / metersPerPixel), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 12, paint);
            paint.setColor(Color.rgb(40, 120, 230));
            canvas.drawCircle(p[0], p[1], 9, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.dragStart();
                }
                if (dragging) {
                    map.dragTo(fromScreen(viewWidth() / 2f + lastX - x, viewHeight() / 2f + lastY - y));
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.dragFinish();
                } else {
                    map.tap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragFinish();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
