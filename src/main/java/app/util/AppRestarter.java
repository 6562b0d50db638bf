package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.Observer;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.LoginInfo2;
import com.selvanor.framework.dto.LogoutInfo;

import app.im.CommandClient;
import app.intent.SharedPrefs;
import app.voip.VoipManager;

/**
 * Restarts the app: from its launcher screen after a crash, on the login screen after a logout, a
 * kickout or an expired sign-in.
 */
public class AppRestarter
{
	/**
	 * @param delayed true when the current process is about to die (a crash): the launcher is
	 *                started by the system a moment later; false starts it now in a new task
	 */
	public static void restart(Context context, boolean delayed)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Without a launch activity for the package, nothing is restarted.
		if (intent == null)
			return;
		// The old task is cleared, so the launcher starts with no screens left behind it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (delayed)
		{
			// FLAG_IMMUTABLE is required on recent Android versions. ONE_SHOT lets the intent fire
			// only once.
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Starts the launcher 1000 ms from now. RTC does not wake a sleeping device.
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
		}
		else
		{
			context.startActivity(intent);
		}
	}

	/**
	 * Tells the user why (a dialog over an Activity, otherwise a toast) and ends the session as the
	 * My tab's logout does, on the login screen, when the dialog is confirmed (at once for a toast).
	 */
	public static void showPromptAndRestart(final Context context, String title, String content)
	{
		// A finishing activity cannot show a dialog, so the toast path is taken instead.
		if (context instanceof Activity && !((Activity) context).isFinishing())
		{
			// Not cancelable, so the only way out is OK, and the logout always follows.
			new AlertDialog.Builder(context).setTitle(title).setMessage(content).setCancelable(false)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> logoutAndRestart(context))
					.show();
		}
		else
		{
			Toast.makeText(context, title + "\n" + content, Toast.LENGTH_LONG).show();
			logoutAndRestart(context);
		}
	}

	/** The main and login screens are named, not imported, so this class stays outside the screens' compile unit. */
	private static final String MAIN_ACTIVITY = "com.selsatec.chat.logic.main.MainActivity";
	private static final String LOGIN_ACTIVITY = "com.selsatec.chat.logic.main.LoginActivity";

	private static PackageInfo getPackageInfo()
	{
		Context context = MyApplication.getInstance();
		try
		{
			// On failure the error is logged and null is returned. The version getters then give
			// "" and 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (Exception e)
		{
			Log.w(AppRestarter.class.getSimpleName(), e);
			return null;
		}
	}

	public static String getAppVersionName()
	{
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getAppVersionCode()
	{
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** The login request for this device: name, password, OS type, client version and device id/model. */
	public static LoginInfo2 createLoginInfo(Context context, String loginName, String loginPsw)
	{
		LoginInfo2 loginInfo = new LoginInfo2();
		loginInfo.setLoginName(loginName);
		loginInfo.setLoginPsw(loginPsw);
		loginInfo.setOsType(LoginInfo2.OS_TYPE_ANDRIOD);
		// The version sent is the versionCode, not the versionName.
		loginInfo.setClientVersion(String.valueOf(getAppVersionCode()));
		loginInfo.setDeviceID(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		loginInfo.setDeviceInfo(Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		return loginInfo;
	}

	/** Opens the main screen after a login and closes the calling screen. */
	public static void enterMainScreen(Activity activity)
	{
		Intent intent = new Intent().setClassName(activity, MAIN_ACTIVITY);
		// If the main screen is already in the task, the screens above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Leaves the app: logs out of the IM server and closes every screen of the task. With confirm
	 * the user is asked first; exitObserver (may be null) is notified before the screens close.
	 */
	public static void exitApp(final Activity activity, boolean confirm, final Observer exitObserver)
	{
		if (confirm)
		{
			// Confirming calls exitApp again with confirm false, which does the actual exit.
			new AlertDialog.Builder(activity).setTitle(R.string.general_are_u_sure).setMessage(R.string.login_form_exit_confirm)
					.setPositiveButton(R.string.general_ok, (dialog, which) -> exitApp(activity, false, exitObserver))
					.setNegativeButton(R.string.general_cancel, null)
					.show();
			return;
		}
		// The IM logout and the VoIP release happen before the observer is told and before the
		// screens close.
		CommandClient.getClient().logout();
		VoipManager.getInstance(activity).release();
		if (exitObserver != null)
			exitObserver.update(null, null);
		// Closes every activity of this task below the caller as well.
		activity.finishAffinity();
	}

	/**
	 * Logs out of the HTTP server (in the background, its answer is not needed) and of the IM
	 * server, turns auto-login off, forgets the user and opens the login screen over a new task
	 * (closing the calling screen, if it is one).
	 */
	public static void logoutAndRestart(Context context)
	{
		// Without a local user, the HTTP logout is skipped; the rest still runs.
		final UserEntity user = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		if (user != null)
		{
			final LogoutInfo logoutInfo = new LogoutInfo();
			logoutInfo.setUid(user.getUser_uid());
			logoutInfo.setOsType(LoginInfo2.OS_TYPE_ANDRIOD);
			logoutInfo.setDeviceInfo(Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			// The HTTP call runs on its own thread, since network access on the main thread is not
			// allowed. Its result is ignored.
			new Thread(() -> HttpRestHelper.submitLogout(logoutInfo), "logout").start();
		}
		CommandClient.getClient().logout();
		VoipManager.getInstance(context).release();
		SharedPrefs.setAutoLogin(context, false);
		// The user is cleared only after its uid has been copied into logoutInfo.
		MyApplication.getInstance().getAppComponent().setLocalUserInfo(null);

		Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
		// The login screen starts in a fresh task, so no earlier screen stays reachable with Back.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		if (context instanceof Activity)
			((Activity) context).finish();
	}
}
