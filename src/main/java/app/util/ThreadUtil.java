package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a shared background pool or on the main thread.
 */
public class ThreadUtil {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void execute(Runnable task) {
		EXECUTOR.execute(task);
	}

	/** Runs the task now when already on the main thread, else posts it there. */
	public static void runOnUiThread(Runnable task) {
		// The looper check runs a main-thread call at once, before this method returns. Posting
		// would delay it to a later pass of the main loop.
		if (Looper.myLooper() == Looper.getMainLooper())
			task.run();
		else
			MAIN.post(task);
	}
}
