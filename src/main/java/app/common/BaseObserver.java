package app.common;

import java.util.Observable;
import java.util.Observer;

/**
 * A java.util.Observer whose notifications arrive in onUpdate.
 */
public abstract class BaseObserver implements Observer {

	@Override
	public void update(Observable o, Object arg) {
		// Passes both arguments through unchanged, so subclasses only implement onUpdate.
		onUpdate(o, arg);
	}

	protected abstract void onUpdate(Observable o, Object arg);
}
