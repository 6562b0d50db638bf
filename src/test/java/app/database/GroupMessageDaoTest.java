/*
 * Tests group message revocation in GroupMessageDao. Revoking a message turns it into a notice
 * whose text names the revoked fingerprint and marks the messages that quote it. A quote stored
 * after the revoke is marked by a later per-group pass. setUp deletes every database of the
 * context before opening, and tearDown closes the DAO.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.im.dto.RevokedMeta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class GroupMessageDaoTest {

    private GroupMessageDao db;

    /**
     * Each message uses its own fingerprint as its parent fingerprint, and quoteFp sets the
     * fingerprint it quotes.
     */
    private static Message groupMsg(String sender, long date, String text, String fp, String quoteFp) {
        Message m = SearchDatabaseTest.msg(sender, date, text, 0, fp);
        m.setFingerPrintOfParent(fp);
        m.setQuote_fp(quoteFp);
        return m;
    }

    @Before
    public void setUp() {
        db = GroupMessageDao.getInstance(MyApplication.getInstance());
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
    public void revokeTurnsTheMessageIntoANoticeAndMarksItsQuotes() {
        db.insertGroupMessage("u1", "g1", groupMsg("a", 1000, "secret", "fpA", null));
        db.insertGroupMessage("u1", "g1", groupMsg("b", 2000, "re: secret", "fpB", "fpA"));

        assertEquals(1, db.markGroupRevoked("u1", "fpA", new RevokedMeta("a", "A", "fpA")));

        // The expected values put the newest message first: index 0 is b's reply and index 1 is
        // the revoked message.
        ArrayList<Message> list = db.getGroupMessages("u1", "g1");
        assertEquals(0, list.get(0).getMsgType());
        assertEquals(1, list.get(0).getQuote_status());
        assertEquals(91, list.get(1).getMsgType());
        assertEquals("fpA", RevokedMeta.fromJSON(list.get(1).getText()).getFpForMessage());
    }

    @Test
    public void quoteArrivingAfterTheRevokeIsMarkedBeforeLoading() {
        db.insertGroupMessage("u1", "g1", groupMsg("a", 1000, "secret", "fpA", null));
        db.markGroupRevoked("u1", "fpA", new RevokedMeta("a", "A", "fpA"));
        db.insertGroupMessage("u1", "g1", groupMsg("b", 2000, "re: secret", "fpB", "fpA"));
        db.insertGroupMessage("u1", "g2", groupMsg("c", 3000, "re: secret", "fpC", "fpA"));

        // The per-group form marks only g1's quote of fpA and returns 1; c's quote in g2 keeps
        // status 0.
        assertEquals(1, db.markGroupRevoked("u1", "g1"));
        assertEquals(1, ((Message) db.getGroupMessages("u1", "g1").get(0)).getQuote_status());
        assertEquals(0, ((Message) db.getGroupMessages("u1", "g2").get(0)).getQuote_status());
    }
}
