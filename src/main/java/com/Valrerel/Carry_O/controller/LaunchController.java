/*
 * Handles the launch screen data. At construction it requests launch-ad info with the last update
 * stamp, and the reply's image is cached to a local file whose path and stamp are saved.
 * getLaunchUri later returns that file only if it still exists. It also tracks, by app version
 * code, whether the guide has been shown.
 */
package com.Valrerel.Carry_O.controller;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.Valrerel.Carry_O.Client.AdClient;
import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.cache.AppInfoUtil;
import com.Valrerel.Carry_O.cache.FileUtils;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * 启动控制器
 * */
public class LaunchController extends BaseController {

    private final String className = getClass().getName();

    private AdClient adClient = new AdClient();

    public LaunchController() {
        // The request starts as soon as the controller is built, and its result only affects later
        // calls to getLaunchUri.
        requestLaunch();//广告请求
    }

    /**
     * 请求启动界面
     * */
    private void requestLaunch() {
        adClient.launch(getPreferences().getLong("update", 0), handler);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SharedPreferences.Editor editor;
            switch (msg.what) {
                case BaseClient.STATE_GLOBAL_SUCCEED://广告加载完成
                    //保存信息
                    editor = getPreferences().edit();
                    // The remote path from the reply is passed to the file cache, and the local
                    // file path it returns is what gets stored.
                    editor.putString("path", FileUtils.CachedFileLoader.load(
                            ApplicationEx.getAppContext(),
                            ((JSONObject)msg.obj).getString("path"),
                            false).getPath());
                    editor.putLong("update",
                            ((JSONObject)msg.obj).getLong("update"));
                    editor.commit();

                    break;
            }
        }
    };

    @Override
    public String getControllerName() {
        return "LaunchController";
    }

    /**
     * 获取启动画面图片资源
     * */
    public Uri getLaunchUri() {
        // Returns null when no path was ever saved or when the cached file has since been deleted,
        // so callers must handle a missing image.
        String path = getPreferences().getString("path", null);
        if (path != null) {
            Uri uri = new Uri.Builder().path(path).build();
            File file = new File(uri.getPath());
            if (!file.exists()) return null;
            else return uri;
        }
        return null;
    }

    /**
     * 判断是否需要显示引导
     * */
    public boolean needsGuide() {
        // The guide is needed until markGuideShown stores the current version code, and it is
        // needed again after each version code change.
        int v = getPreferences().getInt("guide_ver", -1);
        return v != AppInfoUtil.getVersionCode(ApplicationEx.getAppContext());
    }

    /**
     * 标记引导页已经展示完毕
     * */
    public void markGuideShown() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("guide_ver", AppInfoUtil.getVersionCode(ApplicationEx.getAppContext()));
        editor.commit();
    }
}
