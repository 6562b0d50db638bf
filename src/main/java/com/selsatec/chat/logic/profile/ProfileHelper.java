/*
 * Counts a user's album photos (resource type 0) and personal voices (type 1) by fetching each
 * resource list and taking its row count. The AsyncTask runs both queries one after the other in
 * doInBackground. It then calls the two subclass hooks on the UI thread, photos first.
 */
package com.selsatec.chat.logic.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.selsatec.chat.logic.profile.photo.PhotosViewActivity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.Vector;

/**
 * 个人资料相关工具。
 */
public class ProfileHelper
{
	private static final String TAG = ProfileHelper.class.getSimpleName();

	/**
	 * 异步查询某用户的照片数（资源类型0）和个人语音数（资源类型1），结果在UI线程中回调。
	 */
	public static abstract class QueryPhotosAndPVoiceCountAsyncTask extends AsyncTask<Object, Object, int[]>
	{
		protected Activity activity;
		protected String uid;

		public QueryPhotosAndPVoiceCountAsyncTask(Activity activity, String uid)
		{
			this.activity = activity;
			this.uid = uid;
		}

		@Override
		protected int[] doInBackground(Object... params)
		{
			return new int[] { countResources(uid, 0), countResources(uid, 1) };
		}

		@Override
		protected void onPostExecute(int[] counts)
		{
			onPhotosCountLoaded(counts[0]);
			onPVoicesCountLoaded(counts[1]);
		}

		protected abstract void onPhotosCountLoaded(int photosCount);

		protected abstract void onPVoicesCountLoaded(int pvoicesCount);
	}

	/**
	 * @return 资源条数，查询失败时为0
	 */
	static int countResources(String uid, int resourceType)
	{
		try
		{
			DataFromServer dfs = PhotosViewActivity.queryResources(uid, resourceType);
			// Every failure yields 0, so the hooks always get a number: an unsuccessful reply, a
			// null returnValue, or a parse or cast error caught below. A returnValue of
			// [[...],[...],[...]] counts as 3.
			if (dfs != null && dfs.isSuccess() && dfs.getReturnValue() != null)
				return new Gson().fromJson((String) dfs.getReturnValue(), Vector.class).size();
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		return 0;
	}
}
