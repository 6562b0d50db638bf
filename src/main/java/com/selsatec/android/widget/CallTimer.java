/*
 * Measures elapsed time with SystemClock.elapsedRealtime between start and stop. One Runnable on
 * the main looper reposts itself every second, and each run passes the formatted duration to
 * onTick.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * 通话计时器：start后每秒在UI线程回调onTick（"分:秒"，满1小时为"时:分:秒"），stop后停止。
 */
public abstract class CallTimer
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			if (!running)
				return;
			onTick(format(getDuration()));
			handler.postDelayed(this, 1000);
		}
	};

	public CallTimer(Context context)
	{
	}

	public void start()
	{
		if (running)
			return;
		running = true;
		startTime = SystemClock.elapsedRealtime();
		handler.post(tick);
	}

	public void stop()
	{
		if (running)
			stopTime = SystemClock.elapsedRealtime();
		running = false;
		// Removing callbacks also drops a tick that is already queued.
		handler.removeCallbacks(tick);
	}

	/** 已计时的秒数（未开始时为0）。 */
	public int getDuration()
	{
		if (startTime == 0)
			return 0;
		// Truncated to whole seconds; after stop, the stored stop time freezes the value, and a
		// new start resets startTime.
		return (int) (((running ? SystemClock.elapsedRealtime() : stopTime) - startTime) / 1000);
	}

	private static String format(int seconds)
	{
		// E.g. 3725 seconds gives 1:02:05, and 125 seconds gives 02:05.
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** 每秒回调一次（UI线程）。 */
	protected abstract void onTick(String timeText);
}
