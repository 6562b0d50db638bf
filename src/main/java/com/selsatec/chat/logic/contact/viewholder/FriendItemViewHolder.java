package com.selsatec.chat.logic.contact.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.friend.list.FriendIndexItem;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.WidgetUtils;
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
    private TextView liveStatusView;

    public FriendItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        letterView = (TextView) itemView.findViewById(R.id.contact_item_friend_letterView);
        avatarView = (ImageView) itemView.findViewById(R.id.contact_item_friend_avatarView);
        nameView = (TextView) itemView.findViewById(R.id.contact_item_friend_nameView);
        liveStatusView = (TextView) itemView.findViewById(R.id.contact_item_friend_liveStatusView);
    }

    public void onBind(FriendIndexItem item) {
        letterView.setVisibility(item.isSectionStart() ? View.VISIBLE : View.GONE);
        letterView.setText(item.getSectionLetter());

        UserEntity user = item.getUser();
        nameView.setText(user.getNickNameWithRemark());
        // 在线状态：与聊天界面标题栏相同的文字和图标
        liveStatusView.setText(user.isOnline() ? R.string.chat_activity_livestatus_onlie_desc : R.string.chat_activity_livestatus_offline_desc);
        WidgetUtils.setLeftDrawable(itemView.getContext(), user.isOnline() ? R.drawable.sns_friend_list_form_item_status_online_ico2
                : R.drawable.sns_friend_list_form_item_status_offline_ico2, liveStatusView);

        Glide.with(fragment).clear(avatarView);
        avatarView.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);
        // 与AvatarLoader相同：头像URL由用户uid得出，有头像文件时才加载
        if (user.getUserAvatarFileName() != null)
            Glide.with(fragment).load(ChatLauncher.getAvatarUrl(user.getUser_uid()))
                    .placeholder(R.drawable.default_avatar_for_contact_40dp_21pxround).into(avatarView);
    }
}
