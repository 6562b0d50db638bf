package com.selsatec.chat.logic.contact.viewholder.head;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.friend.list.HeaderItem;

import com.selsatec.chat.logic.contact.FriendListAdapter;

/**
 * 通讯录头部条目的ViewHolder基类（FriendListAdapter按(Fragment, FriendListAdapter, View)反射创建）。
 */
public class HeaderItemViewHolder extends RecyclerView.ViewHolder {

    protected Fragment fragment;
    protected FriendListAdapter adapter;

    public HeaderItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    /**
     * 绑定头部数据，固定内容的头部条目无需处理。
     */
    public void onBind(HeaderItem item) {
    }
}
