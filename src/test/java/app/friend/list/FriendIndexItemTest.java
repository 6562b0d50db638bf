/*
 * Checks how a friend list is split into lettered sections: a friend is filed by its remark when
 * it has one, else by its nickname, and the first item under each letter is marked as the section
 * start.
 */
package app.friend.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvanor.chat.http.logic.dto.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendIndexItemTest {

    private static UserEntity user(String nickname, String remark) {
        UserEntity u = new UserEntity().setNickname(nickname);
        u.setFriendRemark(remark);
        return u;
    }

    @Test
    public void friendsAreSortedByLetterWithOthersUnderHashAtTheEnd() {
        List<UserEntity> users = new ArrayList<>(Arrays.asList(
                user("9lives", null), user("bob", null), user("张三", null),
                user("zed", "Andy"), user("alice", null)));

        List<FriendIndexItem> items = FriendIndexItem.fromUserInfos(users);

        StringBuilder order = new StringBuilder();
        for (FriendIndexItem item : items)
            order.append(item.getSectionLetter()).append(item.isSectionStart() ? "*" : "").append(' ');
        // alice and zed (remark Andy) share A, bob opens B, the Chinese nickname opens Z, and
        // 9lives, starting with a digit, falls last under #, its sort name starting with '{',
        // which follows 'z' in ASCII.
        assertEquals("A* A B* Z* #* ", order.toString());
        assertEquals("alice", items.get(0).getUser().getNickname());
        assertEquals("张三", items.get(3).getUser().getNickname());
        assertTrue(items.get(4).getSortName().startsWith("{"));
        assertFalse(items.get(1).isSectionStart());
    }
}
