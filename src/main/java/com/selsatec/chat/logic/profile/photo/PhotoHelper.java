/*
 * Builds a photo download URL by appending the action, the local user's uid and the file name,
 * unencoded, to the configured download base. The local user info must already be set. For
 * th_a.jpg the URL ends in &file_name=th_a.jpg.
 */
package com.selsatec.chat.logic.profile.photo;

import android.content.Context;

import app.config.FileLimits;

import com.selsatec.chat.MyApplication;

/**
 * 个人相册照片的地址工具。
 */
public class PhotoHelper
{
	/**
	 * 照片（或其缩略图"th_"+文件名）的下载地址，与个人语音一样带上本地用户uid。
	 */
	public static String getPhotoDownloadURL(Context context, String fileName)
	{
		return FileLimits.binaryDownloadUrl
				+ "?action=photo_d"
				+ "&user_uid=" + MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid()
				+ "&file_name=" + fileName;
	}
}
