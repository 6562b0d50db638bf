package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Intents for the home screen, viewing an image with the system viewer and playing a short video.
 */
public class MainIntents {
	/** Named, not linked, so this class does not wait on the player screen to compile. */
	private static final String VIDEO_PLAYER_ACTIVITY = "com.selsatec.android.shortvideo.ShortVideoPlayerActivity";
	/**
	 * These keys are shared with the player screen. Changing one affects both the create methods
	 * and parseVideoPlayInfos.
	 */
	private static final String EXTRA_SOURCE_TYPE = "__sourceType__";
	private static final String EXTRA_DATA_SRC = "__dataSrc__";
	private static final String EXTRA_SAVE_DIR = "__saveDir__";

	/** Goes to the device's home screen (the app stays in the background). */
	public static Intent createHomeIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static Intent createImageViewIntent(Context context, Uri uri, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		// The read grant lets the viewer open a FileProvider content Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	public static Intent createLocalImageViewIntent(Context context, String filePath) {
		return createImageViewIntent(context, FileOpener.getUriForFile(context, new File(filePath)), "image/*");
	}

	/** Plays a local video file at once (source type 0). */
	public static Intent createVideoPlayIntent(Context context, String filePath) {
		return createVideoPlayerIntent(context, 0, filePath, null);
	}

	/** Downloads the video at url into saveDir, then plays it (source type 2). */
	public static Intent createVideoDownloadIntent(Context context, String url, String saveDir) {
		return createVideoPlayerIntent(context, 2, url, saveDir);
	}

	private static Intent createVideoPlayerIntent(Context context, int sourceType, String dataSrc, String saveDir) {
		// The player class is looked up in context's own package.
		Intent intent = new Intent().setClassName(context, VIDEO_PLAYER_ACTIVITY);
		intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
		intent.putExtra(EXTRA_DATA_SRC, dataSrc);
		// For local playback saveDir is null, and the extra is stored as null.
		intent.putExtra(EXTRA_SAVE_DIR, saveDir);
		return intent;
	}

	/** [source type (Integer), data source (String), save folder (String)] */
	public static ArrayList parseVideoPlayInfos(Intent intent) {
		// The element order is fixed. A missing source type reads as 0, which means a local file.
		ArrayList infos = new ArrayList();
		infos.add(intent.getIntExtra(EXTRA_SOURCE_TYPE, 0));
		infos.add(intent.getStringExtra(EXTRA_DATA_SRC));
		infos.add(intent.getStringExtra(EXTRA_SAVE_DIR));
		return infos;
	}
}
