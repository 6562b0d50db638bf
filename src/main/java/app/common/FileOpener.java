package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Opens a local file in another app chosen by the file's type. Files are shared through the app's
 * FileProvider (authority "<package>.fileprovider", paths in res/xml/file_paths.xml).
 */
public class FileOpener {
	private static final String TAG = FileOpener.class.getSimpleName();

	/** A content Uri other apps may read for the file. */
	public static Uri getUriForFile(Context context, File file) {
		// The authority must match the provider declared in the manifest. A file outside the
		// configured paths makes this throw IllegalArgumentException.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/** True when an app was started to open the file. */
	public static boolean openFile(Context context, String filePath) {
		try {
			File file = new File(filePath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(getUriForFile(context, file), getMimeType(file.getName()));
			// The read grant lets the chosen app open the content Uri. NEW_TASK is required when
			// context is not an Activity.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			// Returns false instead of letting startActivity throw when no app handles this type.
			if (intent.resolveActivity(context.getPackageManager()) == null)
				return false;
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "opening " + filePath + " failed", e);
			return false;
		}
	}

	private static String getMimeType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
		return type == null ? "*/*" : type;
	}
}
