// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation (one location fix).
// The app's getters, plus the setters the stand-in LocationClient and tests fill it with.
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

    /** Every stand-in fix counts as a GPS fix */
    public int getLocType() {
        return TypeGpsLocation;
    }

    /** Only for a network fix, which the stand-in never gives */
    public String getNetworkLocationType() {
        return null;
    }

    public float getRadius() {
        // Always 0 here; the SDK gives the fix's accuracy radius in metres, and getDirection
        // likewise gives a heading in degrees.
        return 0;
    }

    public float getDirection() {
        return 0;
    }
}
