// Stand-in for the AMap search SDK's RegeocodeAddress: the address of the nearest place of the local
// table (Places) within the query radius, and the places within it; empty when none is near.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private String province = "", city = "", cityCode = "", district = "", adCode = "", township = "", formatAddress = "";
    private final List<BusinessArea> businessAreas = new ArrayList<BusinessArea>();
    private final List<PoiItem> pois = new ArrayList<PoiItem>();

    static RegeocodeAddress near(LatLonPoint point, double radius) {
        RegeocodeAddress a = new RegeocodeAddress();
        List<Integer> near = Places.near(point, radius);
        for (int i : near) {
            a.pois.add(Places.poi(i));
        }
        if (!near.isEmpty()) {
            int p = near.get(0);
            a.province = Places.field(p, 2);
            a.city = Places.field(p, 3);
            a.cityCode = Places.field(p, 4);
            a.district = Places.field(p, 5);
            a.adCode = Places.field(p, 6);
            a.township = Places.field(p, 7);
            a.formatAddress = a.province + (a.city.equals(a.province) ? "" : a.city) + a.district + Places.field(p, 8);
            a.businessAreas.add(new BusinessArea(Places.field(p, 7)));
        }
        return a;
    }

    /** The table has no buildings or neighborhoods; the name falls back to township and address. */
    public String getBuilding() {
        return "";
    }

    public String getNeighborhood() {
        return "";
    }

    public String getTownship() {
        return township;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public List<BusinessArea> getBusinessAreas() {
        return businessAreas;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
