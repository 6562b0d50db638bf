// Stand-in for the AMap location SDK's AMapLocationClientOption. The stand-in client reads only the
// interval and the once-only flag; the other settings are kept for the callers.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;

    /**
     * Mode, timeout, GPS-first, latest-once, sensor, Wi-Fi scan and mock settings change nothing
     * in this stub, while AMap's client applies them when it positions.
     */
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;
    long httpTimeOut = 30000;
    boolean onceLocation, onceLocationLatest, gpsFirst, needAddress = true, sensorEnable, wifiScan = true, mockEnable;

    public static void setLocationProtocol(AMapLocationProtocol p) {
        protocol = p;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean b) {
        gpsFirst = b;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long ms) {
        httpTimeOut = ms;
        return this;
    }

    public AMapLocationClientOption setInterval(long ms) {
        interval = ms;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean b) {
        needAddress = b;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean b) {
        onceLocation = b;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean b) {
        onceLocationLatest = b;
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean b) {
        sensorEnable = b;
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean b) {
        wifiScan = b;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean b) {
        mockEnable = b;
        return this;
    }
}
