// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation (one location fix).
// Only the members the app calls, plus setters the stand-in LocationClient and tests use.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private String addrStr;
    private String cityCode;
    private int locType = TypeGpsLocation;
    private String networkLocationType;
    private float radius;
    private float direction;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
        addrStr = other.addrStr;
        cityCode = other.cityCode;
        locType = other.locType;
        networkLocationType = other.networkLocationType;
        radius = other.radius;
        direction = other.direction;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    /** Baidu city code (the geocode table's bd_id), as a string */
    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /** "cl" (cell) or "wf" (WiFi) for a network fix */
    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getDirection() {
        return direction;
    }
}
