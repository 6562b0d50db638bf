/*
 * Keeps each account's alert list rows in the "alarms_history" table through the BaseDao helpers,
 * with one shared instance opened on first use. Every read and write is limited to the uid from
 * getUserUid(); with no uid, methods return -1, 0 or an empty list and touch nothing. A row is
 * found by account uid plus alarmType plus dataId, and filters are built as SQL text with quotes
 * doubled. Pinned and @-me flags are stored as "1" or null, which is why queryList splits pinned
 * from unpinned rows with a null check.
 */
package com.selsatec.chat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import alarm.AlarmItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.database.BaseDao;

import app.intent.CommonUtil;

import util.StringUtils;

/**
 * 提醒消息（ALARMS）列表历史记录数据库表对象。
 * 
 */
public class AlarmsHistoryTable extends BaseDao
{
	/**
	 * Chooses which rows queryList returns: pinned only (is_always_top not null), unpinned only,
	 * or every row of the account.
	 */
	public enum FindHistotyType{
		OnlyAlwaysTopRecords, OnlyNotAlwaysTopRecords, IncludeAll
	}

	private static final String TAG = AlarmsHistoryTable.class.getSimpleName();

	@Override
	public String getTableName()
	{
		return "alarms_history";
	}

	private static AlarmsHistoryTable instance;

	private AlarmsHistoryTable(Context context)
	{
		super(context);
	}

	/**
	 * Creates and opens the table once; later calls return that same instance whatever context
	 * they pass.
	 */
	public static AlarmsHistoryTable getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new AlarmsHistoryTable(ctx);
			instance.open();
		}
		return instance;
	}

	/**
	 * 转义SQL字符串中的单引号。
	 */
	private static String escape(String value)
	{
		// Doubling each single quote keeps the value inside its quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null is passed back as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The second argument is appended after " and ", so it must begin with a condition before any
	 * order by. The column order here sets the indexes read in queryList.
	 */
	private Cursor queryByUid(String uid, String orderBy)
	{
		return super.query2(new String[]{
				"alarmType",
				"dataId",
				"title",
				"alarm_content",
				"date",
				"flag_num",
				"extra_string1",
				"is_always_top",
				"is_at_me"
		},
			"_acount_uid='" + escape(uid) + "'" + (orderBy == null ? "" : " and " + orderBy));
	}

	private String buildWhereClause(String uid, String alarmType, String dataId)
	{
		// A null alarmType or dataId drops that filter, so (uid, null, null) matches every row of
		// the account, as clearAllFlags needs.
		String sql = "_acount_uid='" + escape(uid) + "'"
			+ (alarmType == null ? "" : " and alarmType='" + escape(alarmType) + "'")
			+ (dataId == null ? "" : " and dataId='" + escape(dataId) + "'")
			;
		return sql;
	}

	/**
	 * 清空未读标识和@。
	 */
	public long clearAllFlags()
	{
		String uid = getUserUid();
		if(uid == null)
			return -1;

		ContentValues cv = new ContentValues();
		// Resets the unread count and the @ flag on all of the account's rows; queryList treats
		// "0" as false, the same as null.
		cv.put("flag_num", "0");
		cv.put("is_at_me", "0");

		long ret = super.update3(getTableName(), cv, buildWhereClause(uid, null, null));
		return ret;
	}

	/**
	 * 删除指定记录。
	 */
	public long deleteRecord(int alarmType, String dataId)
	{
		String uid = getUserUid();
		if (uid == null)
			return 0;

		// alarmType is an int here but is compared as quoted text, matching insertRecord, which
		// stores String.valueOf(alarmType).
		long ret = super.delete2(getTableName(), "_acount_uid='" + escape(uid) + "'"
			+ " and alarmType='" + alarmType + "'"
			+ " and dataId='" + escape(dataId) + "'"
			);
		return ret;
	}

	/**
	 * 列出本地提醒消息记录。
	 */
	public ArrayList queryList(FindHistotyType findHistoryType)
	{
		ArrayList list = new ArrayList();

		String uid = getUserUid();
		if (uid == null)
			return list;

		String where = "";
		// Each clause starts with a condition because queryByUid puts " and " before it; "1=1"
		// fills that place for IncludeAll. Pinned rows sort by _update_time2025, which
		// updateAlwaysTop sets, and the others sort by date.
		switch(findHistoryType)
		{
			case OnlyAlwaysTopRecords:
				where = " is_always_top is not null order by _update_time2025 asc";
				break;
			case OnlyNotAlwaysTopRecords:
				where = " is_always_top is null order by date asc";
				break;
			case IncludeAll:
				where = " 1=1 order by date asc";
				break;
		}
		Cursor c = queryByUid(uid, where);
		for(c.moveToFirst(); c.isAfterLast() == false; c.moveToNext())
		{
			// A row that fails to map is logged and skipped, and the loop goes on with the next
			// row.
			try
			{
				AlarmItem item = new AlarmItem();
				// alarmType is stored as text; a value that won't parse becomes 0.
				item.setAlarmType(StringUtils.parseIntOrDefault(c.getString(0), 0));
				item.setDataId(c.getString(1));
				item.setTitle(c.getString(2));
				item.setAlarmContent(c.getString(3));
				item.setDate(c.getLong(4));
				item.setFlagNum(c.getString(5));

				c.getString(6);
				// Only the text "1" counts as true; null or "0" give false.
				item.setAlwaysTop("1".equals(c.getString(7)));
				item.setAtMe("1".equals(c.getString(8)));

				list.add(item);
				Log.i(TAG, item.toString());
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
		c.close();

		return list;
	}

	/**
	 * 插入一条提醒消息数据。
	 */
	public long insertRecord(AlarmItem record)
	{
		String uid = getUserUid();
		if (uid == null)
			return -1;

		if (record != null)
		{
			ContentValues cv = new ContentValues();
			// is_always_top is left unset, so a new row is unpinned and is listed under
			// OnlyNotAlwaysTopRecords; _update_time2025 starts as the record's date.
			cv.put("_acount_uid", uid);
			cv.put("alarmType", String.valueOf(record.getAlarmType()));
			cv.put("dataId", record.getDataId());
			cv.put("title", record.getTitle());
			cv.put("alarm_content", record.getAlarmContent());
			cv.put("date", record.getDate());
			cv.put("flag_num", record.getFlagNum());
			// False is stored as null rather than "0", matching how insertRecord and the update
			// methods write flags.
			cv.put("is_at_me", record.isAtMe() ? "1" : null);
			cv.put("_update_time2025", record.getDate());

			long ret = super.insert2(getTableName(), null, cv);

			return ret;
		}
		return -1;
	}

	/**
	 * 更新"是否置顶"记录。
	 */
	public long updateAlwaysTop(AlarmItem record)
	{
		String uid = getUserUid();
		if (uid == null)
			return -1;

		if (record != null)
		{
			ContentValues cv = new ContentValues();
			// Unpinning writes null so the "is null" filter finds the row again; the fresh
			// _update_time2025 puts a newly pinned row last in the pinned order.
			cv.put("is_always_top", record.isAlwaysTop() ? "1" : null);
			cv.put("_update_time2025", CommonUtil.getCurrentTime());
			cv.put("_update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

			// Returns update3's result for rows matching this account, alarm type and data id.
			long ret = super.update3(getTableName(), cv, buildWhereClause(uid, String.valueOf(record.getAlarmType()), record.getDataId()));
			return ret;
		}
		return -1;
	}

	/**
	 * 更新记录。
	 */
	public long updateRecord(AlarmItem record)
	{
		String uid = getUserUid();
		if (uid == null)
			return -1;

		if (record != null)
		{
			ContentValues cv = new ContentValues();
			cv.put("title", record.getTitle());
			cv.put("alarm_content", record.getAlarmContent());
			cv.put("date", record.getDate());
			cv.put("flag_num", record.getFlagNum());
			// Rewrites every display field and the pin flag from the record; it also refreshes
			// _update_time2025, which moves a pinned row to the end of the pinned order.
			cv.put("is_always_top", record.isAlwaysTop() ? "1" : null);
			cv.put("is_at_me", record.isAtMe() ? "1" : null);
			cv.put("_update_time2025", CommonUtil.getCurrentTime());
			cv.put("_update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

			long ret = super.update3(getTableName(), cv, buildWhereClause(uid, String.valueOf(record.getAlarmType()), record.getDataId()));
			return ret;
		}
		return -1;
	}
}
