/*
 * Reads device and app version facts. The device values come straight from android.os.Build. The
 * app version values come from the PackageManager entry for the calling context's own package.
 */
package com.Valrerel.Carry_O.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备与应用版本信息
 */
public class AppInfoUtil {

    /**
     * 设备厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 应用版本名
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 应用版本号
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Looks up the app's own package with flags 0, so only the basic fields are filled. If the
     * lookup fails, the stack trace is printed and null is returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
