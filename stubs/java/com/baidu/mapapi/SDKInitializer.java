// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer. The stand-in map needs no
// native library, key or network, so there is nothing to initialize.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
