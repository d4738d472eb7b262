/*
 * Asks ActivityManager about the running process and services. Both methods are stateless and make
 * one system call each.
 */
package com.Valrerel.Carry_O.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * 进程与服务状态
 */
public class AppUtils {

    /**
     * 当前进程是否为主进程 (进程名等于包名). 查不到进程信息时按主进程处理.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first entry whose pid matches this process decides the result. When no entry
        // matches, the method falls through to true.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /**
     * 服务是否在运行
     *
     * @param serviceClass 服务类
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A service counts as running when its
        // component class name equals the given class's full name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
