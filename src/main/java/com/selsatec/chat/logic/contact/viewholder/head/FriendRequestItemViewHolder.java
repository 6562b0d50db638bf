package com.selsatec.chat.logic.contact.viewholder.head;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.friend.list.HeaderItem;
import app.friend.list.IndexItem;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.FriendListAdapter;

/**
 * “好友请求”头部条目：index为未读请求数，大于0时显示角标。
 */
public class FriendRequestItemViewHolder extends HeaderItemViewHolder {

    private TextView badgeView;

    public FriendRequestItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        badgeView = (TextView) itemView.findViewById(R.id.contact_item_header_friendreq_badgeView);
    }

    @Override
    public void onBind(HeaderItem item) {
        int unread = item instanceof IndexItem ? ((IndexItem) item).getIndex() : 0;
        badgeView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        badgeView.setText(String.valueOf(unread));
    }
}
