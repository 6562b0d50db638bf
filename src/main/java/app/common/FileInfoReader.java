package app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;

import com.selsatec.chat.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads what a content provider tells about a shared file (name, type, size, last change) and
 * copies its content to a local file.
 */
public class FileInfoReader {
	private static final String TAG = FileInfoReader.class.getSimpleName();

	/**
	 * The name is null when the provider has no display-name column. Size and lastModified are 0
	 * when their column is missing or null.
	 */
	public static class FileInfo {
		private final String name;
		private final String type;
		private final long size;
		private final long lastModified;

		FileInfo(String name, String type, long size, long lastModified) {
			this.name = name;
			this.type = type;
			this.size = size;
			this.lastModified = lastModified;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public long getSize() {
			return size;
		}

		public long getLastModified() {
			return lastModified;
		}
	}

	/** The provider's facts about the Uri, or null when it cannot be queried. */
	public static FileInfo getFileInfo(Context context, Uri uri) {
		ContentResolver resolver = context.getContentResolver();
		// A null projection asks for every column, so any of the indexes below may be -1 for a
		// column this provider lacks.
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			if (c == null || !c.moveToFirst())
				return null;
			int nameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			int sizeIdx = c.getColumnIndex(OpenableColumns.SIZE);
			int modIdx = c.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
			// The type comes from the resolver, not from the cursor, and may be null.
			return new FileInfo(nameIdx < 0 ? null : c.getString(nameIdx), resolver.getType(uri),
					sizeIdx < 0 || c.isNull(sizeIdx) ? 0 : c.getLong(sizeIdx),
					modIdx < 0 || c.isNull(modIdx) ? 0 : c.getLong(modIdx));
		} catch (Exception e) {
			Log.w(TAG, "reading file info of " + uri + " failed", e);
			return null;
		}
	}

	/** Copies the Uri's content into the file (made with its folders); true when done. */
	public static boolean copyUriToFile(Uri uri, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		// Uses the application's resolver, so no Context is needed. The output file is opened and
		// truncated before any content is read.
		try (InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(file)) {
			if (in == null)
				return false;
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			// Any exception returns false, and whatever was written up to that point stays in the
			// file.
			return true;
		} catch (Exception e) {
			Log.w(TAG, "copying " + uri + " to " + file + " failed", e);
			return false;
		}
	}
}
