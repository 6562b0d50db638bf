/*
 * Downloads a URL's body into a local file on a background AsyncTask and reports progress as a
 * percentage, optionally appending to bytes already on disk so a download can resume. Both task
 * classes call the static download with themselves as the cancellation source and a lambda that
 * forwards each percentage to publishProgress. doInBackground returns either the file's absolute
 * path or the caught exception, and onPostExecute, on the main thread, picks the matching abstract
 * callback by type. The resume task appends and passes a known total length. The voice task
 * overwrites, takes the name from the url's file_name parameter, and deletes a partial file on
 * failure.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 从服务端下载文件到本地目录，进度以百分比（Integer）发布。
 */
public class FileDownloader
{
	private static final String TAG = FileDownloader.class.getSimpleName();

	/**
	 * 把url的内容写入文件。
	 *
	 * @param append 为true时接在已有内容之后（断点续传）
	 * @param totalLength 文件的总长度，不知道时为-1（取应答的长度）
	 */
	static void download(String url, File file, boolean append, long totalLength, AsyncTask task, Progress progress) throws IOException
	{
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		// When appending, done starts at the bytes already on disk, so the percentage covers the
		// whole file and not just this reply.
		long done = append ? file.length() : 0;
		Request request = new Request.Builder().url(url).build();
		try (Response response = HttpClientFactory.createClient().newCall(request).execute())
		{
			if (!response.isSuccessful())
				throw new IOException("HTTP " + response.code() + " " + url);
			// With no positive length given, the total is the bytes on disk plus the reply's
			// length; for example, 40 bytes present and a 60-byte body give 100.
			long total = totalLength > 0 ? totalLength : done + response.body().contentLength();
			try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file, append))
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					// Cancellation is checked once per buffer read; it becomes an IOException, so
					// the callers' catch turns it into a failure result.
					if (task.isCancelled())
						throw new IOException("已取消");
					out.write(buf, 0, n);
					done += n;
					// A non-positive total publishes nothing, which avoids dividing by zero;
					// otherwise done 50 of total 200 publishes 25.
					if (total > 0)
						progress.publish((int) (done * 100 / total));
				}
			}
		}
	}

	interface Progress
	{
		void publish(int percent);
	}

	/**
	 * 大文件下载（断点续传）：fileUrl已带上skip_length，下载内容接在fileDir/fileName已有的内容后面。
	 */
	public static abstract class DownloadTask extends AsyncTask
	{
		protected Context context;
		private final String fileUrl;
		private final File file;
		private final long fileLength;

		public DownloadTask(Context context, String fileUrl, String fileDir, String fileName, long fileLength)
		{
			this.context = context;
			this.fileUrl = fileUrl;
			this.file = new File(fileDir, fileName);
			this.fileLength = fileLength;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			try
			{
				download(fileUrl, file, true, fileLength, this, p -> publishProgress((Object[]) new Integer[]{p}));
				return file.getAbsolutePath();
			}
			catch (Exception e)
			{
				Log.w(TAG, "下载" + fileUrl + "失败", e);
				// The exception is returned rather than thrown, so onPostExecute can tell failure
				// from success with instanceof.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (result instanceof Exception)
				onException((Exception) result);
			else
				onSuccess((String) result);
		}

		/** 文件已完整存在于本地：不访问网络，直接报告成功。 */
		public void finishDirectly()
		{
			// Runs on the calling thread and goes straight to onSuccess, without starting the
			// task.
			onSuccess(file.getAbsolutePath());
		}

		protected abstract void onException(Exception e);

		protected abstract void onSuccess(String fileFullPath);
	}

	/**
	 * 语音下载：存到dir下，文件名取自url的file_name参数。
	 */
	public static abstract class VoiceDownloadTask extends AsyncTask
	{
		protected Activity activity;
		private final String url;
		private final String dir;

		public VoiceDownloadTask(Activity activity, String url, String dir)
		{
			this.activity = activity;
			this.url = url;
			this.dir = dir;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			File file = null;
			try
			{
				// getName keeps only the last path segment of file_name, so the file is created
				// directly inside dir.
				String name = new File(Uri.parse(url).getQueryParameter("file_name")).getName();
				if (name.isEmpty() || name.equals(".") || name.equals(".."))
					throw new IOException("文件名无效：" + url);
				file = new File(dir, name);
				download(url, file, false, -1, this, p -> publishProgress((Object[]) new Integer[]{p}));
				return file.getAbsolutePath();
			}
			catch (Exception e)
			{
				Log.w(TAG, "下载语音" + url + "失败", e);
				// 不留下残缺的文件，下次播放时会重新下载
				if (file != null)
					file.delete();
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (result instanceof Exception)
				onFailed((Exception) result);
			else
				onDownloaded((String) result);
		}

		protected abstract void onFailed(Exception ex);

		protected abstract void onDownloaded(String fileFullPath);
	}
}
