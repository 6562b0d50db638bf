// Stand-in for the AMap map SDK's MapView (its native renderer and map tiles cannot be had here): a
// plain view that draws a grid background and the markers projected around the camera centre
// (Web Mercator scale at the camera's zoom), pans on drag and reports taps as map clicks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint();
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing in this stub, while AMap's MapView needs onCreate before
     * the map shows and onDestroy to release its renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Screen pixels per degree of longitude at the camera zoom (256 px world at zoom 0). */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.camera.zoom) / 360.0;
    }

    private PointF toScreen(LatLng p) {
        double scale = pixelsPerDegree();
        double dy = (mercator(p.latitude) - mercator(map.camera.target.latitude)) * 180 / Math.PI;
        return new PointF((float) (getWidth() / 2.0 + (p.longitude - map.camera.target.longitude) * scale),
                (float) (getHeight() / 2.0 - dy * scale));
    }

    private LatLng fromScreen(float x, float y) {
        double scale = pixelsPerDegree();
        double merc = mercator(map.camera.target.latitude) + (getHeight() / 2.0 - y) / scale * Math.PI / 180;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(merc))), map.camera.target.longitude + (x - getWidth() / 2.0) / scale);
    }

    private static double mercator(double latitude) {
        double r = Math.toRadians(latitude);
        return Math.log(Math.tan(r) + 1 / Math.cos(r));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF5, 0xF1, 0xE8));
        paint.setColor(Color.rgb(0xDD, 0xD8, 0xCC));
        for (int x = 0; x < getWidth(); x += 64) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = 0; y < getHeight(); y += 64) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Marker marker : map.markers) {
            marker.draw(canvas, toScreen(marker.getPosition()), paint);
        }
    }

    /**
     * Only one-finger drag and tap are handled here, with no pinch zoom, rotation or tilt as
     * AMap's view offers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 8) {
                    dragged = true;
                }
                if (dragged) {
                    LatLng center = fromScreen(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                    map.moveTo(new CameraPosition(center, map.camera.zoom), false);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.moveTo(map.camera, true);
                } else if (map.clickListener != null) {
                    map.clickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
