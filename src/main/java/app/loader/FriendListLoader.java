package app.loader;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.FriendCache;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import chattask.UserLoadTask;

/**
 * Run after each (re)connect of the IM link: fetches the friend list again and brings the cached
 * friends' online states up to date (they were all set offline when the link dropped); friends the
 * cache does not hold yet are added, and those the server no longer lists are removed.
 */
public class FriendListLoader extends UserLoadTask {

    public FriendListLoader(Context context) {
        super(context);
    }

    @Override
    protected void onLoadComplete(ArrayList entitys) {
        FriendCache friends = MyApplication.from(context).getAppComponent().getFriendsProvider();
        // Collects every uid the server sent, so cached friends missing from it can be found
        // below.
        Set<String> listed = new HashSet<>();
        for (Object o : entitys) {
            // entitys must hold only UserEntity objects; anything else throws ClassCastException.
            UserEntity fresh = (UserEntity) o;
            listed.add(fresh.getUser_uid());
            UserEntity cached = friends.findFriend(fresh.getUser_uid());
            // New friends are appended after the existing ones.
            if (cached == null)
                friends.addFriendAt(friends.getFriendCount(), fresh);
            else if (fresh.isOnline())
                cached.online();
            else
                cached.offline();
        }
        // friends the server no longer lists (the other side deleted the friendship) leave the cache
        for (int i = friends.getFriendCount() - 1; i >= 0; i--) {
            // Walking from the end keeps the indexes not yet visited valid after removeFriendAt.
            String uid = ((UserEntity) friends.getFriendList().get(i)).getUser_uid();
            if (!listed.contains(uid))
                friends.removeFriendAt(i, uid);
        }
    }
}
