package com.selsatec.chat.logic.more;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Takes the activity results that a screen does not handle itself (UserActivity passes every
 * request code other than its photo/voice lists here). No screen of the app starts a request of
 * its own through this handler yet, so a result that arrives is only logged.
 */
public class ActivityResultHandler
{
	private static final String TAG = ActivityResultHandler.class.getSimpleName();

	private final Activity activity;
	/** The screen's main layout, for feedback shown over it. */
	private final View parentView;

	public ActivityResultHandler(Activity activity, View parentView)
	{
		this.activity = activity;
		this.parentView = parentView;
	}

	/**
	 * The result is never acted on, and data is not read, so it may be null. The activity is used
	 * here only for its class name in the log.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, activity.getClass().getSimpleName() + ": no handler for requestCode=" + requestCode + ", resultCode=" + resultCode);
	}
}
