// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay: something BaiduMap.addOverlay
// put on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
