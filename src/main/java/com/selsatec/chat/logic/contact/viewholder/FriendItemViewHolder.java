package com.selsatec.chat.logic.contact.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.friend.list.FriendIndexItem;

import com.bumptech.glide.Glide;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.FriendListAdapter;
import com.selvanor.chat.http.logic.dto.UserEntity;

import launcher.ChatLauncher;

/**
 * 通讯录好友条目：分组字母（仅分组首条显示）、头像、名字（备注优先）。
 */
public class FriendItemViewHolder extends RecyclerView.ViewHolder {

    private Fragment fragment;
    private TextView letterView;
    private ImageView avatarView;
    private TextView nameView;

    public FriendItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        letterView = (TextView) itemView.findViewById(R.id.contact_item_friend_letterView);
        avatarView = (ImageView) itemView.findViewById(R.id.contact_item_friend_avatarView);
        nameView = (TextView) itemView.findViewById(R.id.contact_item_friend_nameView);
    }

    public void onBind(FriendIndexItem item) {
        letterView.setVisibility(item.isSectionStart() ? View.VISIBLE : View.GONE);
        letterView.setText(item.getSectionLetter());

        UserEntity user = item.getUser();
        nameView.setText(user.getNickNameWithRemark());

        Glide.with(fragment).clear(avatarView);
        avatarView.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);
        // 与AvatarLoader相同：头像URL由用户uid得出，有头像文件时才加载
        if (user.getUserAvatarFileName() != null)
            Glide.with(fragment).load(ChatLauncher.getAvatarUrl(user.getUser_uid()))
                    .placeholder(R.drawable.default_avatar_for_contact_40dp_21pxround).into(avatarView);
    }
}
