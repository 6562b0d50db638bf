package app.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;

/**
 * Downloads a new version's APK into the app's cache and then opens the system installer on it.
 */
public class ApkDownloader {
	private static final String TAG = ApkDownloader.class.getSimpleName();

	private final Activity activity;
	private final String versionCode;
	private final long fileSize;
	private final String apkUrl;

	public ApkDownloader(Activity activity, String versionCode, String fileSize, String apkUrl) {
		this.activity = activity;
		this.versionCode = versionCode;
		long size;
		try {
			size = Long.parseLong(fileSize);
		} catch (NumberFormatException e) {
			// An unparsable size becomes -1 and is passed to the download task as it is.
			size = -1;
		}
		this.fileSize = size;
		this.apkUrl = apkUrl;
	}

	/** Starts the download in the background; the installer opens when it is complete. */
	public void startDownload() {
		File dir = new File(activity.getCacheDir(), "apk");
		// The name includes the version, so files of different versions never clash in the apk
		// directory.
		String fileName = "update_" + versionCode + ".apk";
		// a partial file from an earlier try would be appended to, so start clean
		new File(dir, fileName).delete();
		new FileDownloader.DownloadTask(activity, apkUrl, dir.getAbsolutePath(), fileName, fileSize) {
			@Override
			protected void onException(Exception e) {
				Log.w(TAG, "downloading " + apkUrl + " failed", e);
			}

			@Override
			protected void onSuccess(String fileFullPath) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileOpener.getUriForFile(activity, new File(fileFullPath)),
						"application/vnd.android.package-archive");
				// The read grant lets the installer open the content Uri, and NEW_TASK starts it
				// in a task of its own.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		}.execute();
	}
}
