// Stand-in for the AMap location SDK's AMapLocationClient: instead of AMap's positioning servers it
// reports the device's own position from android.location.LocationManager (the last known fix at
// once, then each new fix, at most once per interval), with the address from the local place table.
// Error code 12 when location permission is missing.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private long lastReport;

    private final LocationListener deviceListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            report(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        lastReport = 0;
        try {
            Location last = null;
            // Every enabled device provider is used whatever the mode, GPS-first or Wi-Fi options
            // say, while AMap's client chooses its sources from those options and adds its own
            // network positioning.
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
                locationManager.requestLocationUpdates(provider, option.interval, 0, deviceListener, Looper.getMainLooper());
            }
            if (last != null) {
                final Location fix = last;
                handler.post(() -> report(fix));
            }
        } catch (SecurityException e) {
            stopLocation();
            deliver(new AMapLocation(12, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(deviceListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report(Location location) {
        long now = System.currentTimeMillis();
        if (!started || (lastReport != 0 && now - lastReport < option.interval)) {
            return;
        }
        lastReport = now;
        if (option.onceLocation) {
            stopLocation();
        }
        // Coordinates pass on as the device reports them (WGS-84), while AMap's client reports
        // GCJ-02 coordinates inside mainland China.
        deliver(new AMapLocation(location.getLatitude(), location.getLongitude(), option.needAddress));
    }

    private void deliver(final AMapLocation location) {
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}
