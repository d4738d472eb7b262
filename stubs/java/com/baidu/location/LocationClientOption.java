// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption. The stand-in
// LocationClient gives one fix per start() whatever the options, so they are
// not kept.
package com.baidu.location;

public class LocationClientOption {

    /** Positioning mode ("Hight_Accuracy" is the SDK's own spelling) */
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
