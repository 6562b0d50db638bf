package app.filesend;

import android.os.Environment;

/**
 * Where the file picker opens when choosing a file to send.
 */
public class StoragePaths {

	/**
	 * Absolute path of the shared external storage root.
	 */
	public static String getPickerStartDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
