/*
 * Shows a local image picked elsewhere. Tapping upload posts the file to the photo upload URL,
 * with the local user's uid and the file name as form fields. The upload runs through
 * ThreadUtil.execute, and the outcome is handled in ThreadUtil.runOnUiThread. Success shows a
 * toast, sets RESULT_OK and closes; failure shows a toast and re-enables the button.
 */
package com.selsatec.chat.logic.profile.photo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.common.ActivityIntentBuilder;
import app.config.FileLimits;
import app.util.ThreadUtil;

/**
 * 预览一张选好的图片（第1个参数为其本地路径），确认后上传到个人相册。
 */
public class PreviewAndUploadActivity extends ActivityRoot
{
	private String imagePath = null;

	@Override
	protected void parseIntent()
	{
		// The path is the first positional argument, stored under the shared prefix followed by 1.
		imagePath = getIntent().getStringExtra(ActivityIntentBuilder.EXTRA_ARG_PREFIX + 1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		titleBarId = R.id.main_more_profile_preview_upload_titleBar;
		setContentView(R.layout.main_more_profile_preview_upload);
		setTitle(R.string.main_more_profile_preview_upload_title);
		Glide.with(this).load(new File(imagePath)).into((ImageView) findViewById(R.id.main_more_profile_preview_upload_imageView));
		Button uploadButton = (Button) findViewById(R.id.main_more_profile_preview_upload_uploadBtn);
		uploadButton.setOnClickListener(v -> {
			// Disabled before the upload starts, so repeated taps cannot send the file twice. Only
			// the failure branch enables it again.
			uploadButton.setEnabled(false);
			upload();
		});
	}

	private void upload()
	{
		// The uploaded name is the last path segment, for example photo_123.jpg for a cache copy
		// made by the album screen.
		final String fileName = new File(imagePath).getName();
		final Map<String, String> fields = new HashMap<>();
		fields.put("user_uid", MyApplication.from(this).getAppComponent().getLocalUserInfo().getUser_uid());
		fields.put("file_name", fileName);
		ThreadUtil.execute(() -> {
			Boolean ok = HttpUploader.upload(imagePath, fileName, FileLimits.photoUploadUrl, fields);
			ThreadUtil.runOnUiThread(() -> {
				// Boolean.TRUE.equals treats a null result the same as failure.
				if (Boolean.TRUE.equals(ok))
				{
					WidgetUtils.showToast(this, getString(R.string.general_update_successfully), WidgetUtils.ToastType.OK);
					// RESULT_OK is what the album screen checks for request code 2 before
					// reloading its grid.
					setResult(Activity.RESULT_OK);
					finish();
				}
				else
				{
					WidgetUtils.showToast(this, getString(R.string.general_update_fail), WidgetUtils.ToastType.ERROR);
					findViewById(R.id.main_more_profile_preview_upload_uploadBtn).setEnabled(true);
				}
			});
		});
	}
}
