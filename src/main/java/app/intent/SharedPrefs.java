/*
 * Reads and writes app settings in one private SharedPreferences file. Setting keys are prefixed
 * with the logged-in user's uid, so each account keeps its own values. The saved login record uses
 * a fixed unprefixed key and is stored as JSON through LoginInfoToSave. Writes use commit, so they
 * reach disk before returning.
 */
package app.intent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.main.loginimpl.LoginInfoToSave;
import com.selvanor.chat.http.logic.dto.UserEntity;

public abstract class SharedPrefs
{
    private final static String TAG = "SharedPrefs";

    public static long getLongPref(Context context, String lKey, long defaultvalue)
    {
        return getPrefs(context, false).getLong(getUserKeyPrefix() + lKey, defaultvalue);
    }

    public static SharedPreferences getPrefs(Context context, boolean isEditor)
    {
        SharedPreferences sp = context.getSharedPreferences("__sharedpreferences__", Context.MODE_PRIVATE);

        return sp;
    }

    public static LoginInfoToSave getLoginInfo(Context context)
    {
        SharedPreferences prefs = getPrefs(context, true);

        String json = prefs.getString("__app_l_n__", null);

        // Returns null when no login record is stored.
        return json == null ? null : LoginInfoToSave.fromJSON(json);
    }

    public static long getLastRefreshTime(Context context)
    {
        return getLongPref(context, "__l_f_r_t__", 0L);
    }

    /**
     * 以当前登录用户的uid作为键前缀，未登录时为空串。
     */
    private static String getUserKeyPrefix()
    {
        UserEntity user = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
        // Example: uid u1 and group g9 turn __g_m_t__ into the key u1__g_m_t__g9. Before login,
        // the same call uses __g_m_t__g9, an entry separate from any user's.
        return (user != null ? user.getUser_uid() : "");
    }

    public static boolean getBooleanPref(Context context, String pKey, boolean defaultvalue)
    {
        return getPrefs(context, false).getBoolean(getUserKeyPrefix() + pKey, defaultvalue);
    }

    public static boolean isAppSoundEnabled(Context context)
    {
        // Sound settings default to enabled when this user has no stored value.
        return getBooleanPref(context, "__app_m_t__", true);
    }

    public static boolean isGroupSoundEnabled(Context context, String gid)
    {
        return getBooleanPref(context, "__g_m_t__" + gid, true);
    }

    public static boolean isGroupSoundNotifyEnabled(Context context, String groupId)
    {
        return getBooleanPref(context, "__g_i_s_n__" + groupId, true);
    }

    public static void saveLoginInfo(Context context, LoginInfoToSave loginInfo)
    {
        SharedPreferences prefs = getPrefs(context, true);
        SharedPreferences.Editor editor = prefs.edit();
        // A null loginInfo stores null, which SharedPreferences treats as removing the key.
        editor.putString("__app_l_n__", (loginInfo == null ? null : LoginInfoToSave.toJSON(loginInfo)));
        editor.commit();
    }

    public static void putLongPref(Context context, String lKey, long lValue)
    {
        SharedPreferences prefs = getPrefs(context, true);
        SharedPreferences.Editor editor = prefs.edit();
        // The prefix is read at write time, so a value written before login is not seen after
        // login, and the other way round.
        editor.putLong(getUserKeyPrefix() + lKey, lValue);
        editor.commit();
    }

    public static void putBooleanPref(Context context, String pKey, boolean pValue)
    {
        SharedPreferences prefs = getPrefs(context, true);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserKeyPrefix() + pKey, pValue);
        editor.commit();
    }

    public static void setAppSoundEnabled(Context context, boolean enabled)
    {
        putBooleanPref(context, "__app_m_t__", enabled);
    }

    public static void setAutoLogin(Context context, boolean pValue)
    {
        try
        {
            // If no record is saved, null is written back, which removes the key. Any exception is
            // only logged.
            LoginInfoToSave loginInfo = getLoginInfo(context);

            if (loginInfo != null)
                loginInfo.setAutoLogin(pValue);

            saveLoginInfo(context, loginInfo);
        } catch (Exception e)
        {
            Log.w(TAG, e);
        }
    }

    public static void setGroupSoundEnabled(Context context, boolean enabled, String gid)
    {
        putBooleanPref(context, "__g_m_t__" + gid, enabled);
    }

    public static void setGroupSoundNotify(Context context, boolean flag, String gid)
    {
        putBooleanPref(context, "__g_i_s_n__" + gid, flag);
        Log.d(TAG, "............. 正在设置 __g_i_s_n__" + gid + "的值：" + flag);
    }

    public static void setLastRefreshTime(Context context, long pLongValue)
    {
        putLongPref(context, "__l_f_r_t__", pLongValue);
        Log.d(TAG, "............. 正在设置 __l_f_r_t__的值：" + pLongValue);
    }
}
