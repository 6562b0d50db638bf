/*
 * Runs a background job that the subclass supplies, optionally with a progress dialog, and hands
 * the outcome to onPostExecuteImpl on the UI thread. onPreExecute creates and shows the dialog in
 * the progressDialog field, and onPostExecute dismisses it. The dialog therefore lives only
 * between those two callbacks. A successful DataFromServer is unwrapped to its return value before
 * delivery. The subclass still has to implement AsyncTask's doInBackground.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.chat.R;
import com.selvanor.framework.dto.DataFromServer;

/**
 * 带进度提示的异步任务：子类在doInBackground中完成耗时操作，在onPostExecuteImpl中（UI线程）处理结果。
 * <p>
 * 结果是成功的{@link DataFromServer}时，传给onPostExecuteImpl的是它的returnValue；其它结果（包括失败的
 * DataFromServer和null）原样传入。
 */
public abstract class DataLoadingAsyncTask extends AsyncTask<Object, Integer, Object>
{
	private static final String TAG = DataLoadingAsyncTask.class.getSimpleName();

	protected Context context;
	/**
	 * Defaults to true, so the constructor that takes a message also shows the dialog.
	 */
	private boolean showProgress = true;
	/**
	 * Null makes the dialog fall back to the general_data_loading string.
	 */
	private String message;
	private AProgressDialog progressDialog;

	public DataLoadingAsyncTask(Context context)
	{
		this(context, true);
	}

	public DataLoadingAsyncTask(Context context, boolean showProgress)
	{
		this.context = context;
		this.showProgress = showProgress;
	}

	public DataLoadingAsyncTask(Context context, String message)
	{
		this.context = context;
		this.message = message;
	}

	public DataLoadingAsyncTask setShowProgress(boolean showProgress)
	{
		this.showProgress = showProgress;
		return this;
	}

	@Override
	protected void onPreExecute()
	{
		// The dialog appears only when the context is an Activity that is not finishing; any other
		// Context runs without one. Exceptions from creating or showing it are logged, and the
		// task still runs.
		if (showProgress && context instanceof Activity && !((Activity) context).isFinishing())
		{
			try
			{
				progressDialog = new AProgressDialog(context
						, message != null ? message : context.getString(R.string.general_data_loading));
				progressDialog.show();
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
		}
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// progressDialog stays null when onPreExecute skipped or failed, so this guard covers both
		// cases.
		if (progressDialog != null && progressDialog.isShowing())
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
		}

		// A failed DataFromServer is passed whole rather than as null, so overriders must check
		// the result's type themselves.
		if (result instanceof DataFromServer && ((DataFromServer) result).isSuccess())
			onPostExecuteImpl(((DataFromServer) result).getReturnValue());
		else
			onPostExecuteImpl(result);
	}

	/**
	 * 处理任务结果（UI线程）。
	 */
	protected void onPostExecuteImpl(Object result)
	{}
}
