/*
 * Base for table DAOs: a subclass names its table, open() fetches the shared DatabaseHelper, and
 * the insert, update, delete and query helpers run raw where strings against writable or readable
 * databases from it. helper stays null until open() runs, so each data method needs open() first,
 * and close() hands the helper back through release().
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

/**
 * 数据库专用DAO工具类封装
 *
 */
public abstract class BaseDao {
    /** 数据库上下文引用 */
    protected Context context = null;
    /** 数据库助手类封装实例（主要用来对数据库进行增删改查操作等） */
    protected DatabaseHelper helper = null;

    /**
     * 构造器。
     */
    public BaseDao(Context context) {
        this.context = context;
    }

    /**
     * 子类需要完成"表名"的获取。
     */
    public abstract String getTableName();

    /**
     * 获得当前登陆用户的canonical id。
     *
     * @return 未登陆时返回null
     */
    public String getUserUid() {
        // Reads the logged-in user through the application component; a null user means nobody is
        // logged in, so null is returned instead of a uid.
        UserEntity currentUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
        return currentUser != null ? currentUser.getUser_uid() : null;
    }

    /**
     * 打开DB连接。
     */
    public void open() {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * 关闭DB连接。
     */
    public void close() {
        if (helper != null)
            helper.release();
    }

    /**
     * 删除操作。
     *
     * @return 被删除的行数
     */
    public long delete2(String table, String where) {
        SQLiteDatabase db = helper.getDatabase(true);
        // Selection arguments are always null, so any values must already be written into where; a
        // null where deletes every row of the table.
        long result = db.delete(table, where, null);
        return result;
    }

    /**
     * 插入操作。
     * <br>
     * 参见：update3
     *
     * @return -1为失败，其它为正常返回
     */
    public long insert2(String table, String nulColumnHack, ContentValues cv) {
        SQLiteDatabase db = helper.getDatabase(true);
        long result = db.insert(table, nulColumnHack, cv);
        return result;
    }

    /**
     * 查找操作。
     * 在本DAO对应的表中查询
     */
    public Cursor query2(String[] fields, String where) {
        SQLiteDatabase db = helper.getDatabase(false);
        // Unlike the write helpers, the table comes from getTableName() rather than an argument;
        // the caller owns the returned Cursor and should close it.
        return db.query(getTableName(), fields, where, null, null, null, null);

    }

    /**
     * 更新操作。
     * <p>
     * 返回值：非负数
     *
     * @see #insert2(String, String, ContentValues)
     */
    public long update3(String table, ContentValues cv, String where) {
        SQLiteDatabase db = helper.getDatabase(true);
        long result = db.update(table, cv, where, null);
        return result;
    }
}
