package app.common;

import android.os.Build;

/**
 * The device's Android version, for branches that differ by platform.
 */
public class AndroidVersion {

	/** Android 10 (Q) or later, where shared files come as content Uris. */
	public static boolean isAndroidQOrLater() {
		// Checks the platform the app is running on, not the SDK it targets.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	/** Suffix for log tags naming the platform level, e.g. "[API29]". */
	public static String getVersionSuffix() {
		return "[API" + Build.VERSION.SDK_INT + "]";
	}
}
