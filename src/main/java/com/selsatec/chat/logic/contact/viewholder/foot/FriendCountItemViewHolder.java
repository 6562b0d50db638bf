package com.selsatec.chat.logic.contact.viewholder.foot;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.friend.list.FooterItem;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.FriendListAdapter;

import java.text.MessageFormat;

/**
 * 底部条目：显示好友总数。
 */
public class FriendCountItemViewHolder extends FooterItemViewHolder {

    private TextView countView;

    public FriendCountItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        countView = (TextView) itemView.findViewById(R.id.contact_item_footer_countView);
    }

    @Override
    public void onBind(FooterItem item) {
        countView.setText(MessageFormat.format(fragment.getString(R.string.contact_item_footer_count), adapter.getFriendCount()));
    }
}
