/*
 * Starts a chunked upload of a short video through the app's UploadManager and mirrors each upload
 * callback onto the message's secondary send status and progress. The progress, success and error
 * callbacks also pass the file name, MD5 and path to the manager's observer when one is set. Only
 * success goes on to notify the caller's observer.
 */
package shortvideo;

import android.content.Context;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;

import java.util.Observer;

import app.config.FileLimits;
import app.upload.ChunkUploader;
import app.upload.UploadListener;
import app.upload.UploadManager;

/**
 * 短视频文件上传：与大文件一样分块上传（任务以文件MD5为ID），并随上传进度更新消息的附件状态
 * （2 上传中、3 完成、4 出错）。上传成功后通知observer（由它发出短视频消息）。
 */
public class ShortVideoUploader {
	private static final String TAG = ShortVideoUploader.class.getSimpleName();

	public static void upload(Context context, String fileName, String filePath, String fileMd5,
							  final Message message, final Observer uploadedObserver) {
		final UploadManager uploadManager = MyApplication.from(context).getAppComponent().getUploadManager();
		UploadListener listener = new UploadListener() {
			@Override
			public void onSuccess(String fileName, String fileMd5, String filePath, int chunkIndex, int chunks) {
				// Status 3 with progress 100 marks the attachment done before the caller's
				// observer is told.
				message.setSendStatusSecondary(3);
				message.setSendStatusSecondaryProgress(100);
				notifyManagerObserver(fileName, fileMd5, filePath);
				if (uploadedObserver != null) {
					uploadedObserver.update(null, null);
				}
			}

			@Override
			public void onError(String fileName, String fileMd5, String filePath, int httpCode, int chunkIndex, int chunks) {
				Log.w(TAG, "【短视频上传】" + fileName + "上传失败，httpCode=" + httpCode);
				message.setSendStatusSecondary(4);
				// Besides the attachment status 4, the message itself gets send status 2.
				message.setSendStatus(2);
				notifyManagerObserver(fileName, fileMd5, filePath);
			}

			@Override
			public void onFailure(String fileName, String fileMd5, String filePath, int chunkIndex, int chunks) {
				// A pause changes no status, so the message keeps showing the last progress it
				// reached.
				Log.w(TAG, "【短视频上传】" + fileName + "上传已暂停");
			}

			@Override
			public void onProgress(String fileName, String fileMd5, String filePath, int progress, int chunkIndex, int chunks) {
				message.setSendStatusSecondary(2);
				message.setSendStatusSecondaryProgress(progress);
				notifyManagerObserver(fileName, fileMd5, filePath);
			}

			private void notifyManagerObserver(String fileName, String fileMd5, String filePath) {
				Observer observer = uploadManager.getObserver();
				if (observer != null) {
					observer.update(null, new Object[]{fileName, fileMd5, filePath});
				}
			}
		};
		// Marked as uploading before the first progress callback arrives.
		message.setSendStatusSecondary(2);
		// The MD5 is used as the task id, so one file maps to one task; chunks start at index 1.
		uploadManager.upload(new ChunkUploader.UploadTaskBuilder()
				.setFileName(fileName)
				.setFilePath(filePath)
				.setFileMd5(fileMd5)
				.setId(fileMd5)
				.setChunkIndex(1)
				.setUrl(FileLimits.bigFileUploadUrl)
				.setListener(listener)
				.build());
	}
}
