// Stand-in for the AMap search SDK's RegeocodeQuery (a point to reverse-geocode within a radius).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    final float radius;

    /**
     * latLonType is ignored in this stub, unlike AMap, which reads it to know whether the point is
     * in GPS or AMap coordinates.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
