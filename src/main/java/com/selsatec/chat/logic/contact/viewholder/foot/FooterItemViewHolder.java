package com.selsatec.chat.logic.contact.viewholder.foot;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.friend.list.FooterItem;

import com.selsatec.chat.logic.contact.FriendListAdapter;

/**
 * 通讯录底部条目的ViewHolder基类（FriendListAdapter按(Fragment, FriendListAdapter, View)反射创建）。
 */
public class FooterItemViewHolder extends RecyclerView.ViewHolder {

    protected Fragment fragment;
    protected FriendListAdapter adapter;

    public FooterItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    public void onBind(FooterItem item) {
    }
}
