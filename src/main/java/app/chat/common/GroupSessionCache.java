package app.chat.common;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-group send state kept for the whole process: whoever sends too fast in a group (more than
 * MAX_MESSAGES within WINDOW_MILLIS) may not send there for PROHIBIT_SECONDS. The observer gets
 * int[]{0, seconds} when the ban starts, {2, secondsLeft} every second, {1, 0} when it is lifted.
 */
public class GroupSessionCache
{
	/**
	 * These are public and non-final, so a change applies to every Session on its next check.
	 */
	public static int MAX_MESSAGES = 5;
	public static long WINDOW_MILLIS = 10 * 1000;
	public static int PROHIBIT_SECONDS = 30;

	private static final GroupSessionCache INSTANCE = new GroupSessionCache();

	private final ConcurrentHashMap<String, Session> sessions = new ConcurrentHashMap<>();

	public static GroupSessionCache getInstance()
	{
		return INSTANCE;
	}

	public Session getSession(String gid)
	{
		Session s = sessions.get(gid);
		if (s == null)
		{
			// putIfAbsent followed by get means threads asking at once all receive the same
			// Session, and any extra new Session is dropped.
			sessions.putIfAbsent(gid, new Session());
			s = sessions.get(gid);
		}
		return s;
	}

	public static class Session
	{
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final LinkedList<Long> sentTimes = new LinkedList<>();
		private Observer prohibitObserver = null;
		private int secondsLeft = 0;

		private final Runnable tick = new Runnable()
		{
			@Override
			public void run()
			{
				// Runs once a second on the main looper. At 0 it stops rescheduling itself and
				// reports the lift.
				secondsLeft--;
				if (secondsLeft > 0)
				{
					notifyObserver(2, secondsLeft);
					handler.postDelayed(this, 1000);
				}
				else
				{
					notifyObserver(1, 0);
				}
			}
		};

		public void setProhibitObserver(Observer prohibitObserver)
		{
			this.prohibitObserver = prohibitObserver;
		}

		public boolean isProhibited()
		{
			return secondsLeft > 0;
		}

		/** Called after each message sent in this group; starts the ban when the rate is exceeded. */
		public void onMessageSent()
		{
			long now = System.currentTimeMillis();
			sentTimes.addLast(now);
			// Drops sends older than the window. With 5 messages allowed per 10 s, the sixth send
			// within 10 s starts the ban.
			while (!sentTimes.isEmpty() && now - sentTimes.getFirst() > WINDOW_MILLIS)
				sentTimes.removeFirst();
			if (sentTimes.size() > MAX_MESSAGES && !isProhibited())
			{
				// The count restarts from zero once the ban is over.
				sentTimes.clear();
				secondsLeft = PROHIBIT_SECONDS;
				// The start notice goes out on the caller's thread, while the countdown and lift
				// notices come from the main looper.
				notifyObserver(0, secondsLeft);
				handler.postDelayed(tick, 1000);
			}
		}

		private void notifyObserver(int state, int seconds)
		{
			if (prohibitObserver != null)
				prohibitObserver.update(null, new int[]{state, seconds});
		}
	}
}
