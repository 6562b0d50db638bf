/*
 * Runs ChunkUploader tasks on a fixed pool of 20 threads and tracks them by task id in two maps:
 * one holds the tasks and the other holds their Futures. upload() picks an HTTP client for each
 * task, resets its status to 0 and submits it, unless the task is already in status 1. getTask()
 * and isTaskUploading() look tasks up by id and create a placeholder task when none exists.
 */
package app.upload;

import android.content.Context;
import android.util.Log;

import app.common.HttpClientFactory;
import app.common.UploadUtils;
import app.upload.ChunkUploader.UploadTaskBuilder;

import com.selsatec.chat.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 大文件上传管理器。
 */
public class UploadManager
{
	private OkHttpClient client;
	private int threadCount = 20;
	private ExecutorService executor;
	private Map futures;
	private Map tasks;

	private Observer observer = null;

	private static Context context = null;


	public UploadManager(Context context)
	{
		UploadManager.context = context;
		initClient();
		executor = Executors.newFixedThreadPool(threadCount);
		futures = new HashMap();
		tasks = new HashMap();
	}

	private OkHttpClient createClient(boolean isHttps)
	{
		OkHttpClient.Builder b = new OkHttpClient.Builder();
		b.connectTimeout(1000, TimeUnit.SECONDS);
		b.readTimeout(1000, TimeUnit.SECONDS);
		b.writeTimeout(1000, TimeUnit.SECONDS);
		// The HTTPS client takes its hostname verifier, socket factory and trust manager from
		// HttpClientFactory. Each HTTPS task gets a newly built client, while plain HTTP tasks
		// share the client from initClient().
		if (isHttps)
		{
			Log.i(UploadManager.class.getSimpleName(), "【HTTPS】将为此大文件上传启用https设置。。。");
			HttpClientFactory factory = HttpClientFactory.getInstance(MyApplication.getInstance());
			b.hostnameVerifier(factory.getHostnameVerifier());
			b.sslSocketFactory(factory.getSocketFactory(), factory.getTrustManager());
		}
		return b.build();
	}

	private void initClient()
	{
		client = createClient(false);
	}

	/**
	 * 创建上传指定文件的新任务，并启动它（任务正在上传时不做任何处理）。
	 */
	public void upload(ChunkUploader task)
	{
		if (task != null)
		{
			// Only status 1 counts as uploading. A task that is waiting, finished, failed or
			// stopped is submitted again and carries on from its current chunkIndex.
			boolean isUploading = isUploading(task);
			if (!isUploading)
			{
				//根据文件地址判断是否采为HTTPS模式client来上传文件
				task.setClient(UploadUtils.isHttpsUrl(task.getUrl())?createClient(true):client);
				task.setUploadStatus(0);//准备状态
				// Keyed by getId(), which falls back to the url. A task with the same id replaces
				// the earlier entry and its Future.
				tasks.put(task.getId(), task);
				Future f = executor.submit(task);
				futures.put(task.getId(), f);
			}
		}
	}

	/**
	 * 判断大文件任务是否正在上传。
	 */
	private boolean isUploading(ChunkUploader utt)
	{
		return (utt != null && utt.getUploadStatus() == 1) ? true : false;
	}

	/**
	 * 用任务当前的状态、文件名、地址和ID重建该任务的配置信息。
	 */
	private ChunkUploader copyTask(ChunkUploader source)
	{
		UploadTaskBuilder c = new UploadTaskBuilder().setUploadStatus(source.getUploadStatus())
				.setFileName(source.getFileName())
				.setUrl(source.getUrl())
				.setId(source.getId());
		// Only the config reference changes; run() works from the fields the task already holds.
		source.setConfig(c);
		return source;
	}

	/**
	 * 根据大文件的任务ID获取对应的任务信息（不存在时创建一个空任务）。
	 */
	public ChunkUploader getTask(String utaskId)
	{
		ChunkUploader ret = (ChunkUploader) tasks.get(utaskId);
		if (ret == null)
		{
			// An unknown id gets an empty task, stored under that id so later lookups return the
			// same one. Its status is 0, so it never reports as uploading.
			ret = new UploadTaskBuilder().build();
			ret = copyTask(ret);
			tasks.put(utaskId, ret);
		}
		return ret;
	}

	/**
	 * 查询指定的文件任务是否正在上传。
	 */
	public boolean isTaskUploading(String id)
	{
		// Goes through getTask(), so asking about an unknown id adds a placeholder to tasks.
		ChunkUploader t = getTask(id);
		return isUploading(t);
	}

	public Observer getObserver()
	{
		return observer;
	}

	public void setObserver(Observer observer)
	{
		this.observer = observer;
	}
}
