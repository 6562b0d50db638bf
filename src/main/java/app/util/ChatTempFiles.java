/*
 * Starts album picking or camera capture for a chat screen and turns either result into the
 * preview-and-send screen for the same recipient and chat type. Both paths share one fixed temp
 * file in the chat image directory. The camera writes into it through a FileProvider Uri, while a
 * picked image is copied into it. handleActivityResult must be fed from the owning activity's
 * onActivityResult, using the 1001 and 1002 request codes started here.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import app.common.FileInfoReader;
import app.intent.ActivityIntents;
import app.location.LocationUtils;

/**
 * 聊天界面发送图片的入口：从相册选图（请求码1001）或拍照（请求码1002），
 * 选好后进入图片预览发送界面（PreviewAndSendActivity）。
 */
public class ChatTempFiles
{
	private static final String TAG = "ChatTempFiles";

	private final Activity activity;
	/** 聊天界面的根布局 */
	private final View rootView;
	/** 图片发往的对方（uid或gid） */
	private final String toId;
	/**
	 * Passed through unchanged to the preview intent, together with toId.
	 */
	private final int chatType;

	public ChatTempFiles(Activity activity, View rootView, String toId, int chatType)
	{
		this.activity = activity;
		this.rootView = rootView;
		this.toId = toId;
		this.chatType = chatType;
	}

	/**
	 * 图片消息的临时处理文件（拍照结果、选中文件的副本），存储不可用时返回null。
	 */
	public static String getTempImagePath()
	{
		// in the chat image directory: the MD5-renamed file is uploaded from there
		String dirPath = LocationUtils.getImageDirPath();
		// Without an image directory there is no temp file, so both the camera path and the album
		// path stop.
		if (dirPath == null)
			return null;
		File dir = new File(dirPath);
		// The directory is created on demand; a failed mkdirs also yields null.
		if (!dir.exists() && !dir.mkdirs())
			return null;
		// The name is fixed, so every call returns the same path and a new picture overwrites the
		// previous one.
		return new File(dir, "chat_temp_image.jpg").getAbsolutePath();
	}

	/** 从相册选择图片 */
	public void openAlbum()
	{
		// The picked image comes back under request code 1001 as a content Uri in getData().
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1001);
	}

	/** 拍照，照片保存到临时处理文件 */
	public void openCamera()
	{
		String path = getTempImagePath();
		if (path == null)
		{
			Log.w(TAG, "没有可用的图片临时存储，无法拍照");
			return;
		}
		// The authority is the package name plus ".fileprovider"; it must match the app's declared
		// FileProvider, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The write grant lets the camera app save the photo straight into the temp file.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, 1002);
	}

	/**
	 * 处理选图（1001）和拍照（1002）的结果：进入预览发送界面。
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick or capture does nothing.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == 1001)
		{
			// The result may carry no Intent or no Uri, and both cases end here.
			Uri uri = data != null ? data.getData() : null;
			if (uri == null)
			{
				Log.w(TAG, "相册没有返回图片");
				return;
			}
			// the picked picture is copied to the temp file: it is compressed and renamed there, not in the album
			String path = getTempImagePath();
			if (path == null || !FileInfoReader.copyUriToFile(uri, new File(path)))
			{
				Log.w(TAG, "相册图片复制失败：" + uri);
				return;
			}
			activity.startActivity(ActivityIntents.createPreviewAndSendIntent(activity, 0, path, toId, chatType));
		}
		else if (requestCode == 1002)
		{
			// The camera returns no Uri: the photo is already at the temp path, so that path is
			// fetched again instead of being read from data.
			activity.startActivity(ActivityIntents.createPreviewAndSendIntent(activity, 0, getTempImagePath(), toId, chatType));
		}
	}
}
