/*
 * Fills a search row for one matching message: header when bFirst is set, a short date, the
 * message text with the keyword highlighted, and the sender's avatar and name. The sender is
 * resolved in order: the local user, then a cached contact, then a cached alarm entry, with a
 * fallback name from MsgSummaryViewHolder.getSenderName. Until a better name is found, the row
 * keeps the sender display name carried by the message.
 */
package com.selsatec.chat.logic.search.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.search.model.MsgDetailContentDTO;
import com.selvanor.chat.http.logic.dto.TimeToolKit;
import com.selvanor.chat.http.logic.dto.UserEntity;

import alarm.AlarmItem;

import app.config.AppComponents;

import util.StringUtils;

/**
 * 搜索结果UI显示中的“众数据Item”的布局对象封装类——“聊天记录详情”的布局封装，包括：头像、昵称、时间日期、具体聊天内容。
 */
public class MsgDetailViewHolder extends AbstractViewHolder<MsgDetailContentDTO> {
    /**
     * Date label looked up by this subclass, in addition to the views the base class finds.
     */
    protected TextView dateView;

    public MsgDetailViewHolder(Fragment fragment, View view) {
        super(fragment, view);

        dateView = (TextView)view.findViewById(R.id.search_result_item_dateView);
    }

    public void bindMsgDetail(String keyWord, MsgDetailContentDTO mdc, boolean bFirst) {
        itemView.findViewById(R.id.search_result_item_categoryLL).setVisibility(bFirst?View.VISIBLE : View.GONE);// 分组名（如：群组、好友、聊天记录等）
        categoryView.setText(bFirst?"聊天记录":null);

        dateView.setText(TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(mdc.getDate()), false, false));

        CharSequence spannable = WidgetUtils.highlightKeyword(fragment.getContext(), mdc.getText(), keyWord, R.color.common_list_light_red_for_text);
        // The message text goes to the extra-info line; the name line is set from the resolved
        // sender at the end.
        moreInfoView.setText(spannable!=null?spannable : mdc.getText());

        // 头像显示
        Glide.with(fragment).clear(this.avatarView);
        this.avatarView.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);
        // 头像显示
        String senderId = mdc.getSenderId();
        String nickName = mdc.getSenderDisplayName();

        String userAvatarFileName = null;
        AppComponents appComponent = MyApplication.getInstance().getAppComponent();
        UserEntity myself = appComponent.getLocalUserInfo();
        // The sender is checked against the local user before the null check, so isSelf is
        // called even when senderId is null.
        boolean isMyself = GroupOwnership.isSelf(senderId);
        // A null sender keeps the default avatar and the display name taken from the message.
        if(senderId != null) {
            boolean needPlaceHolder;
            // 聊天发起方不是我自己
            if (!isMyself) {
                // 先从缓存中查找此人信息（聊天记录中，都有此人信息，所有从缓存中查就行了）
                UserEntity friend = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(senderId);
                if(friend != null) {
                    userAvatarFileName = friend.getUserAvatarFileName();
                    nickName = friend.getNickNameWithRemark();
                    // A placeholder is requested only when the cached contact has no avatar file
                    // name.
                    needPlaceHolder = StringUtils.isEmpty(userAvatarFileName, true);
                } else {
                    // 如果此人联系人缓存信息中没有找到（如：删除联系人后又恢复了消息交流）获取缓存的临时头像
                    AlarmItem last = MyApplication.getInstance().getAppComponent().getAlarmCache().getAlarm(8, senderId);
                    if (last != null) {
                        userAvatarFileName = last.getAvatarFileName();
                    }
                    nickName = MsgSummaryViewHolder.getSenderName(senderId);
                    needPlaceHolder = true;
                }
            } else {
                // 聊天发起方是我自己
                if (myself != null) {
                    userAvatarFileName = myself.getUserAvatarFileName();
                    nickName = myself.getNickname();
                }
                needPlaceHolder = false;
            }

            AvatarLoader.loadAvatarForFragment(fragment, senderId, userAvatarFileName, this.avatarView, 7, R.drawable.default_avatar_for_contact_40dp_21pxround, needPlaceHolder, false);
        }

        nameView.setText(nickName);
    }
}
