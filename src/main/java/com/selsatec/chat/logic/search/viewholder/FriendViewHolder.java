/*
 * Fills a search row for a contact. The category header shows only when bFirst is set, and the
 * main line prefers the remark over the nickname, with the search keyword highlighted where it is
 * found. When a remark exists but does not contain the keyword, the nickname moves to the
 * extra-info line, so a hit in the nickname stays visible. The avatar is reset to a default image,
 * then loaded only if the contact has a non-blank avatar file name.
 */
package com.selsatec.chat.logic.search.viewholder;

import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selvanor.chat.http.logic.dto.UserEntity;

import util.StringUtils;

/**
 * 搜索结果UI显示中的Item对象的布局信息封装类：“众数据Item”中的“Friend好友信息”布局对象封装。
 *
 */
public class FriendViewHolder extends AbstractViewHolder<UserEntity> {

    public FriendViewHolder(Fragment fragment, View view) {
        super(fragment, view);
    }

    public void bindFriend(String keyWord, UserEntity f, boolean bFirst) {
        itemView.findViewById(R.id.search_result_item_categoryLL).setVisibility(bFirst?View.VISIBLE : View.GONE);// 分组名（如：群组、好友、聊天记录等）
        categoryView.setText(bFirst?"好友":null);

        // 本布局不需要
        moreInfoView.setVisibility(View.GONE);

        String nickNameRaw = f.getNickname(); // 原始的昵称
        CharSequence nickName = nickNameRaw;

        String remarkNameRaw = f.getFriendRemark(); // 原始的备注
        CharSequence remarkName = remarkNameRaw;
        // 先匹配好友的备注名（用于后面可能的高亮匹配使用，见下面）
        boolean remarkNameMatched = false;
        // 如果好友备注存在才有必要继续处理（否则没必要）
        boolean remarkNameNull = StringUtils.isEmpty(remarkNameRaw, true);
        if (!remarkNameNull && keyWord != null) {
            // The test ignores case. Remark "Bob" with keyword "bo" matches, so the remark itself
            // is highlighted. With keyword "ali" it does not match, so a nickname "Alice" is shown
            // highlighted as "昵称: Alice" under the plain remark.
            remarkNameMatched = remarkNameRaw.toLowerCase().contains(keyWord.toLowerCase());
        }

        // 主显示区：既然是好友，就是只显示备注，如果备注为null，才显示昵称
        if (!remarkNameNull) {
            // 备注名中，是否有搜索关键字的高亮匹配处理呢？
            if (remarkNameMatched) {
                // 匹配到了就高亮显示备注名
                CharSequence spannable = WidgetUtils.highlightKeyword(fragment.getContext(), remarkNameRaw, keyWord, R.color.common_list_light_red_for_text);
                nameView.setText(spannable != null ? spannable : remarkName);
            } else {
                // 如果没有匹配到关键字，则尝试昵称中匹配并高亮（因为可能是用户搜索的是昵称，而生成好友列表的时候会用备注优先策略，所以要在这里决定到底显示哪个）
                // 主显示区当然显示到备注吧
                nameView.setText(remarkName);
                // 更多信息区要高亮显示“昵称”
                moreInfoView.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannable = WidgetUtils.highlightKeyword(fragment.getContext(), nickNameRaw, keyWord, R.color.common_list_light_red_for_text);
                // When no highlighted text comes back, the bare nickname is shown without the
                // prefix.
                moreInfoView.setText(spannable!=null?new SpannableStringBuilder("昵称: ").append(spannable) : nickName);
            }
        } else {
            // 木有备注名，则在主显示区显示昵称就好了
            CharSequence spannable = WidgetUtils.highlightKeyword(fragment.getContext(), nickNameRaw, keyWord, R.color.common_list_light_red_for_text);
            nameView.setText(spannable!=null?spannable : nickName);
        }

        // 头像显示
        Glide.with(fragment).clear(this.avatarView);
        this.avatarView.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);
        // 头像显示
        String userAvatarFileName = f.getUserAvatarFileName();
        if (!StringUtils.isEmpty(userAvatarFileName, true)) {
            AvatarLoader.loadAvatarForFragment(fragment, f.getUser_uid(), userAvatarFileName, this.avatarView, 7, R.drawable.default_avatar_for_contact_40dp_21pxround, false, false);
        }
    }
}
