package files;

import android.content.Context;
import android.net.Uri;

import naming.NameEncoder;

/**
 * Where a chat image that is not cached locally is opened from: its download URL on the server.
 */
public class FileHelper
{
	/** @return the download URL of the chat image fileName as a Uri, or null when no user is logged in */
	public static Uri getFileUri(Context context, String fileName, boolean decrypt)
	{
		// decrypt becomes the need_dump=1/0 flag of the URL.
		String url = NameEncoder.getImageDownloadUrl(context, fileName, decrypt);
		return url == null ? null : Uri.parse(url);
	}

	/** Chat images are always sent as JPEG (see NameEncoder). */
	public static String getMimeType()
	{
		return "image/jpeg";
	}
}
