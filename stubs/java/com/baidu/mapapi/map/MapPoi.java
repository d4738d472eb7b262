// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapPoi. The stand-in map shows no
// points of interest, so onMapPoiClick is never called and the class has no members.
package com.baidu.mapapi.map;

public final class MapPoi {
}
