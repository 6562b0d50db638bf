package app.common;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's short raw sounds (new message, recording, send ...) and creates players for
 * looping rings.
 */
public class SoundManager {
	private static SoundManager instance;
	private final Context context;

	private SoundManager(Context context) {
		// Holding the application context keeps the singleton from holding an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized SoundManager getInstance(Context context) {
		// Only the first caller's context is used; later arguments are ignored.
		if (instance == null)
			instance = new SoundManager(context);
		return instance;
	}

	/** A prepared player of the raw sound (not started), or null when it cannot be opened. */
	public MediaPlayer createPlayer(int rawResId) {
		return MediaPlayer.create(context, rawResId);
	}

	/** Plays the raw sound once, releasing the player at the end. */
	public void play(int rawResId) {
		MediaPlayer mp = createPlayer(rawResId);
		if (mp == null)
			return;
		// The player is released once playback ends, since nothing else keeps a reference to it.
		mp.setOnCompletionListener(MediaPlayer::release);
		mp.start();
	}
}
