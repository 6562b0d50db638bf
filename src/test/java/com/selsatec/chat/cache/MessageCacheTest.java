/*
 * Checks the per-chat message caches against the database behind them. A single chat's messages
 * written through one cache are read back in date order by a new cache and removed from both. A
 * group chat cache trims itself once it holds sixty messages.
 */
package com.selsatec.chat.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class MessageCacheTest {

    private Context ctx;

    private static Message msg(long date, String fp) {
        Message m = new Message("f1", "f1", date, "text " + fp, 0);
        m.setFingerPrintOfProtocal(fp);
        return m;
    }

    @Before
    public void setUp() {
        ctx = MyApplication.getInstance();
        UserEntity me = new UserEntity();
        // the database outlives each test's application: a fresh account keeps other tests' rows out
        me.setUser_uid("u" + System.nanoTime());
        MyApplication.getInstance().getAppComponent().setLocalUserInfo(me);
    }

    @Test
    public void addedMessagesAreStoredInOrderAndRemovedFromCacheAndDatabase() {
        MessageCache cache = new MessageCache();
        cache.addMessage(ctx, "f1", msg(1000, "fp1"));
        cache.addMessage(ctx, "f1", msg(2000, "fp2"));

        // a new cache (next app start) reads the chat back from the database, oldest first
        MessageCache reloaded = new MessageCache();
        assertEquals(2, reloaded.getObservable(ctx, "f1").size());
        // fp1, dated 1000, is the oldest, so it sits at index 0 and fp2 at index 1.
        assertEquals(0, reloaded.indexOfMessage("f1", "fp1"));
        assertEquals(1, reloaded.indexOfMessage("f1", "fp2"));

        // With true the row also leaves the database, which the third, new cache confirms by
        // reading back one message.
        reloaded.removeMessage(ctx, "f1", "fp1", true);
        assertEquals(1, reloaded.getObservable(ctx, "f1").size());
        assertEquals(1, new MessageCache().getObservable(ctx, "f1").size());
    }

    @Test
    public void groupChatKeepsTheNewestFiftyOnceItHoldsSixty() {
        GroupMessageCache cache = new GroupMessageCache();
        for (int i = 1; i <= 61; i++)
            cache.addMessage(ctx, "g1", msg(i * 1000L, "fp" + i));

        // the 61st message trims the 60 held to the newest 50, then is appended
        assertEquals(51, cache.getObservable(ctx, "g1").size());
        // Worked through: when fp61 arrives, the 60 held, fp1 to fp60, shrink to fp11 to fp60, and
        // fp61 lands at index 50.
        assertEquals("fp11", ((Message) cache.getObservable(ctx, "g1").get(0)).getFingerPrintOfProtocal());
        assertEquals(50, cache.indexOfMessage("g1", "fp61"));
    }
}
