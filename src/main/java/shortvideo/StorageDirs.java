package shortvideo;

import android.content.Context;

import java.io.File;

import app.config.FileLimits;
import app.intent.CommonUtil;

/**
 * Where short videos and their first-frame thumbnails are kept, how they are named and the URL
 * they are fetched from.
 */
public class StorageDirs {

	/** Local folder of short videos and their thumbnails, ending with "/"; null without a cache directory. */
	public static String getShortVideoSaveDir() {
		File dir = CommonUtil.getExternalCacheDirectory();
		// Null when there is no external cache dir or it does not exist; callers must check.
		if (dir == null || !dir.exists())
			return null;
		// rootDirName is appended directly to the path, so it must start with "/".
		return dir.getAbsolutePath() + FileLimits.rootDirName + "/video/";
	}

	/** "durationMs_md5.mp4": the leading duration is what the chat list reads back as the video length. */
	public static String buildFileName(long durationMs, String fileMd5) {
		// e.g. 15000 ms and MD5 "abc" give "15000_abc.mp4".
		return durationMs + "_" + fileMd5 + ".mp4";
	}

	/** Name of the first-frame thumbnail of a video file: "a.mp4" gives "a.jpg". */
	public static String getThumbFileName(String videoFileName) {
		int dot = videoFileName.lastIndexOf('.');
		// Only the last dot counts: "x.y.mp4" gives "x.y.jpg"; a name with no dot just gets ".jpg"
		// appended.
		return (dot < 0 ? videoFileName : videoFileName.substring(0, dot)) + ".jpg";
	}

	/**
	 * Server URL of a short video (uploaded like a big file, keyed by its MD5), with the file name
	 * the download is saved under.
	 */
	public static String getFileDownloadUrl(Context context, String fileName, String fileMd5) {
		return FileLimits.FILE_DOWNLOAD_URL + "?user_uid=" + CommonUtil.getCurrentUserUid()
				+ "&file_md5=" + fileMd5 + "&skip_length=0"
				+ "&file_name=" + fileName;
	}
}
