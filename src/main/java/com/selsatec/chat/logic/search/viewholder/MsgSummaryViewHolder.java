/*
 * Fills a search row that summarises message hits in one conversation. It shows a header when
 * bFirst is set, then either the single hit's date and highlighted text or a hit count, then the
 * conversation's avatar and name. Chat type 0 resolves the id as a user through contacts and
 * cached alarm entries; any other type resolves it as a group. getSenderName is shared with
 * MsgDetailViewHolder as the fallback name for a user not found in contacts.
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
import com.selsatec.chat.logic.search.model.MsgSummaryContentDTO;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.TimeToolKit;
import com.selvanor.chat.http.logic.dto.UserEntity;

import alarm.AlarmItem;

import util.StringUtils;

/**
 * 搜索结果UI显示中的“众数据Item”的布局对象封装类——“聊天记录汇总”的布局封装，包括：头像、昵称、时间日期、汇总个数与第一个结果等。
 */
public class MsgSummaryViewHolder extends AbstractViewHolder<MsgSummaryContentDTO> {
    protected TextView dateView;

    public MsgSummaryViewHolder(Fragment fragment, View view) {
        super(fragment, view);

        dateView = (TextView)view.findViewById(R.id.search_result_item_dateView);
    }

    /**
     * 因找不到用户的昵称而采用的默认显示文本。
     *
     * @param uid 指定用户的UID
     * @return 替代昵称
     */
    public static String getSenderName(String uid) {
        // Uses the title of the cached alarm entry for this uid. Otherwise it builds a stranger
        // label; for example, uid "u42" gives "陌生人（UID: u42）".
        String nickname = null;
        // 先看Alarm中是否有缓存的此人信息
        int lastMsgType = 8;
        AlarmItem last = MyApplication.getInstance().getAppComponent().getAlarmCache().getAlarm(lastMsgType, uid);
        if (last != null) {
            nickname = last.getTitle();
        } else {
            nickname = "陌生人（UID: " + uid + "）";
        }
        return nickname;
    }

    public void bindMsgSummary(String keyWord, MsgSummaryContentDTO s, boolean bFirst) {
        itemView.findViewById(R.id.search_result_item_categoryLL).setVisibility(bFirst?View.VISIBLE : View.GONE);// 分组名（如：群组、好友、聊天记录等）
        categoryView.setText(bFirst?"聊天记录":null);

        // 只有1条结果时才显示日期和具体的聊天内容
        if(s.getResultCount() == 1) {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(s.getDate()), false, false));

            // 单的聊天记录结果显示具体的聊天文字（同时关键字高亮）
            String text = s.getText();
            CharSequence spannable = WidgetUtils.highlightKeyword(fragment.getContext(), text, keyWord, R.color.common_list_light_red_for_text);
            moreInfoView.setText(spannable != null ? spannable : text);
        } else {
            // The date is cleared as well as hidden, so a reused row keeps no old date. For
            // example, 3 hits show "3条相关的聊天记录" with no date.
            dateView.setVisibility(View.GONE);
            // 隐藏不需要的信息
            dateView.setText(null);

            // 多的聊天记录则显示“x条相关的聊天记录”
            moreInfoView.setText(s.getResultCount() + "条相关的聊天记录");
        }

        // 头像显示
        Glide.with(fragment).clear(this.avatarView);
        // The default icon matches the chat type, so it shows while the real avatar loads, or
        // stays if the id is null.
        if(s.getChatType() == 0) {
            this.avatarView.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);
        } else {
            this.avatarView.setImageResource(R.drawable.groupchat_groups_icon_default_r21px);
        }
        // 头像显示
        String id = s.getDataId(); // 单聊id是uid，群聊的id当然是gid了
        // The raw id is the name until a lookup replaces it. A null id skips both lookups, so the
        // name line is set to null over the default icon.
        String name = id;
        if (id != null) {
            if (s.getChatType() == 0) {
                // 单聊：先从缓存中找找有无此friend信息，有的话显示名称备注
                String nickName = null;
                String userAvatarFileName = null;

                // Stays true unless a cached contact has a non-blank avatar file name.
                boolean needPlaceHolder = true;


                // 先从缓存中查找此人信息
                UserEntity friend = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(id);
                if(friend != null) {
                    userAvatarFileName = friend.getUserAvatarFileName();
                    nickName = friend.getNickNameWithRemark();
                    needPlaceHolder = StringUtils.isEmpty(userAvatarFileName, true);
                } else {
                    // 如果此人联系人缓存信息中没有找到（如：删除联系人后又恢复了消息交流）获取缓存的临时头像
                    AlarmItem last = MyApplication.getInstance().getAppComponent().getAlarmCache().getAlarm(8, id);
                    if (last != null) {
                        userAvatarFileName = last.getAvatarFileName();
                    }
                    nickName = MsgSummaryViewHolder.getSenderName(id);
                    needPlaceHolder = true;
                }

                AvatarLoader.loadAvatarForFragment(fragment, id, userAvatarFileName, this.avatarView, 7, R.drawable.default_avatar_for_contact_40dp_21pxround, needPlaceHolder, false);

                name = nickName;
            } else {
                // 群聊：从数据库表中查询对应的群名称
                String groupName = null;
                // An unknown group falls back to its id as the name; the group avatar is loaded by
                // id either way.
                GroupEntity g = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(id);

                if(g != null) {
                    groupName = g.getG_name();
                } else {
                    groupName = id;
                }
                // 群头像加载（群头像也是指定本id用作本地头像文件的唯一id）
                AvatarLoader.loadGroupAvatar(Glide.with(fragment), id, this.avatarView, 7, false, R.drawable.groupchat_groups_icon_default_r21px);

                name = groupName;
            }
        }

        nameView.setText(name);

    }
}
