/*
 * Static helpers shared across the app: an unrecoverable-error dialog whose OK button hands off to
 * ErrorDialogClickListener to restart the app, cache-directory lookup with an internal fallback,
 * current-user lookups, locale and error-code checks, and a custom toast with an icon. Methods
 * that read the logged-in user go through the MyApplication singleton, so they depend on it being
 * initialised.
 */
package app.intent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.ArrayUtil;

import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.util.ThreadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class CommonUtil
{
    public static final String TAG = "CommonUtil";

    public static void showUnrecoverableError(final Context context)
    {
        // Dialogs must be built on the UI thread, so the whole build runs there. Any failure while
        // building or showing the dialog is only logged.
        ThreadUtil.runOnUiThread(() ->
        {
            try
            {
                new AlertDialogs.AlertDialogBuilder(context).setTitle(context.getResources()
                        .getString(R.string.general_prompt))
                        .setMessage("很遗憾，出现不可恢复故障，请退出APP后再试。")
                        .setPositiveButton(context.getResources()
                                .getString(R.string.general_ok), new ErrorDialogClickListener(context))
                        .show();
            } catch (Exception e)
            {
                Log.w(TAG, e);
            }
        });
    }

    public static String getTodayDate()
    {
        // Formats in the default locale as a four-digit year, then a two-digit month and day,
        // joined by hyphens.
        return (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
    }

    public static File getExternalCacheDirectory()
    {
        return getCacheDirectory(MyApplication.getInstance());
    }

    public static File getCacheDirectory(Context context)
    {
        File cacheDirectory;

        try
        {
            File appCacheDir = context.getExternalCacheDir();
            // getExternalCacheDir returns null when shared storage is unavailable, so the
            // app-internal cache directory is used instead.
            if (appCacheDir == null)
                cacheDirectory = context.getCacheDir();
            else
                cacheDirectory = appCacheDir;

            return cacheDirectory;
        } catch (Exception e)
        {
            Log.w(TAG, e);
        }

        // Reached only when the lookup throws, so callers must handle null.
        return null;
    }

    public static String getCurrentUserUid()
    {
        UserEntity user = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
        // Returns an empty string rather than null when nobody is logged in.
        return (user != null ? user.getUser_uid() : "");
    }

    public static long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

    /**
     * 列表含"0"时视为对所有用户生效，否则判断当前用户uid是否在列表中。
     */
    public static boolean isUidInList(String[] uidList)
    {
        try
        {
            // There is no null check here. If getLocalUserInfo returns null, this call throws, and
            // the catch below makes the result false even when the list contains "0".
            String current_user_uid = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();

            if (!ArrayUtil.contains(uidList, "0"))
                return ArrayUtil.contains(uidList, current_user_uid);
            else
                return true;
        } catch (Exception e)
        {
            Log.w(TAG, e);
        }

        return false;
    }

    public static boolean isChineseLanguage()
    {
        String cl_language = Locale.getDefault().getLanguage();
        System.out.println("[DEBUG] 此设备的语言是(getLanguage)：" + cl_language);

        // Both a zh language code, compared case-insensitively, and RegionChecker's country check
        // are required. For example, zh with a non-Chinese country gives false.
        return cl_language != null && cl_language.equalsIgnoreCase("zh") && RegionChecker.isChineseCountry();
    }

    public static boolean isKnownErrorCode(String errCode)
    {
        // Only exact string matches count, so null or a padded code such as " 10000" is not known.
        return "10000".equals(errCode) || "400069".equals(errCode) || "400070"
                .equals(errCode);
    }

    public static void showToastById(Context ctx, boolean success, int msgid, int duration)
    {
        showToastMessage(ctx, success, ctx.getString(msgid), duration);
    }

    public static void showToastMessage(Context ctx, boolean success, String message, int duration)
    {
        View toastRoot = LayoutInflater.from(ctx).inflate(R.layout.common_toast, null);
        TextView toastText = (TextView) toastRoot.findViewById(R.id.common_toast_text);
        toastText.setText(message);
        ImageView iv = (ImageView) toastRoot.findViewById(R.id.common_toast_icon);

        Resources rec = ctx.getResources();
        Drawable d = rec.getDrawable(success ? R.drawable.common_toast_image_right : R.drawable.common_toast_image_wrong);
        iv.setImageDrawable(d);

        // Toast needs a Looper on the calling thread, so call this from the UI thread. The
        // duration goes straight to Toast, normally LENGTH_SHORT or LENGTH_LONG.
        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastRoot);
        toast.show();
    }
}
