package com.selsatec.chat.logic.contact.viewholder.head;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.selsatec.chat.logic.contact.FriendListAdapter;

/**
 * “群组”头部条目（内容固定）。
 */
public class GroupItemViewHolder extends HeaderItemViewHolder {

    public GroupItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }
}
