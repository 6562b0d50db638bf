/*
 * Map POI item that also carries an optional address text, which the POI list adapter shows
 * instead of joining province, city, ad name and snippet; it stays null until set.
 */
package com.selsatec.chat.logic.chat_root.sendlocation.impl;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class GetLocationPOIEntity extends PoiItem {
    private String locationContent = null;

    public GetLocationPOIEntity(String poiId, LatLonPoint point, String title, String snippet) {
        super(poiId, point, title, snippet);
    }

    public String getLocationContent() {
        return locationContent;
    }

    public void setLocationContent(String locationContent) {
        this.locationContent = locationContent;
    }
}
