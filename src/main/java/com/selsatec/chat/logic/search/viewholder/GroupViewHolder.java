/*
 * Fills a search row for a group hit: header when withCategory is set, group avatar, group name
 * with the keyword highlighted, and an extra-info line built from the hit count. A hit without a
 * group entity is logged and skipped before any view is changed. describeMatch both returns the
 * text and makes the extra line visible, so it has to run after the line is hidden.
 */
package com.selsatec.chat.logic.search.viewholder;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.search.model.GroupHit;
import com.selvanor.chat.http.logic.dto.GroupEntity;

/**
 * 搜索结果UI显示中的“众数据Item”的布局对象封装类——“群组信息”的布局封装，包括：头像、昵称、群描述。
 */
public class GroupViewHolder extends AbstractViewHolder<GroupHit> {

    public GroupViewHolder(Fragment fragment, View view) {
        super(fragment, view);
    }

    public void bindGroup(String key, GroupHit searchResult, boolean withCategory) {
        Context context = fragment.getContext();

        GroupEntity g = searchResult.getGroup();
        if (g == null) {
            Log.w(GroupViewHolder.class.getSimpleName(), "GroupViewHolder中无效的GroupEntity，g=null!");
            return;
        }

        View categoryLayout = itemView.findViewById(R.id.search_result_item_categoryLL);
        categoryLayout.setVisibility(withCategory?View.VISIBLE : View.GONE);

        categoryView.setText(withCategory?"群组":null);// 分组名（如：群组、好友、聊天记录等）
        // 头像显示
        Glide.with(context).clear(this.avatarView);
        this.avatarView.setImageResource(R.drawable.groupchat_groups_icon_default_r21px);
        // Without a group id, only the default icon set above is shown.
        if (g.getG_id() != null) {
            AvatarLoader.loadGroupAvatar(Glide.with(context), g.getG_id(), this.avatarView, 7, false, R.drawable.groupchat_groups_icon_default_r21px);
        }

        // 主显示区：显示群名（关键字高亮）
        String groupNameRaw = g.getG_name(); // 原始的群名

        CharSequence spannable = WidgetUtils.highlightKeyword(context, groupNameRaw, key, R.color.common_list_light_red_for_text);
        nameView.setText(spannable != null ? spannable : groupNameRaw);

        // 更多信息（用于群信息才有）
        // 隐藏不需要的信息
        moreInfoView.setVisibility(View.GONE);
        // Count 1 gives "包含: key", and count 2 gives the text saying both the name and members
        // matched. Any other count leaves the line hidden and set to an empty string.
        String moreInfoString = describeMatch(searchResult.getCount(), key);
        if(moreInfoString != null) {
            moreInfoView.setText(moreInfoString);
        } else {
            moreInfoView.setText("");
        }
    }

    /**
     * 根据一些条件信息，描述关键字命中的结果字符串。
     *
     * @param matchCount 在群名和群成员备注命中的个数，请从 {@link GroupHit#getCount()} 中取得
     * @param key 查询的关键词
     * @return 描述字符串（将display在群列表中）
     */
    private String describeMatch(int matchCount, String key) {
        // Visibility is changed here as a side effect, and only for the two counts handled. For 0
        // or 3, the caller's GONE stays and null is returned.
        String str = null;
        switch (matchCount) {
            case 1:
                moreInfoView.setVisibility(View.VISIBLE);
                str = "包含: " + key;
                break;
            case 2:
                moreInfoView.setVisibility(View.VISIBLE);
                str = "群名称和群成员都包含: " + key;
                break;
        }
        return str;
    }

}
