/*
 * Uploads one local file to a URL as a series of multipart POST requests, one chunk per request,
 * and reports status and progress to an UploadListener on the main thread. A caller configures a
 * task through UploadTaskBuilder and then calls run() on a worker thread. run() sizes the chunks,
 * reads each one with readChunk() and posts it with the chunk number and file metadata. Each
 * status change goes through sendProgress(), which passes uploadStatus as the message code, and
 * the main-thread handler turns that code into a listener call. Other threads can set status 2 or
 * -1 through setUploadStatus(), and run() checks for these at the top of each chunk.
 */
package app.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.config.AppComponents;
import util.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 超大文件执行上传。
 */
public class ChunkUploader implements Runnable
{
	private static final String TAG = "ChunkUploader";
	//部分标识
	static String boundary="----------"+ System.currentTimeMillis();
	//多部分请求类型媒体头
	public static final MediaType FORM_MEDIA_TYPE=MediaType.parse("multipart/form-data;boundary="+boundary);
	/**
	 * UploadManager.upload() replaces this with a shared HTTP client or a new HTTPS client before
	 * it submits the task; otherwise the client made in the constructor is used.
	 */
	private OkHttpClient client;//大文件上传客户端对象
	private UploadTaskBuilder config;//大文件上传流程参数配置
	private UploadListener listener;//大文件上传过程监听器
	/**大文件任务ID。*/
	private String id;
	/**大文件上传后服务器上的文件名。*/
	private String fileName;
	/**执行上传的大文件本地路径。*/
	private String filePath;
	/**服务端对应接收上传大文件的对象（接收模块），如文件接收服务器地址。*/
	private String url;
	/**大文件上传接收模块上需要的附加参数。*/
	private HashMap params;
	/**整个文件的MD5值。*/
	private String fileMd5;
	/**大文件上传任务当前状态（0：未开始，1：运行中，-1：异常中断，3：成功完成）。*/
	private int uploadStatus;
	/**当前要上传的分块序号（从1开始）。*/
	private int chunkIndex;
	/**
	 * 文件的总分块数。
	 */
	private int chunkCount;
	/**
	 * 在主线程中回调上传监听器。
	 */
	Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The handler reads fileName, chunkIndex and the other fields when the message is
			// handled on the main thread, not when it was sent, so chunkIndex may already have
			// moved on. Status 0 leads to no callback.
			int what = msg.what;
			int progress = msg.arg1;
			switch (what)
			{
				case -1://上传出错
					listener.onError(fileName, fileMd5, filePath, lastHttpCode, chunkIndex, chunkCount);
					break;
				case 2://上传失败
					listener.onFailure(fileName, fileMd5, filePath, chunkIndex, chunkCount);
					break;
				case 1://上传进度更新
					listener.onProgress(fileName, fileMd5, filePath, progress, chunkIndex, chunkCount);
					break;
				case 3://上传成功完成
					listener.onSuccess(fileName, fileMd5, filePath, chunkIndex, chunkCount);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 上次大文件上传失败的最后一次服务器端返回Http错误码。
	 */
	private int lastHttpCode;


	/**
	 * 表单字段添加到多体对象集内。
	 */
	private void addFormFields(MultipartBody.Builder helper, Map fields)
	{
		// Each entry becomes a plain-text part named by its key. Keys and values are cast to
		// String, so a non-String entry throws ClassCastException.
		if (fields != null && !fields.isEmpty())
		{
			Iterator iter = fields.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				String val = (String) fields.get(key);
				helper.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""), RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), val));//参数
			}
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getId()
	{
		// Falls back to the url and stores it in id, so the url stays the id from then on.
		// UploadManager keys its maps by this value, and run() then sees the stored id.
		if (TextUtils.isEmpty(id))
		{
			id = url;
		}
		return id;
	}

	public int getUploadStatus()
	{
		return uploadStatus;
	}

	public String getUrl()
	{
		return url;
	}

	public void setConfig(UploadTaskBuilder config)
	{
		this.config = config;
	}

	public void setClient(OkHttpClient client)
	{
		this.client = client;
	}

	/**
	 * 设置大文件上传任务的当前状态。
	 */
	public void setUploadStatus(int uploadStatus)
	{
		// Called from other threads to stop a running upload. run() checks for 2 and -1 at the
		// start of each chunk.
		this.uploadStatus = uploadStatus;
	}

	/**
	 * 实现大文件传输的分块实现。
	 *
	 * @see Runnable#run()
	 */
	@Override
	public void run()
	{
		try
		{
			// A resumed upload must name its starting chunk, counted from 1. The builder's default
			// of 0 fails here, and the catch below reports it as status -1.
			if (StringUtils.isEmpty(id, true) || StringUtils.isEmpty(url, true) || StringUtils.isEmpty(fileName, true) || StringUtils.isEmpty(filePath, true) || StringUtils.isEmpty(fileMd5, true) || chunkIndex < 1)
			{
				String infos = "[id=" + id + ", url=" + url + ", fileName=" + fileName + ", filePath=" + filePath + ", fileMd5=" + fileMd5 + ", chunck=" + chunkIndex + "]";
				Log.i(TAG, "【大文件上传】各参数值：" + infos);
				throw new IllegalArgumentException("【大文件上传】无效的参数：" + infos);
			}
			File uploadFile = new File(filePath);//上传的大文件文件
			// A missing file also has length 0 and ends here.
			if (uploadFile.length() <= 0)
			{
				throw new IllegalArgumentException("无效的文件大小：fileName=" + this.fileName + ", filePath=" + filePath + ", id=" + id);
			}

			//判断文件大小（大于2M时按1M分块，否则按250K分块）
			int chunkSize = uploadFile.length() > 2 * 1024 * 1024L ? 1 * 1024 * 1024 : 1024 * 250;
			// Files over 2 MiB use 1 MiB chunks and the rest use 250 KiB (256,000 bytes); the
			// count rounds up. A 5,242,880-byte file gives 5 chunks of 1,048,576 bytes. A
			// 600,000-byte file gives 2 full chunks plus one of 88,000 bytes, so 3. A file of
			// exactly 2 MiB uses the smaller size because the test is strict.
			if (uploadFile.length() % chunkSize == 0)
			{
				// The division is done on the long length before the cast.
				this.chunkCount = (int) (uploadFile.length() / chunkSize);// 文件等分为chunkCount块去上传
			}
			else
			{
				this.chunkCount = (int) (uploadFile.length() / chunkSize) + 1;// 文件等分为chunkCount块去上传
			}
			Log.i(TAG, "【大文件上传】本文要上传的文件："+filePath+"，文件大小："+uploadFile.length()+", 分块数："+chunkCount+", 默认每块大小："+chunkSize);
			//断点续传，从当前块开始发送
			for (; chunkIndex <= chunkCount; )
			{
				// Status 2 stops the upload and is reported as what 2 (onFailure).
				if (uploadStatus == 2)
				{
					sendProgress(computeProgress());
					return;
				}
				else if (uploadStatus == -1)//上传失败，直接结束
				{
					break;
				}
				// Marks the task as running, so UploadManager treats it as uploading and does not
				// submit it again.
				this.uploadStatus = 1;//运行状态
				// Byte offset of this chunk: chunk 3 of 256,000-byte chunks starts at 512,000. The
				// long cast keeps the product from overflowing int on large files.
				long currentLength = (long) (chunkIndex - 1) * chunkSize;

				// 请求的参数转换为键值对
				Map<String, String> reqeustDataMap = new HashMap<String, String>();
				// The fields are rebuilt for every chunk; chunk carries the 1-based index and
				// chunks carries the total.
				reqeustDataMap.put("name", this.fileName);
				reqeustDataMap.put("chunks", "" + this.chunkCount);
				reqeustDataMap.put("chunk", "" + this.chunkIndex);// nChunk
				reqeustDataMap.put("totalLength", "" + uploadFile.length());// 文件大小
				if (fileMd5 != null && fileMd5.length() > 0) reqeustDataMap.put("totalFileMd5", this.fileMd5);// 整个文件的MD5值
				UserEntity currentUser = MyApplication.getInstance().getAppComponent().getLocalUserInfo();//当前登录用户的信息
				// user_uid is sent only when a local user is present.
				if (currentUser != null) reqeustDataMap.put("user_uid", currentUser.getUser_uid());//当前用户UID

				// 添加额外的参数
				if (params != null)
				{
					// Extra params go in last, so a key here such as name or chunk overrides the
					// built-in value.
					Iterator iter = params.keySet().iterator();
					while (iter.hasNext())
					{
						String key = (String) iter.next();
						String val = (String) params.get(key);
						reqeustDataMap.put(key, val);
					}
				}
				// Null when the offset is at or past the end of the file or the read fails. The
				// request is then skipped, and the !success branch ends the upload.
				byte[] fileBuffer = readChunk(currentLength, uploadFile, chunkSize);
				boolean success = false;
				if (fileBuffer != null)
				{
					// 此处与HTTP请求信息中的Content-Type一致
					MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
					addFormFields(builder, reqeustDataMap);
					// The chunk bytes form the body of the mFile part. The part's content type is
					// the class-wide multipart type with its fixed boundary.
					RequestBody fileRequest = RequestBody.create(FORM_MEDIA_TYPE, fileBuffer);

					//此处添加参数  “mFile”为服务器识别上传文件名
					builder.addFormDataPart("mFile", fileName, fileRequest);
					Request request = new Request.Builder().header("Authorization", AppComponents.getAuthorization()).url(this.url).post(builder.build()).build();
					// Blocking call on the worker thread. An IOException goes to the catch below
					// and ends the upload with status -1.
					Response response = client.newCall(request).execute();
					if (success = response.isSuccessful())
					{
						String resultBody = response.body().string();
						Log.i(TAG, "【大文件上传】大文件第" + chunkIndex + "\"块\"上传成功完成。(code=" + response.code() + ",result=" + resultBody + ")");

						// Progress is sent before the index advances, so it counts chunks already
						// done: after chunk 2 of 5 it reports 40, and after the last chunk it
						// reports 100.
						sendProgress(computeProgress());
						chunkIndex++;
					}
					else//大文件分块上传失败，中断上传过程
					{
						String resultBody = response.body().string();
						Log.w(TAG, "【大文件上传】大文件上传失败：(code=" + response.code() + ",result=" + resultBody + ")");
						this.uploadStatus = -1;//错误状态
						// onError later receives lastHttpCode as its httpCode.
						lastHttpCode = response.code();
					}
				}
				// Covers both a failed response and a null chunk. The status stays -1, so the
				// handler calls onError.
				if (!success)
				{
					Log.e(TAG, "【大文件上传】【！失败中断】文件" + this.fileName + "上传失败，" + "chunck=" + (this.chunkIndex - 1) + ", chuncks=" + chunkCount + ", uploadStatus=" + this.uploadStatus);
					this.uploadStatus = -1;//错误状态
					sendProgress(computeProgress());
					return;
				}
			}
			Log.i(TAG, "【大文件上传】【！成功完成】文件" + this.fileName + "上传完成，" + "chunck=" + (this.chunkIndex - 1) + ", chuncks=" + chunkCount + ", uploadStatus=" + this.uploadStatus);
			// Reached when all chunks are uploaded, or when the loop stops on status -1.
			this.uploadStatus = 3;//成功状态
			sendProgress(computeProgress());
		}
		catch (Exception e)
		{
			Log.w(TAG, "【大文件上传】大文件上传中出错了，原因："+e.getMessage(), e);
			this.uploadStatus = -1;//错误状态
			sendProgress(computeProgress());
		}
	}

	/**
	 * 通知监听器上传的当前状态与进度。
	 */
	private void sendProgress(int progress)
	{
		Message msg = new Message();
		msg.what = this.uploadStatus;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	/**
	 * 计算当前大文件上传的进度（百分比）。
	 */
	private int computeProgress()
	{
		int ret = 0;
		// Treats the index as a count of finished chunks and truncates the result: chunk 1 of 3
		// gives 33. An index at or past the count gives 100, and that includes an index of 0 with
		// a count of 0.
		if (chunkIndex >= chunkCount)
		{
			ret = 100;
		}
		else
		{
			double divisor = chunkIndex * 1.0;
			double dividend = chunkCount * 1.0;
			if (dividend > 0)
			{
				double res = divisor / dividend;
				ret = (int) (res * 100);
			}
		}
		return ret;
	}

	/**
	 * 从文件中读取指定的位置，指定长度的数据
	 *
	 * @param offset 偏移量
	 * @param src    源文件
	 * @param size   每块大小
	 * @return 读取的字节数据，出错或已无数据时返回null
	 */
	private static byte[] readChunk(long offset, File src, int size)
	{
		// The buffer always has the full chunk size. A shorter read is copied into an array of
		// exactly the bytes read, for example 88,000 for the last of three chunks of a
		// 600,000-byte file.
		byte[] data = new byte[size];
		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(src, "r");
			raf.seek(offset);//将指针指向offset位置  
			// 往数据buffer中写入数据
			int len = raf.read(data);
			// -1 means there are no bytes left at this offset.
			if (len == -1)
			{
				return null;
			}
			else if (len != size) // 读取到最后，可能不够一块长度
			{
				byte[] ret = new byte[len];
				System.arraycopy(data, 0, ret, 0, len);
				return ret;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		catch (OutOfMemoryError e)
		{
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		finally
		{
			// The file is opened and closed once for every chunk.
			if (raf != null)
			{
				try
				{
					raf.close();
				}
				catch (Exception ex)
				{
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
		}
		return data;
	}

	/**
	 * Reachable only through UploadTaskBuilder.build(). The builder's values are copied once, so
	 * later changes to the builder do not reach this task.
	 */
	private ChunkUploader(UploadTaskBuilder config)
	{
		super();
		this.config = config;
		this.client = new OkHttpClient();

		this.id = config.id;
		this.url = config.url;
		this.fileName = config.fileName;
		this.filePath = config.filePath;
		this.fileMd5 = config.fileMd5;
		this.params = config.params;
		this.uploadStatus = config.uploadStatus;
		this.chunkIndex = config.chunkIndex;
		this.setListener(config.listener);
	}

	/**
	 * 设置大文件上传的过程通知器。
	 */
	public void setListener(UploadListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 建设者模式的任务配置类。
	 */
	public static class UploadTaskBuilder
	{
		private int chunkIndex;//文件分块起始序号。
		private String fileMd5;//文件MD校验值。
		private String fileName;//文件名称。
		private String filePath;//文件存放地址。
		private String id;//当前任务ID。
		private UploadListener listener;//当前任务的接收回执信息监听器。
		private HashMap params;//文件上传POST请求时发送的附加数据。
		private int uploadStatus = 0;//文件上传的当前状态。
		private String url;//文件发往地址。

		/**
		 * Builds a task from the values set so far. Required strings that were never set stay null
		 * and fail run()'s parameter check.
		 */
		public ChunkUploader build()
		{
			return new ChunkUploader(this);
		}

		public UploadTaskBuilder setChunkIndex(int chunkIndex)
		{
			this.chunkIndex = chunkIndex;
			return this;
		}

		public UploadTaskBuilder setFileMd5(String fileMd5)
		{
			this.fileMd5 = fileMd5;
			return this;
		}

		public UploadTaskBuilder setFileName(String fileName)
		{
			this.fileName = fileName;
			return this;
		}

		public UploadTaskBuilder setFilePath(String filePath)
		{
			this.filePath = filePath;
			return this;
		}

		public UploadTaskBuilder setId(String id)
		{
			this.id = id;
			return this;
		}

		public UploadTaskBuilder setListener(UploadListener listener)
		{
			this.listener = listener;
			return this;
		}

		public UploadTaskBuilder setUploadStatus(int uploadStatus)
		{
			this.uploadStatus = uploadStatus;
			return this;
		}

		public UploadTaskBuilder setUrl(String url)
		{
			this.url = url;
			return this;
		}
	}
}
