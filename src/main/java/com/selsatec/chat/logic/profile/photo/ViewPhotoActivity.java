/*
 * Displays one photo full screen and picks the source from the argument. A string starting with
 * http, which also covers https, loads as a URL; an existing local path loads as a file; anything
 * else is treated as an album file name and loaded through PhotoHelper. A tap closes the screen.
 * deleteResource passes a resource id and file name straight to HttpRestHelper.
 */
package com.selsatec.chat.logic.profile.photo;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.framework.dto.DataFromServer;

import java.io.File;

import app.common.ActivityIntentBuilder;

/**
 * 查看一张照片：第1个参数是网址（如头像大图）时直接加载，是本地存在的文件时直接显示，否则作为相册文件名从照片服务器加载。
 * 删除个人相册/个人语音资源的请求也在这里。
 */
public class ViewPhotoActivity extends ActivityRoot
{
	private String fileName = null;

	/**
	 * 删除一个照片或个人语音资源。
	 */
	public static DataFromServer deleteResource(String resourceId, String fileName)
	{
		return HttpRestHelper.deleteResource(resourceId, fileName);
	}

	@Override
	protected void parseIntent()
	{
		fileName = getIntent().getStringExtra(ActivityIntentBuilder.EXTRA_ARG_PREFIX + 1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.main_more_profile_view_photo);
		ImageView photoView = (ImageView) findViewById(R.id.main_more_profile_view_photo_imageView);
		// A null argument fails both checks and ends in the album-name branch.
		if (fileName != null && fileName.startsWith("http"))
			Glide.with(this).load(fileName).into(photoView);
		else if (fileName != null && new File(fileName).exists())
			Glide.with(this).load(new File(fileName)).into(photoView);
		else
			Glide.with(this).load(PhotoHelper.getPhotoDownloadURL(this, fileName)).into(photoView);
		photoView.setOnClickListener(v -> finish());
	}
}
