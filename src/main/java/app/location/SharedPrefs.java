/*
 * Reads and writes string values in one fixed preferences file opened in private mode, so every
 * caller shares the same key space.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences数据存储工具类。
 */
public abstract class SharedPrefs {
	/**
	 * 读取String数据(特定读取对象)。
	 *
	 * @return 如果不存在，则返回""。
	 */
	public static String getString3(Context current, String key) {
		return getStringOrDefault(current, key, "");
	}

	/**
	 * 读取String数据（默认）。
	 *
	 * @return 如果不存在，则返回defaultValue
	 */
	public static String getStringOrDefault(Context current, String key, String defaultValue) {
		SharedPreferences sp = current.getSharedPreferences("efun_data", Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	/**
	 * 保存String数据（默认）
	 */
	public static boolean putString(Context current, String key, String value) {
		SharedPreferences sp = current.getSharedPreferences("efun_data", Context.MODE_PRIVATE);
		// commit() writes synchronously and returns whether the write succeeded, which is passed
		// back to the caller.
		return sp.edit().putString(key, value).commit();
	}
}
