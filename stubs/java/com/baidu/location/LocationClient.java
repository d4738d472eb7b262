// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient (the device's
// position source). A started client delivers one fix to its listeners on the main thread at
// start() and at each requestLocation(). The fix comes from a location a test set through
// setMockLocation(..), else from the system property carry_o.location = "lat,lon,cityCode,addr"
// (cityCode: Baidu city code, the geocode table's bd_id). With neither, no fix is delivered.
// Setting a new mock location also delivers it to every started client, like a device that moved.
// The stand-in map and location share one coordinate system, so getBDLocationInCoorType returns
// the same coordinates.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private static final String TAG = "LocationClient";
    private static final List<LocationClient> startedClients = new ArrayList<>();
    private static BDLocation mockLocation;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void start() {
        synchronized (startedClients) {
            if (started) return;
            started = true;
            startedClients.add(this);
        }
        deliver();
    }

    public void stop() {
        synchronized (startedClients) {
            started = false;
            startedClients.remove(this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 请求一次定位
     *
     * @return 0 请求已发出, 1 未启动
     */
    public int requestLocation() {
        if (!started) return 1;
        deliver();
        return 0;
    }

    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        return location == null ? null : new BDLocation(location);
    }

    /**
     * 设置模拟位置 (测试用), null 恢复读取系统属性
     */
    public static void setMockLocation(BDLocation location) {
        List<LocationClient> clients;
        synchronized (startedClients) {
            mockLocation = location;
            clients = new ArrayList<>(startedClients);
        }
        for (LocationClient client : clients) client.deliver();
    }

    private static BDLocation currentLocation() {
        synchronized (startedClients) {
            if (mockLocation != null) return new BDLocation(mockLocation);
        }
        String value = System.getProperty("carry_o.location");
        if (value == null || value.trim().length() == 0) return null;
        try {
            String[] parts = value.split(",", 4);
            BDLocation location = new BDLocation();
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setCityCode(parts.length > 2 ? parts[2].trim() : null);
            location.setAddrStr(parts.length > 3 ? parts[3].trim() : null);
            location.setLocType(BDLocation.TypeGpsLocation);
            location.setRadius(10f);
            return location;
        } catch (RuntimeException e) {
            Log.w(TAG, "bad carry_o.location: " + value);
            return null;
        }
    }

    private void deliver() {
        final BDLocation location = currentLocation();
        if (location == null) {
            Log.d(TAG, "no location available");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                List<BDLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (BDLocationListener listener : copy) {
                    listener.onReceiveLocation(new BDLocation(location));
                }
            }
        });
    }
}
