// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption. The stand-in
// LocationClient keeps the options but its fixes do not depend on them (no repeated scans).
package com.baidu.location;

public class LocationClientOption {

    /** Positioning mode ("Hight_Accuracy" is the SDK's own spelling) */
    public enum LocationMode {
        Hight_Accuracy
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private boolean openGps;
    private int scanSpan;
    private boolean needDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
