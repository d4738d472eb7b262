// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient (the device's
// position source). A started client hands one fix to its listeners on the main thread after
// start(). The fix is the location a test set through
// setMockLocation(..), else the system property carry_o.location = "lat,lon,cityCode,addr"
// (cityCode: Baidu city code, the geocode table's bd_id). With neither, no fix comes.
// The stand-in map uses the same coordinates, so getBDLocationInCoorType changes nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private static BDLocation mockLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        return location;
    }

    /**
     * 设置模拟位置 (测试用), null 恢复读取系统属性
     */
    public static void setMockLocation(BDLocation location) {
        mockLocation = location;
    }

    private static BDLocation currentLocation() {
        if (mockLocation != null) return mockLocation;
        String value = System.getProperty("carry_o.location");
        if (value == null || value.isEmpty()) return null;
        String[] parts = value.split(",", 4);
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setCityCode(parts.length > 2 ? parts[2].trim() : null);
        location.setAddrStr(parts.length > 3 ? parts[3].trim() : null);
        return location;
    }

    private void deliver() {
        final BDLocation location = currentLocation();
        // With neither a mock nor the property, nothing is posted and listeners never hear back,
        // whereas the SDK reports a failed fix through onReceiveLocation with an error type.
        if (location == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
