/*
 * Exercises the local table of chat history records in Robolectric's SQLite. Three records are
 * inserted while a local user is set, and one is then marked as always on top. The test checks
 * that the pinned and unpinned queries split the records, with unpinned ones in ascending date
 * order. It also checks that a delete by type and data id removes exactly one row, and that the
 * include-all query sees the rest.
 */
package com.selsatec.chat.sqlite;

import static org.junit.Assert.assertEquals;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.app.YourApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import alarm.AlarmItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class AlarmsHistoryTableTest {

    /**
     * Builds a record whose title is derived from the data id, for example "tf1" for data id "f1".
     * The date orders the records.
     */
    private static AlarmItem alarm(int type, String dataId, long date) {
        AlarmItem a = new AlarmItem();
        a.setAlarmType(type);
        a.setDataId(dataId);
        a.setTitle("t" + dataId);
        a.setDate(date);
        a.setFlagNum("2");
        return a;
    }

    @Test
    public void pinnedChatsAreListedApartFromTheOthersInDateOrder() {
        UserEntity me = new UserEntity();
        me.setUser_uid("u1");
        // A local user is installed before the table is used.
        MyApplication.getInstance().getAppComponent().setLocalUserInfo(me);
        AlarmsHistoryTable table = AlarmsHistoryTable.getInstance(MyApplication.getInstance());
        table.open();
        table.insertRecord(alarm(4, "f1", 3000));
        table.insertRecord(alarm(8, "f2", 1000));
        AlarmItem pinned = alarm(9, "g1", 2000);
        table.insertRecord(pinned);
        // Pinning happens after insert. The flag is changed on the item, and updateAlwaysTop
        // writes it to the table.
        pinned.setAlwaysTop(true);
        table.updateAlwaysTop(pinned);

        ArrayList<AlarmItem> top = table.queryList(AlarmsHistoryTable.FindHistotyType.OnlyAlwaysTopRecords);
        ArrayList<AlarmItem> rest = table.queryList(AlarmsHistoryTable.FindHistotyType.OnlyNotAlwaysTopRecords);
        assertEquals(1, top.size());
        assertEquals("g1", top.get(0).getDataId());
        // Unpinned records come oldest first: f2 at 1000 before f1 at 3000. g1 at 2000 is missing
        // here because it is pinned.
        assertEquals("f2", rest.get(0).getDataId());
        assertEquals("f1", rest.get(1).getDataId());

        // The delete matches both type 8 and data id "f2", and returns the number of rows removed.
        assertEquals(1, table.deleteRecord(8, "f2"));
        // Two records are left, f1 and the pinned g1. The include-all query spans both groups.
        assertEquals(2, table.queryList(AlarmsHistoryTable.FindHistotyType.IncludeAll).size());
        table.close();
    }
}
