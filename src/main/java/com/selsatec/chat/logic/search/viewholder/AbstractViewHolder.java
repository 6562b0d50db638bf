/*
 * Base holder for one search result row. The constructor looks up the category label, avatar, name
 * and extra-info views in the row layout once. Subclasses then only set content when a row is
 * bound or reused, through their own bind methods.
 */
package com.selsatec.chat.logic.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 搜索结果UI显示中的Item对象的布局信息封装类.
 *
 * @param <R> “众数据Item”对象的数据的类型
 */
public abstract class AbstractViewHolder<R> extends RecyclerView.ViewHolder {
    /**
     * Hosting fragment. Subclasses use it for the context and to tie image loads to its lifecycle.
     */
    protected Fragment fragment;
    protected TextView categoryView;
    protected ImageView avatarView;
    protected TextView nameView;
    protected TextView moreInfoView;

    public AbstractViewHolder(Fragment fragment, View view) {
        super(view);

        this.fragment = fragment;

        // 类型参数R会遮蔽资源类R，因此这里使用完整类名
        categoryView = (TextView)view.findViewById(com.selsatec.chat.R.id.search_result_item_categoryView);
        avatarView = (ImageView)view.findViewById(com.selsatec.chat.R.id.search_result_item_avatarView);
        nameView = (TextView)view.findViewById(com.selsatec.chat.R.id.search_result_item_nameView);
        moreInfoView = (TextView)view.findViewById(com.selsatec.chat.R.id.search_result_item_moreInfoView);
    }
}
