// Stand-in for AMap's place servers (the AMap SDK's POI search and geocoding): a small local table of
// places that the location, search and geocode stand-ins look up instead of asking AMap's servers.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    /** id, name, province, city, cityCode, district, adCode, businessArea, address, latitude, longitude */
    private static final Object[][] TABLE = {
            {"B000A8UIN8", "天安门广场", "北京市", "北京市", "010", "东城区", "110101", "天安门", "东长安街", 39.903179, 116.397755},
            {"B000A8UIN9", "故宫博物院", "北京市", "北京市", "010", "东城区", "110101", "天安门", "景山前街4号", 39.916345, 116.397155},
            {"B000A7BM4H", "王府井步行街", "北京市", "北京市", "010", "东城区", "110101", "王府井", "王府井大街", 39.911477, 116.410476},
            {"B000A83M61", "北京西站", "北京市", "北京市", "010", "丰台区", "110106", "六里桥", "莲花池东路118号", 39.894914, 116.321317},
            {"B000A80WJ6", "国家图书馆", "北京市", "北京市", "010", "海淀区", "110108", "白石桥", "中关村南大街33号", 39.943866, 116.323658},
            {"B00155GTQM", "外滩", "上海市", "上海市", "021", "黄浦区", "310101", "外滩", "中山东一路", 31.240018, 121.490317},
            {"B00155L3R3", "东方明珠", "上海市", "上海市", "021", "浦东新区", "310115", "陆家嘴", "世纪大道1号", 31.239703, 121.499718},
            {"B00155JD5V", "人民广场", "上海市", "上海市", "021", "黄浦区", "310101", "人民广场", "人民大道120号", 31.231706, 121.475164},
            {"B00156A5W4", "上海虹桥站", "上海市", "上海市", "021", "闵行区", "310112", "虹桥", "申贵路1500号", 31.194062, 121.320205},
            {"B00140TWY1", "广州塔", "广东省", "广州市", "020", "海珠区", "440105", "赤岗", "阅江西路222号", 23.106414, 113.324553},
            {"B00140S5HY", "广州南站", "广东省", "广州市", "020", "番禺区", "440113", "石壁", "石兴大道", 22.988641, 113.269105},
    };

    private Places() {
    }

    public static int size() {
        return TABLE.length;
    }

    public static String field(int place, int column) {
        return (String) TABLE[place][column];
    }

    public static LatLonPoint point(int place) {
        return new LatLonPoint((Double) TABLE[place][9], (Double) TABLE[place][10]);
    }

    public static PoiItem poi(int place) {
        Object[] r = TABLE[place];
        PoiItem item = new PoiItem((String) r[0], point(place), (String) r[1], (String) r[8]);
        item.setProvinceName((String) r[2]);
        item.setCityName((String) r[3]);
        item.setCityCode((String) r[4]);
        item.setAdName((String) r[5]);
        item.setAdCode((String) r[6]);
        item.setBusinessArea((String) r[7]);
        return item;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dLat = la2 - la1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Places within radius metres of center, nearest first. */
    public static List<Integer> near(LatLonPoint center, double radius) {
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < TABLE.length; i++) {
            if (distance(center, point(i)) <= radius) {
                found.add(i);
            }
        }
        Collections.sort(found, (x, y) -> Double.compare(distance(center, point(x)), distance(center, point(y))));
        return found;
    }
}
