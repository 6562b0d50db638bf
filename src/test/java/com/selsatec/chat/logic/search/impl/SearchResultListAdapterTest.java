/*
 * Unit-tests how SearchResultListAdapter lays out one result section, without any activity.
 * friends() gives a handler whose only working parts are its title and row layout. The test counts
 * rows and checks view types for a section of five results, first without and then with auto
 * focus.
 */
package com.selsatec.chat.logic.search.impl;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.search.model.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.search.result.SearchResultHandler;

@RunWith(RobolectricTestRunner.class)
public class SearchResultListAdapterTest {

    /**
     * The other handler methods are empty or return null, because the adapter only counts and
     * types rows here.
     */
    private static SearchResultHandler friends() {
        return new SearchResultHandler() {
            public String getTitle() { return "好友"; }
            public int getLayoutRes() { return R.layout.search_result_item_friend; }
            public void onBindWithFlag(Fragment f, RecyclerView.ViewHolder h, Object t, boolean flag) { }
            public RecyclerView.ViewHolder createHolder(Fragment f, ViewGroup p, int viewType) { return null; }
            public void onBind(Fragment f, RecyclerView.ViewHolder h, View v, Object e) { }
            public void onMoreClick(Fragment f, View v) { }
            public List queryResults(String keyword, boolean showAllResult) { return null; }
        };
    }

    @Test
    public void sectionShowsThreeRowsAndSeeMoreUnlessAutoFocused() {
        List rows = Arrays.asList("a", "b", "c", "d", "e");
        SearchResultListAdapter adapter = new SearchResultListAdapter(null);
        adapter.addResult(new SearchResult(friends(), rows));
        // Five results collapse to three rows plus one see-more row, giving 4. Result rows use the
        // handler's layout id as their view type, and the see-more row at index 3 uses type 1.
        assertEquals(4, adapter.getItemCount());
        assertEquals(R.layout.search_result_item_friend, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(3));

        // The section is cleared first, so the second count is not added to the first.
        adapter.clear();
        // setAutoFocus returns the handler, so it chains. With auto focus all five rows show and
        // there is no see-more row, so index 4 is still a result row.
        adapter.addResult(new SearchResult(friends().setAutoFocus(true), rows));
        assertEquals(5, adapter.getItemCount());
        assertEquals(R.layout.search_result_item_friend, adapter.getItemViewType(4));
    }
}
