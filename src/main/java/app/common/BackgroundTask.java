package app.common;

import android.os.AsyncTask;

/**
 * An untyped AsyncTask for short jobs off the UI thread: subclasses override doInBackground
 * (returning any result) and take it back on the UI thread in onPostExecute.
 */
public class BackgroundTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		// Does no work by default, so without an override onPostExecute receives null.
		return null;
	}
}
