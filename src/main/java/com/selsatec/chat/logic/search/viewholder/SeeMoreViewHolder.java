/*
 * Holds the single text view of the "see more" row. Binding appends the given suffix to the fixed
 * "查看更多" label; for example, suffix "好友" gives "查看更多好友".
 */
package com.selsatec.chat.logic.search.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.R;

/**
 * “查看更多”按钮Item对象的布局信息封装类（此布局很简单，就一个居中的TextView用于显示“查看更多”文字即可）。
 *
 */
public class SeeMoreViewHolder extends RecyclerView.ViewHolder {
    private TextView descView = null;

    public SeeMoreViewHolder(View view) {
        super(view);

        descView = (TextView)view.findViewById(R.id.search_result_item_see_more_descView);
    }

    public void bindSeeMore(String ext) {

        descView.setText("查看更多"+ext);
    }
}
