package app.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer that starts when created and calls onTimeout on the main thread after the
 * given delay, unless cancel() comes first.
 */
public abstract class TimeoutTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The same Runnable is kept so that cancel removes exactly this post. Cancelling after the
	 * timeout has fired has no effect.
	 */
	private final Runnable fire = this::onTimeout;

	public TimeoutTimer(long timeoutMillis) {
		handler.postDelayed(fire, timeoutMillis);
	}

	public void cancel() {
		handler.removeCallbacks(fire);
	}

	protected abstract void onTimeout();
}
