/*
 * Wraps a user with the data an alphabetical friend list needs: a sort key, a section letter and a
 * flag marking the first row of each section. fromUserInfo builds the sort key by passing the
 * nickname-with-remark through SpellingConverter. It takes the upper-cased first character of that
 * result as the section letter, sending anything outside A–Z to "#". fromUserInfos builds one item
 * per user, sorts the items case-insensitively by sort key, then walks the sorted list to flag
 * where each run of equal section letters begins.
 */
package app.friend.list;

import android.text.TextUtils;
import android.util.Log;

import app.common.SpellingConverter;

import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设计原理：
 *  1) FriendIndexItem包装UserEntity，并多了
 *   A) 排序名字
 *   B) 排序字母索引
 *   C) 是否标记字母开始
 */
public class FriendIndexItem {

    private static final String TAG = "FriendIndexItem";

    private String sortName;
    /**
     * Defaults to "" so a user with an empty name still carries a non-null letter, which the
     * equals check in fromUserInfos relies on.
     */
    private String sectionLetter = "";
    private boolean sectionStart;

    private UserEntity user;

    public FriendIndexItem(UserEntity user) {
        this.user = user;
    }

    public static FriendIndexItem fromUserInfo(UserEntity user) {
        FriendIndexItem item = new FriendIndexItem(user);
        String nickNameWithRemark = user.getNickNameWithRemark();
        if (!TextUtils.isEmpty(nickNameWithRemark)) {
            String cleanName = SpellingConverter.toSpelling(nickNameWithRemark);
            // Example: a converter result of "zhang" gives 'Z', so the section letter is "Z".
            char firstLetter = cleanName.toUpperCase().charAt(0);
            String sectionIndex = "";
            if (firstLetter < 'A' || firstLetter > 'Z') { //特殊字符的索引都以"#"显示，且放在索引表的最后一行
                sectionIndex = "#";
                // '{' comes right after 'z' in character order, so under compareToIgnoreCase these
                // names sort after every A–Z name, putting the "#" section last.
                cleanName = "{" + cleanName;
            } else {
                sectionIndex += firstLetter;
            }
            item.setSectionLetter(sectionIndex);
            item.setSortName(cleanName);
        } else {
            // Empty names keep sectionLetter "" and sort before every other name, forming their
            // own leading section.
            item.setSortName("");
        }
        return item;
    }

    public static List fromUserInfos(List<UserEntity> userInfos) {
        List<FriendIndexItem> items = new ArrayList<>(userInfos.size());
        if (!userInfos.isEmpty()) {
            try {
                for (UserEntity userInfo : userInfos) {
                    FriendIndexItem item = FriendIndexItem.fromUserInfo(userInfo);
                    items.add(item);
                }
                // Sorting must finish before the marking loop, because section starts are detected
                // by comparing neighbours.
                Collections.sort(items, (o1, o2) -> o1.getSortName().compareToIgnoreCase(o2.getSortName()));

                String lastStartSectionIndex = null;
                for (FriendIndexItem item : items) {
                    String sectionIndex = item.getSectionLetter();
                    // The first sorted item always opens a section. After that, an item opens one
                    // only when its letter differs from the previous item's; letters A, A, B give
                    // true, false, true.
                    if (lastStartSectionIndex == null) {
                        item.setSectionStart(true);
                    } else {
                        if (!lastStartSectionIndex.equals(sectionIndex)) {
                            item.setSectionStart(true);
                        }
                    }
                    lastStartSectionIndex = sectionIndex;
                }
            } catch (Exception e) {
                Log.w(TAG, "【TODO Fix】FriendItemValue.fromUserInfos()方法中发生异常：" + e.getMessage(), e);
            }
        }
        return items;
    }

    public String getSectionLetter() {
        return sectionLetter;
    }

    public UserEntity getUser() {
        return user;
    }

    public String getSortName() {
        return sortName;
    }

    public boolean isSectionStart() {
        return sectionStart;
    }

    public void setSectionLetter(String sectionLetter) {
        this.sectionLetter = sectionLetter;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setSectionStart(boolean sectionStart) {
        this.sectionStart = sectionStart;
    }
}
