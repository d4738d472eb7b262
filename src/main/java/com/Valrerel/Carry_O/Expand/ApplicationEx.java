/*
 * Sets up process-wide services when the app process starts and exposes them through static
 * getters. These are the application context, a shared Handler that turns BaseClient error codes
 * into reactions the user sees, the current map location and the user controller. The database,
 * map SDK, controller and image loader are set up only in the main process. The background service
 * is started from any process in which it is not already running. The handler settles several
 * codes by posting a more general one, so each handled error ends in a network toast or a jump to
 * MainActivity.
 */
package com.Valrerel.Carry_O.Expand;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.Valrerel.Carry_O.Activity.MainActivity;
import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Service.BackgroundService;
import com.Valrerel.Carry_O.cache.AppUtils;
import com.Valrerel.Carry_O.cache.DatabaseManager;
import com.Valrerel.Carry_O.cache.FileUtils;
import com.Valrerel.Carry_O.controller.UserController;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ApplicationEx extends Application {
    private static String tag=ApplicationEx.class.getSimpleName();
    /**
     * Assigned only in initSdks, so this field and manager stay null in any process other than the
     * main one. The handler's activity and toast cases depend on it.
     */
    private static Context appContext;
    /**
     * Codes fold onto two endpoints. UNDEFINDED and DATA post NET, which shows a toast, while
     * ERRORTICKET and NOTICKET post NOLOGIN. For example, a posted ERRORTICKET is handled first,
     * and then NOLOGIN arrives as a second message and opens MainActivity.
     */
    private static Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case BaseClient.STATE_GLOBAL_UNDEFINDED:
                    sendEmptyMessage(BaseClient.STATE_GLOBAL_NET);
                    break;
                case BaseClient.STATE_GLOBAL_ERRORTICKET:
                    sendEmptyMessage(BaseClient.STATE_GLOBAL_NOLOGIN);
                    break;
                case BaseClient.STATE_GLOBAL_NOTICKET:
                    sendEmptyMessage(BaseClient.STATE_GLOBAL_NOLOGIN);
                    break;
                case BaseClient.STATE_GLOBAL_NOAUTHORITY:
                    Intent intent2= new Intent(appContext, MainActivity.class);
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK. The error code travels to MainActivity as the "what"
                    // extra.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra("what", BaseClient.STATE_GLOBAL_NOAUTHORITY);
                    appContext.startActivity(intent2);
                    break;
                case BaseClient.STATE_GLOBAL_NOLOGIN:
                    Intent intent1= new Intent(appContext, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("what", BaseClient.STATE_GLOBAL_NOLOGIN);
                    appContext.startActivity(intent1);
                    // The session is cleared within the same message, right after the activity is
                    // requested.
                    getManager().clearSession();
                    break;
                case BaseClient.STATE_GLOBAL_DATA:
                    sendEmptyMessage(BaseClient.STATE_GLOBAL_NET);
                    break;
                case BaseClient.STATE_GLOBAL_NET:
                    Toast.makeText(appContext,"网络错误了,请检查您的网络连接后重试.",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private static BDLocation location;                 //百度地图定位，全局数据
    private static UserController manager;              //服务处理器
    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app skip SDK setup and leave the static fields null.
        if(AppUtils.isMainProcess(this)) {
            initSdks();
        }
        // Checked on every process start, so a service that is already running is not started
        // again.
        if (!AppUtils.isServiceRunning(this, BackgroundService.class)) {
            Intent mIntent = new Intent(this, BackgroundService.class);
            startService(mIntent);
        }
    }

    public static BDLocation getLocation(){
        return location;
    }

    /**
     * Plain static field that stays null until the first call.
     */
    public static void setLocation(BDLocation l){
        location=l;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static UserController getManager() {
        return manager;
    }

    private void initSdks(){
        appContext = getApplicationContext();
        DatabaseManager.init(this);
        SDKInitializer.initialize(this);
        manager = UserController.getInstance();
        initImageLoader();
    }

    private void initImageLoader(){
        // The loader runs 5 download threads and takes queued tasks newest-first (LIFO). It keeps
        // one decoded size per image in a 5 MiB (5*1024*1024 bytes) frequency-limited memory cache
        // and stores files under this directory, named by the MD5 of their URI. Network reads pass
        // each URI through FileUtils.resolve and then use the default download with a 5000 ms
        // connect timeout and a 30000 ms read timeout.
        File cacheDir = getExternalCacheDir();//在/mnt/sdcard/android/data/<package_name>/cache目录中
        //图片加载器的全局配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSizePercentage(30)
                .memoryCacheExtraOptions(480, 800)
                .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
                .diskCacheFileCount(1000)
                .diskCacheSize(200*1024*1024)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5000, 30000) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // pictures follow the carry_o.server setting like the other requests
                        return super.getStreamFromNetwork(FileUtils.resolve(imageUri), extra);
                    }
                })
                .writeDebugLogs()
                .build();
        // ImageLoader.getInstance() has to be initialised this way before any display call, and
        // that happens only in the main process.
        ImageLoader.getInstance().init(config);
    }

}
