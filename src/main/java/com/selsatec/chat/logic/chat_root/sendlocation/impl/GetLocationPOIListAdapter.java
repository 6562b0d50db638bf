/*
 * Recycler adapter for a single-choice list of nearby map POIs. It reads items from a list it
 * shares with its creator, so changes to that list show after the next notify. Tapping a row
 * stores its position as the selection and rebinds all rows so only that row's checkbox is ticked.
 * It then runs the onSelectionChanged hook and finally tells the click listener.
 * getSelectedLocation turns the chosen item into a LocationMeta.
 */
package com.selsatec.chat.logic.chat_root.sendlocation.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;

import java.util.List;

import listener.OnItemClickListener;
import util.StringUtils;

public class GetLocationPOIListAdapter extends RecyclerView.Adapter<GetLocationPOIListAdapter.PoiViewHolder> {
    private OnItemClickListener listener;
    /**
     * -1 means nothing is chosen.
     */
    private int selectedPosition = -1;

    private Context context;
    /**
     * Raw list of PoiItem objects held by reference, not copied, so the creator may change it.
     */
    private List items;

    public GetLocationPOIListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Clamps the stored position into the list range, so with no selection it still yields the
     * first item: with 5 items, -1 gives item 0 and 7 gives item 4. Returns null only when the
     * list is null or empty.
     */
    public LocationMeta getSelectedLocation() {
        if (this.items != null && this.items.size() > 0) {
            int position = this.getSelectedPosition();
            if (position < 0) {
                position = 0;
            } else if (position >= this.items.size()) {
                position = this.items.size() - 1;
            }

            PoiItem item= (PoiItem) this.items.get(position);
            LocationMeta locationMeta = new LocationMeta();
            locationMeta.setLocationTitle(item.getTitle());
            locationMeta.setLatitude(item.getLatLonPoint().getLatitude());
            locationMeta.setLongitude(item.getLatLonPoint().getLongitude());
            // Prefers the entity's own text; other POI items get province, city, ad name and
            // snippet joined with no separators.
            if (item instanceof GetLocationPOIEntity) {
               locationMeta.setLocationContent(((GetLocationPOIEntity)item).getLocationContent());
            } else {
                locationMeta.setLocationContent(item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
            }
            return locationMeta;
        } else {
            return null;
        }
    }

    public void clearSelection() {
        this.setSelectedPosition(-1);
        super.notifyDataSetChanged();
    }

    public void onBindViewHolder(final PoiViewHolder holder, int position) {
        // The position is stored as a tag so the click listener reads this row's index at click
        // time.
        holder.itemView.setTag(position);
        PoiItem item = (PoiItem)this.items.get(position);
        // Every row is rebound on a selection change, so each bind sets its checkbox explicitly
        // rather than keeping recycled state.
        if (position == this.getSelectedPosition()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.titleView.setText(item.getTitle());
        String locationContent = "";
        if (item instanceof GetLocationPOIEntity) {
            locationContent = ((GetLocationPOIEntity)item).getLocationContent();
        } else {
            locationContent = item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet();
        }
        // When no address text is available, shows the point's longitude and latitude with Chinese
        // labels.
        if (StringUtils.isEmpty(locationContent, true)) {
            locationContent = "经度：" + item.getLatLonPoint().getLongitude() + " 纬度：" + item.getLatLonPoint().getLatitude();
        }
        holder.messageView.setText(locationContent);
        holder.itemView.setOnClickListener((v) -> {
            int p = (int)v.getTag();
            // The selection is stored and the hook run before the listener fires, so the listener
            // already sees the new position via getSelectedPosition.
            this.setSelectedPosition(p);
            if (this.listener != null) {
                this.listener.onItemClick(p);
            }

        });
    }

    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.chatting_get_location_pio_item, parent, false);
        return new PoiViewHolder(view);
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empty hook for subclasses; it runs after every selection change, including clears to -1.
     */
    protected void onSelectionChanged() {
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        super.notifyDataSetChanged();
        this.onSelectionChanged();
    }

    static class PoiViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView messageView;
        CheckBox checkBox;

        public PoiViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.chatting_get_location_pio_item_tv_title);
            this.messageView = (TextView)itemView.findViewById(R.id.chatting_get_location_pio_item_tv_message);
            this.checkBox = (CheckBox)itemView.findViewById(R.id.chatting_get_location_pio_item_checkBox);
        }
    }
}
