/*
 * Manages the location screen's result area: it looks up the list, spinner and empty-state views
 * in a host activity and switches which one is visible. It owns the item list and hands the same
 * instance to its adapter, so subclasses fill getItems() and refresh the adapter themselves.
 * Selection changes in the adapter are forwarded to the abstract onSelectionChanged. Switching to
 * the spinner or empty state also empties the list and clears the selection.
 */
package com.selsatec.chat.logic.chat_root.sendlocation.impl;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GetLocationPOIListUIWrapper {
    protected GetLocationPOIListAdapter adapter = null;
    private RecyclerView recyclerView;
    private Animation loadingAnimation;
    private ImageView progressView;
    private View noDataView;
    private TextView noDataHintView;
    private Activity activity;
    private List items;

    /**
     * The activity must already have its content view set, since initViews runs here and looks up
     * views by id.
     */
    public GetLocationPOIListUIWrapper(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList();
        this.initViews();
    }

    private void initViews() {
        this.recyclerView = this.activity.findViewById(R.id.chatting_get_location_activity_data_recyclerview);
        this.loadingAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.widget_loading_big1);
        this.progressView = this.activity.findViewById(R.id.chatting_get_location_activity_progress_view);
        this.noDataView = this.activity.findViewById(R.id.chatting_get_location_activity_nodata_LL);
        this.noDataHintView = this.activity.findViewById(R.id.chatting_get_location_activity_nodata_hintView);
        // Anonymous subclass routes the adapter's selection hook to this wrapper's abstract
        // method.
        this.adapter = new GetLocationPOIListAdapter(this.activity, this.items) {
            protected void onSelectionChanged() {
                GetLocationPOIListUIWrapper.this.onSelectionChanged();
            }
        };
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView.setAdapter(this.adapter);
    }

    public GetLocationPOIListAdapter getAdapter() {
        return this.adapter;
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Clears the selection, which also fires onSelectionChanged, and scrolls back to the top.
     */
    public void reset() {
        this.adapter.clearSelection();
        this.recyclerView.smoothScrollToPosition(0);
    }

    protected abstract void onSelectionChanged();

    public GetLocationPOIListUIWrapper setNoDataHint(String hint) {
        this.noDataHintView.setText(hint);
        return this;
    }

    public GetLocationPOIListUIWrapper setContentType(ContentType type) {
        switch(type) {
            case data:
                this.recyclerView.setVisibility(View.VISIBLE);
                this.progressView.setVisibility(View.GONE);
                // The spinner's animation is stopped whenever it is hidden; the progress case
                // restarts it each time it is shown.
                this.progressView.clearAnimation();
                this.noDataView.setVisibility(View.GONE);
                break;
            case noData:
                this.recyclerView.setVisibility(View.GONE);
                this.progressView.setVisibility(View.GONE);
                this.progressView.clearAnimation();
                this.noDataView.setVisibility(View.VISIBLE);
                // Clearing the shared list and then resetting the selection to -1 rebinds the
                // adapter, so no stale rows or checked item remain.
                this.items.clear();
                this.adapter.setSelectedPosition(-1);
                break;
            case progress:
                this.recyclerView.setVisibility(View.GONE);
                this.progressView.setVisibility(View.VISIBLE);
                this.progressView.startAnimation(this.loadingAnimation);
                this.noDataView.setVisibility(View.GONE);
                this.items.clear();
                this.adapter.setSelectedPosition(-1);
        }

        return this;
    }

    /**
     * Sets the hint text first, then hides the list and spinner and empties the items.
     */
    public void showNoData(String hint) {
        this.setNoDataHint(hint);
        this.setContentType(ContentType.noData);
    }

    public static enum ContentType {
        data,
        noData,
        progress;

        private ContentType() {
        }
    }
}
