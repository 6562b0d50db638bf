/*
 * Wraps NotificationBuilder.show so callers need not supply background state: buildNotification
 * computes it on each call as the negation of hasActiveActivities() and forwards every other
 * argument unchanged, returning the NotificationManager that show gives back.
 */
package app.intent;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.common.NotificationBuilder;

import com.selsatec.chat.MyApplication;

public abstract class NotificationHelper
{
	//----------------------------------------- 系统提示(Notification) begin
	
	public static NotificationManager buildNotification(int notification_id, Context ctx, Intent intent, int iconResID, String contentTitle, String contentText, String tickerText
			, boolean autoCancel, boolean openNotificationWhenBackgroundWithVoiceAndVibrate
			, boolean canVoiceAndVibrate) {
		return NotificationBuilder.show(notification_id, ctx, intent, iconResID, contentTitle, contentText, tickerText
				, autoCancel, openNotificationWhenBackgroundWithVoiceAndVibrate
				, !MyApplication.getInstance().hasActiveActivities()
				, canVoiceAndVibrate);
	}
	
	//----------------------------------------- 系统提示(Notification) end
}
