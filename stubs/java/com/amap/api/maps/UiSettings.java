// Stand-in for the AMap map SDK's UiSettings. The stand-in map draws no controls, so these are kept only.
package com.amap.api.maps;

public final class UiSettings {
    boolean zoomControls = true, myLocationButton, scaleControls, tiltGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
