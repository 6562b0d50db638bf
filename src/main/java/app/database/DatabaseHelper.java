/*
 * Keeps one shared SQLiteOpenHelper for the chat database and defines its three tables: one-to-one
 * messages, group messages and alarm history. Callers get the shared object from getInstance,
 * which counts users. They open a readable or writable SQLiteDatabase through getDatabase and call
 * release once per getInstance. The helper closes only when the last user releases. The nested
 * open helper builds the schema from the framework's onCreate and onUpgrade callbacks, through the
 * static createTables and dropTables.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper {

	public static final String TAG = "DatabaseHelper";

	private static DatabaseHelper instance;
	/** db 打开的计数，以防db被多处打开时，在某一处调用release方法后仍有其它地方在使用db */
	private static int openCount;
	private DbOpenHelper dbHelper = null;

	public static void createTables(SQLiteDatabase db) {
		Log.d(TAG, "新建数据库表结构.");
		createChatMsgTable(db);
		createAlarmsHistoryTable(db);
		createGroupMessagesTable(db);
	}
	
	public static void dropTables(SQLiteDatabase db
			, int oldVersion, int newVersion) {
		Log.d(TAG, "开始删除之前的数据库表结构.");
		dropTable(db, "chat_msg");
		dropTable(db, "alarms_history");
		dropTable(db, "groupchat_msg");
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance and no increment is
	 * lost. Every call, including the first, adds one to openCount, so each caller owes one
	 * release.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		openCount++;

		return instance;
	}

	private DatabaseHelper(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	public void release() {
		// Closes only when the count drops to zero or below. After two getInstance calls openCount
		// is 2. The first release leaves 1 and does nothing; the second reaches 0, closes the
		// helper and clears instance, so the next getInstance builds a fresh one.
		if (--openCount <= 0) {
			try {
				if(instance != null) {
					dbHelper.close();
					instance = null;
				}
			} catch (Exception e) {
				Log.w(TAG, e);
			}
			finally {
				// Resetting here keeps extra release calls from driving the counter to -1, -2 and
				// so on, so the next getInstance starts again from 1.
				openCount = 0;
			}
		}
	}

	/**
	 * SQLiteOpenHelper opens the file lazily, so the first call here is what runs
	 * DbOpenHelper.onCreate or onUpgrade.
	 */
	public SQLiteDatabase getDatabase(boolean writable) {
		if (writable) {
			return dbHelper.getWritableDatabase();
		} else {
			return dbHelper.getReadableDatabase();
		}
	}

	// =================================================================
	//////////////////////// 数据库表的创建语句定义开始 ////////////////////
	// =================================================================

	/**
	 * 报警历史记录表
	 */
	private static void createAlarmsHistoryTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE alarms_history ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_acount_uid TEXT  "
				+ ",alarmType TEXT"
				+ ",dataId TEXT  "
				+ ",title TEXT"
				+ ",alarm_content TEXT"
				+ ",date INTEGER"
				+ ",flag_num TEXT"
				+ ",extra_string1 TEXT"
				+ ",is_always_top TEXT"
				+ ",is_at_me TEXT"
				+ ",_update_time2025 INTEGER"
				+ ",_update_time TIMESTAMP default (datetime('now', 'localtime'))" //用于过期数据的删除
				+ ")");
	}
	
	/**
	 * 聊天消息记录表
	 * @param db
	 */
	private static void createChatMsgTable(SQLiteDatabase db) {
		// SQLite fills _update_time with the local time of the insert. Both message DAOs compare
		// it with datetime(today, '-N day') to hide or delete expired rows. Their insert methods
		// never set it, so the default applies.
		db.execSQL("CREATE TABLE chat_msg ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_acount_uid TEXT  "
				+ ",_uid TEXT  "
				+ ",senderId TEXT"
				+ ",senderDisplayName TEXT" 
				+ ",date INTEGER"
				+ ",msgType TEXT"
				+ ",finger_print_of_protocal TEXT"
				+ ",text TEXT"
				+ ",quote_fp TEXT"
				+ ",quote_sender_uid TEXT"
				+ ",quote_sender_nick TEXT"
				+ ",quote_status INTEGER"
				+ ",quote_content TEXT"
				+ ",quote_type INTEGER"
				+ ",_update_time TIMESTAMP default (datetime('now', 'localtime'))" //用于过期数据的删除
				+ ")");
	}

	/**
	 * 群聊天消息记录表
	 * 
	 * @param db
	 */
	private static void createGroupMessagesTable(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE groupchat_msg ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "_acount_uid TEXT  "
				+ ",_gid TEXT "
				+ ",senderId TEXT "
				+ ",senderDisplayName TEXT"
				+ ",date INTEGER"
				+ ",msgType TEXT"
				+ ",finger_print_of_protocal TEXT"
				+ ",finger_print_of_parent TEXT"
				+ ",text TEXT"
				+ ",quote_fp TEXT"
				+ ",quote_sender_uid TEXT"
				+ ",quote_sender_nick TEXT"
				+ ",quote_status INTEGER"
				+ ",quote_content TEXT"
				+ ",quote_type INTEGER"
				+ ",_update_time TIMESTAMP " +
				"default (datetime('now', 'localtime'))" //用于过期数据的删除
				+ ")");
	}

	// =================================================================
	//////////////////////// 数据库表的创建语句定义结束 ////////////////////
	// =================================================================

	private static void dropTable(SQLiteDatabase db, String tableName) {
		// IF EXISTS lets an upgrade proceed even when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}


	private static class DbOpenHelper extends SQLiteOpenHelper {

		public DbOpenHelper(Context context) {
			// Raising this version number makes the framework call onUpgrade on existing installs.
			super(context, "rainbowchat_pro.db", null, 15);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "Create Database.");
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "Upgrade Database.");
			// 升级时先删除旧表，再重新建表
			dropTables(db, oldVersion, newVersion);
			// Because the tables are rebuilt after the drops, every upgrade discards all stored
			// messages and alarm history instead of migrating them.
			onCreate(db);
		}
	}
}
