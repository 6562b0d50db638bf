// Stand-in for the AMap map SDK's Marker: an icon drawn by the stand-in MapView at its position.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

public final class Marker {
    private final MarkerOptions options;
    private final View mapView;
    private boolean visible = true;

    public Marker(MarkerOptions options, View mapView) {
        this.options = options;
        this.mapView = mapView;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        mapView.invalidate();
    }

    /** Draws the icon with its anchor at the given screen point. */
    public void draw(Canvas canvas, PointF at, Paint paint) {
        if (visible && options.icon != null && options.icon.bitmap != null) {
            canvas.drawBitmap(options.icon.bitmap, at.x - options.anchorU * options.icon.bitmap.getWidth(),
                    at.y - options.anchorV * options.icon.bitmap.getHeight(), paint);
        }
    }
}
