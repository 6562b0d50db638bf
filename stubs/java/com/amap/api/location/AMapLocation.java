// Stand-in for the AMap location SDK's AMapLocation: a position with an error code (0 = success)
// and, when a place of the local table (Places) is near, its address. Plain fields, so Gson can
// store and read it.
package com.amap.api.location;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.List;

/**
 * Unlike AMap's AMapLocation, this class does not extend android.location.Location, so Location
 * methods such as getAccuracy or getTime are absent.
 */
public class AMapLocation {
    private double latitude;
    private double longitude;
    private int errorCode;
    private String errorInfo;
    private String province, city, cityCode, district, adCode, street, poiName, buildingId, address, description;

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** A fix at the given point; the address comes from the nearest table place within 1 km. */
    AMapLocation(double latitude, double longitude, boolean needAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.errorInfo = "success";
        List<Integer> near = needAddress ? Places.near(new LatLonPoint(latitude, longitude), 1000) : null;
        if (near != null && !near.isEmpty()) {
            int p = near.get(0);
            province = Places.field(p, 2);
            city = Places.field(p, 3);
            cityCode = Places.field(p, 4);
            district = Places.field(p, 5);
            adCode = Places.field(p, 6);
            street = Places.field(p, 8);
            poiName = Places.field(p, 1);
            buildingId = Places.field(p, 0);
            address = province + (city.equals(province) ? "" : city) + district + street + "靠近" + poiName;
            description = "在" + poiName + "附近";
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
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

    public String getStreet() {
        return street;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AMapLocation[" + latitude + "," + longitude + ",errorCode=" + errorCode + "," + address + "]";
    }
}
