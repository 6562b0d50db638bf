/*
 * Recycler adapter for keyword search results over map POIs. updateResults swaps in a new list and
 * keyword and refreshes every row; each bind highlights the first match of the keyword in the
 * title and address. Rows keep no selection: the checkbox from the shared POI row layout is
 * hidden, and a tap only reports the row position to the listener.
 */
package com.selsatec.chat.logic.chat_root.sendlocation.impl;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.selsatec.chat.R;

import java.util.List;

import listener.OnItemClickListener;

public class SearchLocationListAdapter extends RecyclerView.Adapter<SearchLocationListAdapter.SearchViewHolder> {
    private static final String TAG = SearchLocationListAdapter.class.getSimpleName();
    private OnItemClickListener listener;
    private List items;
    /**
     * Starts empty so titles are shown plain until the first updateResults call.
     */
    private String keyword = "";

    private Context context;

    public SearchLocationListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Wraps only the first occurrence in a font tag and renders it through Html.fromHtml; for
     * "Central Park" and "Park", start is 8 and length 4, giving "Central <font
     * color=#ff6432>Park</font>". If text is null or lacks the keyword, the plain text comes back;
     * a thrown exception is logged and the plain text returned.
     */
    private static CharSequence highlightKeyword(String text, String keyword) {
        try {
            if (text != null && text.contains(keyword)) {
                int start = text.indexOf(keyword);
                int klen = keyword.length();
                String s = text.substring(0, start) + "<font color=#ff6432>"
                        + text.substring(start, start + klen) + "</font>" + text.substring(start + klen, text.length());
                CharSequence txt = Html.fromHtml(s);
                return txt;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return text;
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, int position) {
        holder.itemView.setTag(position);
        PoiItem item= (PoiItem) this.items.get(position);
        holder.checkBox.setVisibility(View.GONE);
        String text = item.getTitle();
        // The title skips highlighting for an empty keyword, while the address line below always
        // goes through highlightKeyword; with an empty keyword that inserts an empty font tag at
        // index 0, so the text shows without colour.
        if (TextUtils.isEmpty(this.keyword)) {
            holder.titleView.setText(text);
        } else {
            holder.titleView.setText(highlightKeyword(text, this.keyword));
        }
        text = item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet();
        holder.messageView.setText(highlightKeyword(text, this.keyword));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int p = (int)v.getTag();
                if (SearchLocationListAdapter.this.listener != null) {
                    SearchLocationListAdapter.this.listener.onItemClick(p);
                }

            }
        });
    }

    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.chatting_get_location_pio_item, parent, false);
        return new SearchViewHolder(view);
    }

    /**
     * The list is replaced by reference, not copied, so later changes to it show on the next
     * refresh.
     */
    public void updateResults(List items, String keyword) {
        this.keyword = keyword;
        this.items = items;
        super.notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView messageView;
        CheckBox checkBox;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.chatting_get_location_pio_item_tv_title);
            this.messageView = (TextView)itemView.findViewById(R.id.chatting_get_location_pio_item_tv_message);
            this.checkBox = (CheckBox)itemView.findViewById(R.id.chatting_get_location_pio_item_checkBox);
        }
    }
}
