/*
 * An AudioPlayer whose observer plays the voice-stopped sound, when app sound is on, each time it
 * is notified; the setting flag passes straight to AudioPlayer.
 */
package app.intent;

import android.content.Context;

import app.common.AudioPlayer;

import java.util.Observer;

public class SettingObserverView extends AudioPlayer
{
    public SettingObserverView(Context context, boolean setting)
    {
        super(context, setting, createObserver(context));
    }

    private static Observer createObserver(final Context context)
    {
        return (observable, data) ->
        {
            SoundPlayer.playVoiceStoppedSound(context);
        };
    }
}
