// Stand-in for the AMap search SDK's PoiSearch: searches the local place table (Places) instead of
// AMap's servers and answers on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored here, since results come only from the local place table.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Matches keyword against name and address, the city (only without a bound) and the bound circle. */
    public void searchPOIAsyn() {
        List<Integer> candidates = bound != null ? Places.near(bound.center, bound.radius) : new ArrayList<Integer>();
        if (bound == null) {
            for (int i = 0; i < Places.size(); i++) {
                candidates.add(i);
            }
        }
        ArrayList<PoiItem> matches = new ArrayList<PoiItem>();
        for (int i : candidates) {
            PoiItem item = Places.poi(i);
            boolean keywordOk = query.keyword == null || query.keyword.isEmpty()
                    || item.getTitle().contains(query.keyword) || item.getSnippet().contains(query.keyword);
            boolean cityOk = bound != null || query.city == null || query.city.isEmpty()
                    || item.getCityName().contains(query.city) || query.city.contains(item.getCityName());
            if (keywordOk && cityOk) {
                matches.add(item);
            }
        }
        int pageCount = (matches.size() + query.pageSize - 1) / query.pageSize;
        int from = Math.min(query.pageNum * query.pageSize, matches.size());
        final PoiResult result = new PoiResult(query, pageCount,
                new ArrayList<PoiItem>(matches.subList(from, Math.min(from + query.pageSize, matches.size()))));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, 1000);
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum = 0;

        /**
         * The category argument is dropped, so results are not filtered by type, unlike AMap's
         * Query, which narrows the search by its category.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /** Results inside the circle always come nearest first. */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }
}
