package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Restarts the app from its launcher screen (after a crash, a kickout or an expired sign-in).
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
		if (intent == null)
			return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (delayed)
		{
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
		}
		else
		{
			context.startActivity(intent);
		}
	}

	/**
	 * Tells the user why (a dialog over an Activity, otherwise a toast) and restarts the app when
	 * the dialog is confirmed (at once for a toast).
	 */
	public static void showPromptAndRestart(final Context context, String title, String content)
	{
		if (context instanceof Activity && !((Activity) context).isFinishing())
		{
			new AlertDialog.Builder(context).setTitle(title).setMessage(content).setCancelable(false)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> restart(context, false))
					.show();
		}
		else
		{
			Toast.makeText(context, title + "\n" + content, Toast.LENGTH_LONG).show();
			restart(context, false);
		}
	}
}
