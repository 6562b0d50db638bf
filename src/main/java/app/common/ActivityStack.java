package app.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities that registered themselves, oldest first.
 */
public class ActivityStack {
	private static final ActivityStack INSTANCE = new ActivityStack();
	private final List<Activity> activities = new ArrayList<>();

	public static ActivityStack getInstance() {
		return INSTANCE;
	}

	public synchronized void addActivity(Activity activity) {
		// Registering twice keeps a single entry, so one removeActivity call drops it.
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
