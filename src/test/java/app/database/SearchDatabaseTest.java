/*
 * Checks the search database for one local account, u1, against rows stored under u1 and u2 and in
 * several chats. It covers reading a chat back newest first, deleting one message or a whole chat,
 * a text search inside one chat, and a summary search over single and group chats. Each test
 * starts from an empty, freshly opened database and closes it afterwards.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.search.model.MsgDetailContentDTO;
import com.selsatec.chat.logic.search.model.MsgSummaryContentDTO;
import com.selvanor.chat.http.logic.dto.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class SearchDatabaseTest {

    private SearchDatabase db;

    /**
     * Puts the sender into both of the constructor's first two arguments; the fingerprint set
     * afterwards is what the results and the count methods are checked by.
     */
    static Message msg(String sender, long date, String text, int type, String fp) {
        Message m = new Message(sender, sender, date, text, type);
        m.setFingerPrintOfProtocal(fp);
        return m;
    }

    @Before
    public void setUp() {
        UserEntity me = new UserEntity();
        me.setUser_uid("u1");
        // The local user is set to u1 before the DAO is fetched and opened; the rows inserted for
        // u2 are the ones the detail search must leave out.
        MyApplication.getInstance().getAppComponent().setLocalUserInfo(me);
        db = SearchDatabase.getInstance(MyApplication.getInstance());
        // the DAO singleton outlives each test's application: start from an empty database
        for (String name : db.context.databaseList())
            db.context.deleteDatabase(name);
        db.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void messagesAreReadBackPerAccountAndChatNewestFirst() {
        db.insertMessage("u1", "f1", msg("f1", 1000, "first", 0, "fp1"));
        db.insertMessage("u1", "f1", msg("u1", 2000, "second", 0, "fp2"));
        db.insertMessage("u2", "f1", msg("f1", 3000, "other account", 0, "fp3"));
        db.insertMessage("u1", "f2", msg("f2", 4000, "other chat", 0, "fp4"));

        // Of the four rows only fp1 and fp2 belong to account u1 and chat f1; the one dated 2000
        // comes first, so list.get(1) is fp1 at 1000.
        ArrayList<Message> list = db.getMessagesByUid("u1", "f1");
        assertEquals(2, list.size());
        assertEquals("second", list.get(0).getText());
        assertEquals("fp1", list.get(1).getFingerPrintOfProtocal());
    }

    @Test
    public void countMethodsDeleteTheChatOrTheOneMessage() {
        db.insertMessage("u1", "f1", msg("f1", 1000, "a", 0, "fp1"));
        db.insertMessage("u1", "f1", msg("f1", 2000, "b", 0, "fp2"));
        db.insertMessage("u2", "f1", msg("f1", 3000, "c", 0, "fp3"));

        // Each count method removes rows and returns how many it removed: by fingerprint only fp2
        // goes, leaving fp1; by chat the remaining fp1 goes, while u2's row in f1 stays.
        assertEquals(1, db.countByFingerPrint("u1", "fp2"));
        assertEquals(1, db.getMessagesByUid("u1", "f1").size());
        assertEquals(1, db.countByUid("u1", "f1"));
        assertEquals(0, db.getMessagesByUid("u1", "f1").size());
        assertEquals(1, db.getMessagesByUid("u2", "f1").size());
    }

    @Test
    public void detailSearchFindsTextMessagesOfThatChatOnly() {
        db.insertMessage("u1", "f1", msg("f1", 1000, "Hello there", 0, "fp1"));
        db.insertMessage("u1", "f1", msg("f1", 2000, "hello.png", 1, "fp2"));
        db.insertMessage("u1", "f2", msg("f2", 3000, "hello too", 0, "fp3"));
        db.insertMessage("u2", "f1", msg("f1", 4000, "hello u2", 0, "fp4"));

        // Of the four rows containing hello only fp1 is found: the match ignores case, fp2 has
        // type 1, fp3 is in chat f2 and fp4 belongs to u2.
        ArrayList<MsgDetailContentDTO> hits = db.searchMessages(0, "f1", "hello");
        assertEquals(1, hits.size());
        assertEquals("fp1", hits.get(0).getFp());
        // A blank keyword finds nothing, even though "Hello there" contains a space.
        assertEquals(0, db.searchMessages(0, "f1", " ").size());
    }

    @Test
    public void summarySearchCountsHitsPerSingleAndGroupChat() {
        db.insertMessage("u1", "f1", msg("f1", 1000, "meet at noon", 0, "fp1"));
        db.insertMessage("u1", "f1", msg("u1", 2000, "noon is fine", 0, "fp2"));
        db.insertMessage("u1", "f2", msg("f2", 3000, "nothing", 0, "fp3"));
        GroupMessageDao groups = GroupMessageDao.getInstance(MyApplication.getInstance());
        groups.open();
        groups.insertGroupMessage("u1", "g1", msg("f3", 5000, "lunch at noon?", 0, "fp5"));
        groups.close();

        // The upper-case keyword still matches: f1 gives two hits, f2 none, and the group row in
        // g1 one, listed first with chat type 1.
        ArrayList<MsgSummaryContentDTO> hits = db.searchSummaries("NOON", 0);
        assertEquals(2, hits.size());
        assertEquals(1, hits.get(0).getChatType());
        assertEquals("g1", hits.get(0).getDataId());
        assertEquals("f1", hits.get(1).getDataId());
        assertEquals(2, hits.get(1).getResultCount());
    }
}
