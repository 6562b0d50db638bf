package app.common;

import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of observers that are all told of a value; safe to change while notifying.
 */
public class ObserverList {
	/**
	 * Notification iterates over a snapshot, so observers added or removed during a call take
	 * effect from the next call.
	 */
	private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

	public void addObserver(Observer observer) {
		// Null is ignored, and an observer added twice is kept once, so it gets one update per
		// notify.
		if (observer != null)
			observers.addIfAbsent(observer);
	}

	public void removeObserver(Observer observer) {
		observers.remove(observer);
	}

	/** Calls update(null, arg) on every observer, in the order they were added. */
	public void notifyObservers(Object arg) {
		for (Observer o : observers)
			o.update(null, arg);
	}
}
