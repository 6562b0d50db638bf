/*
 * Builds the avatar download URL for a user and shows that avatar full screen in a dialog that
 * closes on a tap.
 */
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.config.FileLimits;

/**
 * 用户相关的入口工具：头像地址等。
 */
public class ChatLauncher
{
	/**
	 * 用户头像的下载地址：由文件服务器按用户uid返回其当前头像（头像文件名只作缓存签名用）。
	 */
	public static String getAvatarUrl(String uid)
	{
		// The uid is appended as is, without URL encoding, so it must already be URL-safe.
		return FileLimits.binaryDownloadUrl + "?action=uavatar_d&user_uid=" + uid;
	}

	/**
	 * 全屏显示用户头像的大图，点击关闭。fileName（可为null）是其头像文件名，不为空时用作缓存签名。
	 */
	public static void showBigAvatar(Activity activity, String uid, String fileName)
	{
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView view = new ImageView(activity);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setOnClickListener(v -> dialog.dismiss());
		dialog.setContentView(view);
		// With a fileName, Glide keys its cache on it, so a new avatar file name forces a fresh
		// download although the URL stays the same. Without a fileName, an image cached for the
		// URL is reused.
		if (fileName != null)
			Glide.with(activity).load(getAvatarUrl(uid)).signature(new com.bumptech.glide.signature.ObjectKey(fileName)).into(view);
		else
			Glide.with(activity).load(getAvatarUrl(uid)).into(view);
		dialog.show();
	}
}
