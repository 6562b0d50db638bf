/*
 * Observer that, when notified with a user uid string, starts the friend chat screen for that uid
 * on the held activity, passing true and the current time in milliseconds.
 */
package app.chat.dispatch;

import android.app.Activity;

import app.common.BaseObserver;

import java.util.Observable;

import app.intent.ActivityIntents;

public class ChatOpener extends BaseObserver {

    private Activity activity;

    public ChatOpener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(Observable o, Object arg) {

        String userId = (String) arg;

        if(activity != null) {
            activity.startActivity(ActivityIntents.createFriendChattingIntent(activity, userId, true, System.currentTimeMillis()));
        }
    }
}
