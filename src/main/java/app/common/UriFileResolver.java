package app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Finds the local file behind a file:// Uri or a media store content:// Uri.
 */
public class UriFileResolver {
	private static final String TAG = UriFileResolver.class.getSimpleName();

	/** The file, or null when the Uri names no local file. */
	public static File getFile(Context context, Uri uri) {
		// The path is taken as given; whether the file exists is not checked.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return new File(uri.getPath());
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
			return null;
		// Only media store providers offer the DATA column. With other providers the query fails
		// or the column is null, and the result is null.
		try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
			if (c != null && c.moveToFirst() && !c.isNull(0))
				return new File(c.getString(0));
		} catch (Exception e) {
			Log.w(TAG, "resolving " + uri + " failed", e);
		}
		return null;
	}
}
