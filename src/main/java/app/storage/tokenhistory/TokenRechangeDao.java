/*
 * Stores and reads rows of the token_rechange_history table in the SQLite database rb_pro_mall.db.
 * The constructor only creates the helper. open() must run before insert, queryAll or
 * deleteByKeyId, since those use the database handle it assigns. close() releases the helper. The
 * schema is at version 2, and upgrading from an older version drops the table, discarding all
 * saved rows.
 */
package app.storage.tokenhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TokenRechangeDao {

    private final Context context;
    private TokenRechangeDbHelper dbHelper;
    /**
     * Null until open() assigns it.
     */
    private SQLiteDatabase database;

    public void close() {
        dbHelper.close();
    }

    /**
     * The key is bound as a selection argument against the INTEGER key_id column; the method
     * returns true when at least one row was removed.
     */
    public boolean deleteByKeyId(String keyId) {
        return database.delete("token_rechange_history", "key_id=?", new String[]{keyId}) > 0;
    }

    public TokenRechangeDao(Context context) {
        this.context = context;
        dbHelper = new TokenRechangeDbHelper(context);
    }

    /**
     * Returns every column of every row; the caller owns and must close the cursor.
     */
    public Cursor queryAll() {
        return database.query(
                "token_rechange_history",
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * key_id is left unset so SQLite assigns it as the INTEGER PRIMARY KEY. The return value is
     * the new row id, or -1 if the insert fails.
     */
    public long insert(String content, String clsName) {
        ContentValues cv = new ContentValues();
        cv.put("content", content);
        cv.put("cls_name", clsName);
        return database.insert(
                "token_rechange_history",
                null,
                cv);
    }

    /**
     * getWritableDatabase creates or upgrades the schema on first use. The full query that follows
     * only logs whether rows exist, and its cursor is closed before returning.
     */
    public SQLiteDatabase open() {
        database = dbHelper.getWritableDatabase();
        Cursor c = queryAll();
        if (c.getCount()!=0) {
            Log.v("数据库不为空","读取数据");
        }
        c.close();
        return database;
    }

    private static class TokenRechangeDbHelper extends SQLiteOpenHelper {
        public TokenRechangeDbHelper(Context context) {
            super(context, "rb_pro_mall.db", null, 2);
                /*
                SQLiteOpenHelper子类，能够对数据库进行创建和更新。第一次使用数据库时自动调用onCreate()方法。
                 */
        }


        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("create table token_rechange_history (key_id INTEGER PRIMARY KEY,content TEXT,cls_name TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Dropping before onCreate means an upgrade starts from an empty table.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS token_rechange_history");
            onCreate(sqLiteDatabase);
        }
    }

}
