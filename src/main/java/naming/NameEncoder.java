package naming;

import android.content.Context;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.network.http.HttpUploader;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.config.FileLimits;
import app.location.LocationUtils;
import app.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * File names of chat images: an image is stored and sent under the MD5 of its (compressed, JPEG)
 * content, so the same picture always has the same name.
 */
public class NameEncoder
{
	/** @return the image's file name for this MD5 hex */
	public static String encode(String md5Hex)
	{
		// Always .jpg, since chat images are stored as JPEG; FileHelper.getMimeType relies on
		// this.
		return md5Hex + ".jpg";
	}

	/** @return the download URL of the chat image fileName ("th_" + name for its thumbnail), or null when no user is logged in */
	public static String getImageDownloadUrl(Context context, String fileName, boolean needDump)
	{
		UserEntity localUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
		if(localUser == null)
			return null;
		// fileName and uid go into the query unencoded.
		return FileLimits.binaryDownloadUrl + "?action=image_d&user_uid=" + localUser.getUser_uid() + "&file_name=" + fileName + "&need_dump=" + (needDump ? "1" : "0");
	}

	/**
	 * Uploads the chat image fileName from the local image directory; isPhoto sends it to the
	 * profile photo upload instead. ssr hears processing() first, then processOk() or processFaild()
	 * on the UI thread.
	 */
	public static void uploadImage(final Context context, final String fileName, final Message.SendStatusSecondaryResult ssr, final boolean isPhoto)
	{
		// processing() comes before any check, so even an immediate failure is reported as
		// processing, then failed.
		if(ssr != null)
			ssr.processing();
		UserEntity localUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
		String dir = LocationUtils.getImageDirPath();
		if(fileName == null || localUser == null || dir == null)
		{
			Log.w("NameEncoder", "【SendPic】图片文件名、本地用户或图片目录为null，上传没有继续！");
			if(ssr != null)
				ssr.processFaild();
			return;
		}
		// dir is joined to fileName directly, so it must end with a separator.
		final String filePath = dir + fileName;
		final Map<String, String> fields = new HashMap<>();
		fields.put("user_uid", localUser.getUser_uid());
		fields.put("file_name", fileName);
		final String url = isPhoto ? FileLimits.photoUploadUrl : FileLimits.imageUploadUrl;
		ThreadUtil.execute(() -> {
			// A null result from the upload counts as failure.
			final boolean ok = Boolean.TRUE.equals(HttpUploader.upload(filePath, fileName, url, fields));
			// The outcome is posted to the UI thread. The early failure above runs on the calling
			// thread instead.
			ThreadUtil.runOnUiThread(() -> {
				if(ssr == null)
					return;
				if(ok)
					ssr.processOk();
				else
					ssr.processFaild();
			});
		});
	}
}
