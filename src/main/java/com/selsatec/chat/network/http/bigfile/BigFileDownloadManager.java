/*
 * Runs one resumable download at a time, keyed by the file's MD5, and reports its lifecycle to a
 * single DownloadListener. startDownload cancels any current task, stores the file's MD5,
 * directory, name and length, and starts a FileDownloader.DownloadTask whose callbacks update the
 * shared status field and forward to the listener. Pausing drops only the task and keeps the file
 * details, while cancelling clears them through reset(). Both leave a status the caller can read
 * through isPaused, isDownloading and getStatus.
 */
package com.selsatec.chat.network.http.bigfile;

import android.content.Context;
import android.util.Log;

import app.common.FileDownloader;

import app.filesend.DownloadPaths;

/**
 * 大文件下载管理器（断点续传型）。
 * 
 */
public class BigFileDownloadManager {
	private final static String TAG = "BigFileDownloadManager";

	private String fileMd5;
	private String fileName;
	private String fileDir;
	private long fileLen;

	/**
	 * Null until a task starts and again after reset(); cancelTask2 always leaves it at
	 * FILE_NOT_COMPLETE, even when no task was running.
	 */
	private FileStatus status = null;
	private DownloadListener listener = null;
	private FileDownloader.DownloadTask task = null;

	private Context context;

	public BigFileDownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * 取消当前正在执行的任务。
	 * 
	 * @param isCallback 是否以回调的方式通知UI结果。
	 */
	public void cancelTask2(boolean isCallback) {
		Log.d(TAG, "[大文件下载管理器] cancelTask()已被调用。。");
		logStatus();
		String cancelledMd5 = fileMd5;

		if (task != null) {
			try {
				task.cancel(true);
				// Runs only if cancel() did not throw; on an exception the old file details stay
				// in place.
				reset();

				Log.i(TAG, "[大文件下载管理器] cancelTask()成功【OK】");
			} catch (Exception e) {
				Log.w(TAG, "[大文件下载管理器] cancelTask()时发生了异常【NO】", e);
			}
		}

		status = BigFileDownloadManager.FileStatus.FILE_NOT_COMPLETE;

		// onCancel receives the md5 held before reset(), so the cancelled download can be identified.
		if (isCallback) {
			if (listener != null)
				listener.onCancel(cancelledMd5);
		}
	}

	public void reset() {
		task = null;
		fileName = null;
		fileDir = null;
		fileMd5 = null;
		fileLen = 0L;
		status = null;
	}

	public String getFileName() {
		return fileName;
	}

	public BigFileDownloadManager.FileStatus getStatus() {
		return status;
	}

	public boolean isSameMd5(String md5) {
		// The comparison ignores case, and gives false when either side is null, so it is false
		// after reset().
		return fileMd5 != null && md5 != null && fileMd5.toLowerCase().equals(md5.toLowerCase());
	}

	public boolean isDownloading() {
		return status == BigFileDownloadManager.FileStatus.FILE_DOWNLOADING;
	}

	public boolean isPaused() {
		return status == BigFileDownloadManager.FileStatus.FILE_DOWNLOAD_PAUSE;
	}

	public void pauseTask2() {
		Log.d(TAG, "[大文件下载管理器] pauseTask()已被调用。。");
		logStatus();

		if (task != null) {
			try {
				task.cancel(true);
				// Only the task is dropped; md5, name, directory and length stay for a later
				// startDownload of the same file.
				task = null;
				Log.i(TAG, "[大文件下载管理器] pauseTask()成功【OK】");
			} catch (Exception e) {
				Log.w(TAG, "[大文件下载管理器] pauseTask()时发生了异常【NO】", e);
			}
		}

		status = FileStatus.FILE_DOWNLOAD_PAUSE;
		// onPause fires even when no task was running.
		if (listener != null)
			listener.onPause(fileMd5);

	}

	public void logStatus() {
		Log.w(TAG, "[大文件下载管理器] [fileStatus=" + status + ", isDownloading?" + isDownloading() + "]fileName=" + fileName
				+ ", fileDir=" + fileDir + ", fileMd5=" + fileMd5 + ", fileLen=" + fileLen);
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void startDownload(String fileMd5, long currentLength, String fileDir, String fileName, long fileLen) {
		// 先取消当前的任务
		cancelTask2(true);

		this.fileMd5 = fileMd5;
		this.fileDir = fileDir;
		this.fileName = fileName;
		this.fileLen = fileLen;

		String fileUrl = DownloadPaths.buildDownloadUrl(context, fileMd5, currentLength);

		Log.d(TAG, "[大文件下载管理器]马上开始从" + fileUrl + "下载文件数据了。。。。。。。。");
		logStatus();

		task = new FileDownloader.DownloadTask(context, fileUrl, this.fileDir, this.fileName, fileLen) {
			private int lastProgress = -1;

			@Override
			protected void onException(Exception e) {
				Log.e(TAG, "[大文件下载管理器] onPostExecute_onException -------------", e);
				logStatus();
				// pauseTask2 sets FILE_DOWNLOAD_PAUSE and fires onPause before onFailure, keeping
				// the file details so the download can be restarted.
				pauseTask2();

				if (listener != null)
					listener.onFailure(BigFileDownloadManager.this.fileMd5, e);
			}

			@Override
			protected void onSuccess(String res) {
				Log.i(TAG, "[大文件下载管理器] onPostExecute_onSucess(" + res + ") -------------");
				logStatus();

				status = FileStatus.FILE_COMPLETE;
				if (listener != null)
					listener.onSuccess(BigFileDownloadManager.this.fileMd5, res);
			}

			protected void reportProgress(Integer... values) {
				// Repeated values are dropped: a run of 5, 5, 6 reaches the listener as 5 then 6.
				if (values[0] != this.lastProgress) {
					Log.d(TAG, "[大文件下载管理器] onProgressUpdate(" + values[0] + ") -------------");
					if (listener != null)
						listener.onProgress(BigFileDownloadManager.this.fileMd5, values);

					this.lastProgress = values[0];
				}
			}

			@Override
			protected void onPreExecute() {
				Log.d(TAG, "[大文件下载管理器] onPreExecute -------------");
				logStatus();

				// Resetting to -1 lets the first progress value of each run through.
				this.lastProgress = -1;

				status = FileStatus.FILE_DOWNLOADING;
				if (listener != null)
					listener.onStart(BigFileDownloadManager.this.fileMd5);
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				reportProgress((Integer[]) values);
			}
		};

		// 已下载的长度等于文件长度时，无需真的从网络下载
		if(currentLength == this.fileLen)
		{
			Log.i(TAG, "[大文件下载管理器] 文件"+this.fileName+"已经下载完成了，本次任务不需要真的从网络下载！(_currentLength="+currentLength+", _fileLength="+this.fileLen+")");
			this.task.finishDirectly();
		}
		else
			task.execute();
	}

	/**
	 * 大文件下载的完成状态。
	 */
	public enum FileStatus {
		FILE_COMPLETE, FILE_DOWNLOADING, FILE_DOWNLOAD_PAUSE, FILE_NOT_COMPLETE;
	}

	public static abstract class DownloadListener {
		/**
		 * 下载之前调用。
		 */
		protected abstract void onStart(String fileMd5);

		/**
		 * 下载过程中调用。
		 */
		protected abstract void onProgress(String fileMd5, Integer... values);

		/**
		 * 下载成功之后调用。
		 */
		protected abstract void onSuccess(String fileMd5, String res);

		/**
		 * 下载失败之后调用。
		 */
		protected abstract void onFailure(String fileMd5, Exception e);

		/**
		 * 下载暂停之后调用。
		 */
		protected abstract void onPause(String fileMd5);

		/**
		 * 下载取消之后调用。
		 */
		protected abstract void onCancel(String fileMd5);
	}
}
