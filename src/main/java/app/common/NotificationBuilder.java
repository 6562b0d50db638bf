package app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the app's system notifications (friend requests, messages, calls ...) on one channel.
 */
public class NotificationBuilder {
	private static final String CHANNEL_ID = "app_messages";

	/**
	 * Shows notification notificationId; tapping it starts intent. Sound and vibration are used
	 * only when canVoiceAndVibrate and, with voiceAndVibrateOnlyInBackground set, only while the
	 * app is in the background.
	 *
	 * @return the manager the notification was posted to
	 */
	public static NotificationManager show(int notificationId, Context context, Intent intent, int iconResId,
										   String tickerText, String contentTitle, String contentText,
										   boolean autoCancel, boolean voiceAndVibrateOnlyInBackground,
										   boolean inBackground, boolean canVoiceAndVibrate) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from Android 8. The channel is created once, and later calls reuse it
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));

		// Using notificationId as the request code keeps the PendingIntents of different
		// notifications apart. UPDATE_CURRENT replaces the extras of an earlier one with the same
		// id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(iconResId)
				.setTicker(tickerText)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(contentIntent)
				.setAutoCancel(autoCancel)
				.setWhen(System.currentTimeMillis());
		// Example: canVoiceAndVibrate true, voiceAndVibrateOnlyInBackground true and inBackground
		// false give no sound or vibration.
		boolean voice = canVoiceAndVibrate && (!voiceAndVibrateOnlyInBackground || inBackground);
		builder.setDefaults(voice ? NotificationCompat.DEFAULT_ALL : NotificationCompat.DEFAULT_LIGHTS);
		// From Android 8 sound comes from the channel rather than from setDefaults, so only
		// setSilent mutes it there.
		if (!voice)
			builder.setSilent(true);
		nm.notify(notificationId, builder.build());
		return nm;
	}
}
