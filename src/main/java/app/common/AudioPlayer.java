package app.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.Observer;

/**
 * Plays one audio file at a time. When playback ends, or is stopped, the completion observer is
 * told (with the file path), and, when stop notices are on, the stop observer too.
 */
public class AudioPlayer {
	private static final String TAG = AudioPlayer.class.getSimpleName();

	protected final Context context;
	private final boolean notifyStop;
	private final Observer stopObserver;
	private Observer onCompletionObserver;
	private MediaPlayer mediaPlayer;
	private String playingPath;

	public AudioPlayer(Context context, boolean notifyStop, Observer stopObserver) {
		this.context = context;
		this.notifyStop = notifyStop;
		this.stopObserver = stopObserver;
	}

	public void setOnCompletionObserver(Observer observer) {
		this.onCompletionObserver = observer;
	}

	/** Stops what is playing and plays the file. */
	public void play(String filePath) throws IOException {
		// Stopping first makes the previous file's observers fire before the new file starts.
		stop();
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(filePath);
			// A natural end also goes through stop(), so finishing and stopping send the same
			// notices.
			mp.setOnCompletionListener(p -> stop());
			mp.prepare();
			mp.start();
		} catch (IOException | RuntimeException e) {
			// On a failed start the player is released and state stays stopped, because
			// mediaPlayer is set only after start succeeds.
			mp.release();
			throw e;
		}
		mediaPlayer = mp;
		playingPath = filePath;
	}

	public boolean isPlaying() {
		return mediaPlayer != null;
	}

	/** Stops playback (if any) and sends the notices. */
	public void stop() {
		MediaPlayer mp = mediaPlayer;
		if (mp == null)
			return;
		// Cleared before stopping, so a call back into stop() from an observer returns at once.
		mediaPlayer = null;
		String path = playingPath;
		playingPath = null;
		try {
			mp.stop();
		} catch (IllegalStateException e) {
			Log.w(TAG, e);
		}
		mp.release();
		if (notifyStop && stopObserver != null)
			stopObserver.update(null, path);
		// The completion observer is told on every stop, not only when the file ends.
		if (onCompletionObserver != null)
			onCompletionObserver.update(null, path);
	}

	public void release() {
		stop();
	}
}
