/*
 * Wraps a background job in a progress dialog that is shown only when a message is given, and
 * routes the outcome through overridable steps on the UI thread. doInBackground calls
 * doInBackgroundImpl and turns any exception into a null result. onPostExecute dismisses the
 * dialog and calls onPostExecuteImpl. Its default unwraps DataFromServer and passes the value on
 * to handleResult.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvanor.framework.dto.DataFromServer;

/**
 * 带"加载中"提示框的异步任务。
 * <ol>
 * <li>doInBackgroundImpl：后台执行，返回结果（通常是{@link DataFromServer}）；</li>
 * <li>onPostExecuteImpl：UI线程中收到原始结果，默认交给handleResult：成功的DataFromServer传其
 * returnValue，失败的DataFromServer传null，其它结果原样传入。</li>
 * </ol>
 */
public abstract class LoadingAsyncTask extends AsyncTask<Object, Integer, Object>
{
	private static final String TAG = LoadingAsyncTask.class.getSimpleName();

	protected Context context;
	private final String message;
	private AProgressDialog progressDialog;

	public LoadingAsyncTask(Context context, String message)
	{
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onPreExecute()
	{
		// A null message means no dialog at all; onPreExecuteImpl still runs.
		if (message != null && context instanceof Activity && !((Activity) context).isFinishing())
		{
			try
			{
				progressDialog = new AProgressDialog(context, message);
				progressDialog.show();
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
		}
		onPreExecuteImpl();
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		try
		{
			return doInBackgroundImpl(params);
		}
		catch (Exception e)
		{
			// Because the exception is swallowed here, handleResult receives null, just as for a
			// failed server result.
			Log.w(TAG, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result)
	{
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
		onPostExecuteImpl(result);
	}

	/** 任务开始前的处理（UI线程）。 */
	protected void onPreExecuteImpl()
	{}

	/** 后台执行的处理，异常时任务结果为null。 */
	protected abstract Object doInBackgroundImpl(Object... params);

	/** 收到原始结果（UI线程）。 */
	protected void onPostExecuteImpl(Object result)
	{
		// A failed DataFromServer becomes null, so handleResult cannot tell a failure from a
		// successful null return value.
		if (result instanceof DataFromServer)
			handleResult(((DataFromServer) result).isSuccess() ? ((DataFromServer) result).getReturnValue() : null);
		else
			handleResult(result);
	}

	/** 处理解出的结果（UI线程）；null表示失败。 */
	protected void handleResult(Object result)
	{}
}
