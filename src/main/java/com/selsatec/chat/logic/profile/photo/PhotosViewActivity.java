/*
 * Shows a user's album as a grid of thumbnails. When the intent grants management, it lets the
 * user pick a gallery image, copy it to the cache, preview and upload it, then reload the grid.
 * requestData asks for resource type 0, and onDataLoaded turns the returned JSON rows into
 * ResourceInfo items in the adapter. ProfileHelper also calls queryResources, to count photos and
 * voices.
 */
package com.selsatec.chat.logic.profile.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.framework.dto.DataFromServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import app.common.FileInfoReader;
import app.common.PhotoPicker;
import app.intent.ActivityIntents;

/**
 * 某用户的个人相册（照片缩略图网格）。资源查询与解析（照片类型0、个人语音类型1）也由个人语音界面共用。
 */
public class PhotosViewActivity extends DataLoadableActivity
{
	private String userUid = null;
	private boolean canMgr = false;
	private GridView gridView = null;
	private ArrayAdapter<ResourceInfo> adapter = null;

	/**
	 * 查询资源列表：returnValue为行的JSON数组，每行依次为 资源id、文件名、文件大小（可读形式）、下载次数。
	 */
	public static DataFromServer queryResources(String uid, int resourceType)
	{
		return HttpRestHelper.queryResources(uid, resourceType);
	}

	public static ResourceInfo parseResource(Vector row, String uid, int resourceType)
	{
		// Each of the four columns becomes text through String.valueOf, so a null cell becomes
		// "null". A row with fewer than four cells throws IndexOutOfBoundsException.
		ResourceInfo info = new ResourceInfo();
		info.resourceId = String.valueOf(row.get(0));
		info.fileName = String.valueOf(row.get(1));
		info.fileSizeHuman = String.valueOf(row.get(2));
		info.downloadCount = String.valueOf(row.get(3));
		return info;
	}

	@Override
	protected void parseIntent()
	{
		// Slot 0 holds the album owner's uid and slot 1 a Boolean that decides whether the upload
		// button shows.
		ArrayList p = ActivityIntents.parsePhotosViewArgs(getIntent());
		userUid = (String) p.get(0);
		canMgr = (Boolean) p.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// The title bar id is assigned before getTitleBar is used below.
		titleBarId = R.id.main_more_profile_photos_view_titleBar;
		setContentView(R.layout.main_more_profile_photos_view);
		setTitle(R.string.main_more_profile_photos_view_title);
		// 自己的相册：标题栏右侧按钮从相册选一张图片，预览后上传
		getTitleBar().getRightGeneralButton().setVisibility(canMgr ? View.VISIBLE : View.GONE);
		getTitleBar().getRightGeneralButton().setText(R.string.main_more_profile_preview_upload_btn);
		// Request code 1 marks the gallery pick that onActivityResult continues.
		getTitleBar().getRightGeneralButton().setOnClickListener(v -> PhotoPicker.pickFromAlbum(this, 1));
		gridView = (GridView) findViewById(R.id.main_more_profile_photos_view_gridView);
		adapter = new ArrayAdapter<ResourceInfo>(this, R.layout.main_more_profile_photos_view_item) {
			@Override
			public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent)
			{
				// Reuses the recycled view when one is given; the cast requires the item layout's
				// root to be an ImageView.
				ImageView v = convertView != null ? (ImageView) convertView
						: (ImageView) getLayoutInflater().inflate(R.layout.main_more_profile_photos_view_item, parent, false);
				// Thumbnails load the th_-prefixed name, while the click handler below opens the
				// full photo under the plain name.
				Glide.with(PhotosViewActivity.this)
						.load(PhotoHelper.getPhotoDownloadURL(PhotosViewActivity.this, "th_" + getItem(position).getFileName())).into(v);
				return v;
			}
		};
		gridView.setAdapter(adapter);
		// 点一张照片看大图（从照片服务器按文件名加载）
		gridView.setOnItemClickListener((parent, view, position, id) -> startActivity(
				ActivityIntents.createViewPhotoIntent(this, 0, null, adapter.getItem(position).getFileName(), false, null, null)));
		// Runs only after the adapter is assigned, because the loaded rows are added to it.
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The cache file name comes from the current time in milliseconds. The File object is made
		// for every result but is written only for request code 1.
		File copy = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		// For code 1, the picked content URI is copied into the cache file. Only if that copy
		// succeeds does the preview screen open, with code 2 and the file path. Code 2 with
		// RESULT_OK means the upload succeeded, so the grid reloads. A cancelled pick or any other
		// result does nothing.
		if (resultCode == RESULT_OK && requestCode == 1 && FileInfoReader.copyUriToFile(data.getData(), copy))
			startActivityForResult(ActivityIntents.createPreviewAndUploadIntent(this, 0, null, copy.getPath()), 2);
		else if (resultCode == RESULT_OK && requestCode == 2)
			loadData();
	}

	@Override
	protected DataFromServer requestData(String... params)
	{
		// Always asks for the owner's photos (type 0); params are not used.
		return queryResources(userUid, 0);
	}

	@Override
	protected void onDataLoaded(Object result)
	{
		// Cleared first so a reload after an upload replaces the items instead of adding
		// duplicates. A null result leaves the grid empty.
		adapter.clear();
		if (result != null)
		{
			// Rows are parsed as raw vectors, one per resource, in the column order parseResource
			// reads.
			Vector<Vector> rows = new Gson().fromJson((String) result, new TypeToken<Vector<Vector>>(){}.getType());
			for (Vector row : rows)
				adapter.add(parseResource(row, userUid, 0));
		}
	}

	/**
	 * 一个照片或个人语音资源。
	 */
	public static class ResourceInfo
	{
		private String resourceId;
		private String fileName;
		private String fileSizeHuman;
		private String downloadCount;
		/**
		 * Each item has its own download status object, created with the item and never replaced.
		 */
		private final Message.DownloadStatus downloadState = new Message.DownloadStatus();

		public String getResourceId()
		{
			return resourceId;
		}

		public String getFileName()
		{
			return fileName;
		}

		public String getFileSizeHuman()
		{
			return fileSizeHuman;
		}

		public String getDownloadCount()
		{
			return downloadCount;
		}

		public Message.DownloadStatus getDownloadState()
		{
			return downloadState;
		}
	}
}
