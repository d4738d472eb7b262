/*
 * Fetches the launch image, the notice, the banner list and the app version info, and reports each
 * outcome to a Handler the caller passes in. Each method posts its parameters through the shared
 * mHttpClient, and onReturnCheck unwraps the reply into onSucceed with the data object or
 * onFailure with a state code. Failures first go through checkState, which takes over the global
 * states; any other state is forwarded as a Message with what set to the state and obj set to the
 * message text. Launch and banner also download every referenced image into the cache before they
 * report STATE_GLOBAL_SUCCEED.
 */
package com.Valrerel.Carry_O.Client;

import okhttp3.Response;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.cache.AppInfoUtil;
import com.Valrerel.Carry_O.cache.FileUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 启动矿建图、公告、启动页、APP版本信息
 */

public class AdClient extends BaseClient{

    /**
     * These codes sit in the 0xF0xx range, apart from the STATE_GLOBAL_ values (0, -1 to -3, 2 to
     * 5, 0xFFFF), so one handler can switch on both sets without a clash.
     */
    static public final int STATE_BANNER_NEWED = 0xF013;                // Banner有更新
    static public final int STATE_NOTICE_NEWED = 0xF014;                // 公告有更新
    static public final int STATE_LAUNCH_NEWED = 0xF015;                // 启动页有更新
    static public final int STATE_APPINFO_NOCONFIG = 0xF016;            // App无配置
    static public final int STATE_APPINFO_NEWED = 0xF017;               // App有升级
    
    /**
     * Holds the runtime class name and is used as the log tag for every request made through this
     * instance.
     */
    private String TAG = this.getClass().getName();

    /** 校验图片相对路径不含上级目录 **/
    private static String checkRelativePath(String path) {
        if (path != null) {
            for (String segment : path.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    throw new IllegalArgumentException("Invalid path: " + path);
                }
            }
        }
        return path;
    }

    /** 获取启动页 **/
    public void launch(long updatetime, final Handler handler) {

        Map<String, String> parameters = new HashMap<>();
        // The timestamp is sent as a decimal string, so 0 goes out as "0"; notice and banner send
        // the same key the same way.
        parameters.put("update", String.valueOf(updatetime));                                   // 时间戳

        mHttpClient.post(URL_AD_LAUNCH, parameters, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {

                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                // Example: state -1 is not taken by checkState, so the handler gets what=-1 with
                // obj=msg. State -2 is taken, so mHandler gets -2, the handler gets a bare -1 with
                // no text, and nothing more is sent here.
                if(!checkState(state, handler)){

                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onSucceed(JSONObject data) {

                Log.d(TAG, "onSucceed: " + data.toJSONString());

                // 下载图片
                try {
                    // A path containing a ".." segment throws here and is reported through the
                    // catch below as STATE_GLOBAL_DATA, before any file or request is made.
                    String path = checkRelativePath(data.getString("path"));
                    File file = FileUtils.CachedFileLoader.getCacheFile(ApplicationEx.getAppContext(),path, true);
                    // The image is fetched from DOMAIN_PIC plus the same relative path that named
                    // the cache file. Success is sent only if saveToFile reports the file written,
                    // and obj is the whole data object, so the receiver can look up the cached
                    // file again from "path".
                    Response response = mHttpClient.get(DOMAIN_PIC + path);
                    if(FileUtils.CachedFileLoader.saveToFile(response, file)){
                        Log.d(TAG, "onFinsh: " + path + " => " + file.getPath());
                        Message message = Message.obtain();
                        message.what = STATE_GLOBAL_SUCCEED;
                        message.obj = data;
                        handler.sendMessage(message);
                    } else {
                        // STATE_GLOBAL_FAILURE is not taken by checkState, so the handler receives
                        // what=-1 with this text as obj.
                        onFailure(STATE_GLOBAL_FAILURE, "图片保存失败", null);
                    }
                } catch (Exception e) {
                    // STATE_GLOBAL_DATA is taken by checkState: the app-wide handler gets -3 and
                    // this handler gets a bare -1, so the exception text reaches only the log.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /** 获取公告 **/
    public void notice(long updatetime, final Handler handler) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("update", String.valueOf(updatetime));

        mHttpClient.post(URL_AD_NOTICE, parameters, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {

                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                if(!checkState(state, handler)){

                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onSucceed(JSONObject data) {

                Log.d(TAG, "onSucceed: " + data.toJSONString());

                Message message = Message.obtain();
                message.what = STATE_GLOBAL_SUCCEED;
                message.obj = data;
                handler.sendMessage(message);
            }
        }));
    }

    /** 获取轮播图 **/
    public void banner(long updatetime, final Handler handler) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("update", String.valueOf(updatetime));

        mHttpClient.post(URL_AD_BANNER, parameters, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {

                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                if(!checkState(state, handler)){

                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onSucceed(JSONObject data) {

                Log.d(TAG, "onSucceed: " + data.toJSONString());

                // Starts true, so an empty "banner" array counts as success with no downloads.
                boolean isFinsh = true;
                Message message = Message.obtain();

                // 下载图片
                try {
                    // Any exception in this block, including one from a missing or malformed array
                    // or entry, ends in the catch and is reported as STATE_GLOBAL_DATA.
                    JSONArray array = data.getJSONArray("banner");
                    for(int i = 0; i < array.size(); i++){
                        JSONObject entry = (JSONObject) array.get(i);
                        String pic = checkRelativePath(entry.getString("pic"));
                        File file = FileUtils.CachedFileLoader.getCacheFile(ApplicationEx.getAppContext(),pic, true);
                        Response response = mHttpClient.get(DOMAIN_PIC + pic);
                        isFinsh = FileUtils.CachedFileLoader.saveToFile(response, file);
                        Log.d(TAG, "onFinsh: " + pic + " => " + file.getPath());
                        // Stops at the first image that fails to save; later entries are not
                        // fetched, and the log line above has already run for the failed one.
                        if(!isFinsh) {
                            break;
                        }
                    }
                    // Success is sent only when every entry saved, with the full reply as obj so
                    // the receiver can map each "pic" to its cached file.
                    if(isFinsh){
                        message.what = STATE_GLOBAL_SUCCEED;
                        message.obj = data;
                        handler.sendMessage(message);
                    } else {
                        onFailure(STATE_GLOBAL_FAILURE, "图片保存失败", null);
                    }
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /** 获取Android版 app 版本信息 **/
    public void appInfo(final Handler handler) {
        Map<String, String> parameters = new HashMap<>();
        // Sends fixed channel and platform values with the installed version name, so the server
        // receives the version to compare against.
        parameters.put("channel", String.valueOf(0));
        parameters.put("platform", String.valueOf(1));
        parameters.put("currentVersion", AppInfoUtil.getVersionName(ApplicationEx.getAppContext()));

        mHttpClient.post(URL_AD_APPINFO, parameters, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {

                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                if(!checkState(state, handler)){

                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onSucceed(JSONObject data) {

                Log.d(TAG, "onSucceed: " + data.toJSONString());

                // The version reply is passed to the handler untouched; this client does not use
                // STATE_APPINFO_ codes to interpret it.
                Message message = Message.obtain();
                message.what = STATE_GLOBAL_SUCCEED;
                message.obj = data;
                handler.sendMessage(message);
            }
        }));
    }
}
