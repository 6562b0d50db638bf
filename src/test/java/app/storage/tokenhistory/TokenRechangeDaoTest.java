/*
 * Stores one pending token recharge as JSON content, reads it back through a cursor over all rows,
 * and deletes it by the key the insert returned; a second delete with the same key returns false
 * because the row is gone.
 */
package app.storage.tokenhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenRechangeDaoTest {

    @Test
    public void pendingRechargeIsKeptUntilDeletedByItsKey() {
        TokenRechangeDao dao = new TokenRechangeDao(RuntimeEnvironment.getApplication());
        dao.open();
        String keyId = "" + dao.insert("{\"token\":\"t1\"}", "TokenRechangeHistory");

        Cursor c = dao.queryAll();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("{\"token\":\"t1\"}", c.getString(c.getColumnIndexOrThrow("content")));
        c.close();

        assertTrue(dao.deleteByKeyId(keyId));
        assertFalse(dao.deleteByKeyId(keyId));
        dao.close();
    }
}
