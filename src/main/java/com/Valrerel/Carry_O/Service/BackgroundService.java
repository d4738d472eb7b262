/*
 * Keeps a Baidu LocationClient ready and takes one location fix each time the
 * ACTION_SUBMITLOCATION_ONCE broadcast arrives. onCreate configures the client and registers the
 * broadcast receiver. The receiver starts the client, and the location listener stops it on the
 * first result, stores the location in ApplicationEx and submits it through the manager. onDestroy
 * unregisters the receiver and stops the client, so the service owns both for its whole lifetime.
 */
package com.Valrerel.Carry_O.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 后台服务: 收到 ACTION_SUBMITLOCATION_ONCE 广播时定位一次, 保存并上传位置
 */
public class BackgroundService extends Service {

    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        initLocation();
        registerReceiver(receiver, new IntentFilter("com.Valrerel.Carry_O.ACTION_SUBMITLOCATION_ONCE"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        locationClient.stop();
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new request, and the stop in the listener keeps it to a
            // single result.
            locationClient.start();
        }
    };

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 单次定位, 收到即停止
            locationClient.stop();
            // Stored in ApplicationEx before the submit call, so the app-wide location is already
            // updated when the upload is made.
            ApplicationEx.setLocation(location);
            ApplicationEx.getManager().submitLocation(location);
        }
    };

    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // A scan span of 0 asks the SDK for one fix instead of periodic updates, which matches
        // stopping the client in the listener.
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
    }
}
