/*
 * Plays the app's sound effects through SoundManager, each only when the app-wide sound setting in
 * SharedPrefs is on. The two calling methods create a looping MediaPlayer, start it and hand it to
 * the caller, who must stop and release it; they return null when sound is off. The other methods
 * fire one-shot sounds and return nothing.
 */
package app.intent;

import android.content.Context;
import android.media.MediaPlayer;

import app.common.SoundManager;

import com.selsatec.chat.R;

public abstract class SoundPlayer
{
    public static MediaPlayer playCallingSecondary(
            Context ctx
            , String ignoreSnsChat)
    {
        // Stays null when sound is disabled, so callers must check before stopping it.
        MediaPlayer result = null;

        if (SharedPrefs.isAppSoundEnabled(ctx))
        {
            result = SoundManager.getInstance(ctx).createPlayer(R.raw.audio_calling2);
            // Looping keeps the ring going until the caller stops the player.
            result.setLooping(true);
            result.start();
        }

        return result;
    }

    public static MediaPlayer playCalling(
            Context ctx
            , String ignoreSnsChat)
    {
        MediaPlayer result = null;

        if (SharedPrefs.isAppSoundEnabled(ctx))
        {
            result = SoundManager.getInstance(ctx).createPlayer(R.raw.audio_calling);
            result.setLooping(true);
            result.start();
        }

        return result;
    }

    public static void playMsgSound(Context ctx)
    {
        if (SharedPrefs.isAppSoundEnabled(ctx))
            SoundManager.getInstance(ctx).play(R.raw.audio_msg);
    }

    public static void playPlayEndSound(Context ctx)
    {
        if (SharedPrefs.isAppSoundEnabled(ctx))
            SoundManager.getInstance(ctx).play(R.raw.audio_playend);
    }

    public static void playPromptSound(Context ctx)
    {
        if (SharedPrefs.isAppSoundEnabled(ctx))
            SoundManager.getInstance(ctx).play(R.raw.audio_prompt);
    }

    public static void playToJifenSound(Context ctx)
    {
        if (SharedPrefs.isAppSoundEnabled(ctx))
            SoundManager.getInstance(ctx).play(R.raw.audio_tojifen);
    }

    public static void playVoiceRecordingSound(Context ctx)
    {
        if (SharedPrefs.isAppSoundEnabled(ctx))
            SoundManager.getInstance(ctx).play(R.raw.audio_voice_recording);
    }

    public static void playVoiceSendSound(Context ctx)
    {
        if (SharedPrefs.isAppSoundEnabled(ctx))
            SoundManager.getInstance(ctx).play(R.raw.audio_voice_send);
    }

    public static void playVoiceStoppedSound(Context ctx)
    {
        // SettingObserverView's observer calls this each time it is notified.
        if (SharedPrefs.isAppSoundEnabled(ctx))
            SoundManager.getInstance(ctx).play(R.raw.audio_voice_stoped);
    }
}
