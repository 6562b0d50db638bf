/*
 * Sends a recorded short video as an outgoing chat message. confirmAndSend checks the path and may
 * show a confirm dialog; cancelling it deletes the file. prepareAndSend then runs checkBeforeSend,
 * computes the file MD5 in a background task, renames the file using the duration and MD5, saves a
 * scaled preview thumbnail and calls sendShortVideo. sendShortVideoMessage stores an outgoing
 * message entity. It then either uploads the file with an observer that sends the chat message,
 * or, when alreadySent is true, marks the entity and calls that observer at once.
 */
package shortvideo;

import app.util.FileHashUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.common.ArrayUtil;
import app.common.BitmapCacheHelper;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.FileMeta;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;

import app.chat.dispatch.ChatMessageBuilder;
import app.chat.dispatch.ChatNavigator;
import app.upload.UploadManager;
import app.config.FileLimits;
import util.StringUtils;

import java.io.File;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public class ShortVideoSender {

	private final static String TAG = "ShortVideoSender";

	/**
	 * Values 0, 1 and 2 each create the message entity. Only 1 passes groupId on to ChatNavigator.
	 */
	private int chatType;
	private String receiverId;
	private String groupId;
	private String filePath;
	/**
	 * Used by checkBeforeSend to reject clips under one second, and by the rename to build the new
	 * file name.
	 */
	private long durationMs;
	/**
	 * When true, the confirm text also states the maximum record time.
	 */
	private boolean recordLimited;
	private boolean showConfirm;
	private Context context;

	public ShortVideoSender(Context context, int chatType, String receiverId, String groupId, String filePath, long durationMs, boolean recordLimited) {
		// Defaults showConfirm to true, so the dialog is shown.
		this(context, chatType, receiverId, groupId, filePath, durationMs, recordLimited, true);
	}

	public ShortVideoSender(Context context, int chatType, String receiverId, String groupId, String filePath, long durationMs, boolean recordLimited, boolean showConfirm) {
		this.context = context;
		this.chatType = chatType;
		this.receiverId = receiverId;
		this.groupId = groupId;
		this.filePath = filePath;
		this.durationMs = durationMs;
		this.recordLimited = recordLimited;
		this.showConfirm = showConfirm;
	}

	public void confirmAndSend() {
		// A null path or a missing or directory file only shows an alert; nothing is deleted.
		if (this.filePath != null) {
			File shortVideoFile = new File(filePath);
			if (shortVideoFile.exists() && !shortVideoFile.isDirectory()) {
				final String fileSize = StringUtils.formatFileSize(shortVideoFile.length(), 2);
				// videoMaxRecordTime is divided by 1000 to give the seconds figure in the text.
				final String alertText = recordLimited
						? "当前录制已达最大允许的" + FileLimits.videoMaxRecordTime / 1000
						+ "秒时长（视频文件大小为：" + fileSize + "），是否发送该短视频消息？"
						: "视频文件大小为：" + fileSize + "，是否发送该短视频消息？";
				if (showConfirm) {
					// The dialog cannot be cancelled, so only its two buttons close it. The
					// negative button deletes the recorded file.
					new AlertDialogs.AlertDialogBuilder(context)
							.setTitle(context.getResources().getString(R.string.short_video_recording_complete_alert_title)).setMessage(alertText)
							.setPositiveButton(context.getResources().getString(R.string.general_ok), (dialog, which) -> ShortVideoSender.this.prepareAndSend())
							.setNegativeButton(context.getResources().getString(R.string.general_cancel), (dialog, which) -> FileHashUtils.deleteFile(filePath)).setCancelable(false)
							.show();
				} else {
					this.prepareAndSend();
				}
			} else {
				WidgetUtils.showAlertDialog(context, "友情提示",
						"要发送的短视频不存在，请稍后再试！");
			}
		} else {
			WidgetUtils.showAlertDialog(context, "友情提示",
					"无效的参数，短视频发送没有继续！");
		}
	}

	private void prepareAndSend() {
		if (checkBeforeSend()) {
			new DataLoadingAsyncTask(context, "视频准备中，请稍候..") {
				@Override
				protected Object doInBackground(Object[] paramArrayOfParams) {
					// The task is started with an empty array, so the parameters are unused.
					// computeFileMd5 reads the filePath field instead.
					return computeFileMd5((String[]) paramArrayOfParams);
				}

				@Override
				protected void onPostExecuteImpl(Object result) {

					// A null result means computeFileMd5 caught an exception.
					if (result != null && result instanceof String) {
						String MD5OfTempFile = (String) result;
						// The field filePath still holds the old temp path here. This is the last
						// use of the unrenamed file.
						File renamedFile = renameTempFile(new File(filePath), MD5OfTempFile, durationMs);
						if (renamedFile != null) {
							Log.d(TAG, "【SendShortVideo】要发送的短视频文件重命名完成.");
							String fileName = renamedFile.getName();
							long fileSize = renamedFile.length();
							// This local shadows the field, so every later filePath in this
							// callback is the renamed file's absolute path.
							String filePath = renamedFile.getAbsolutePath();

							/* 短视频文件上传准备 */
							UploadManager uploadManager = MyApplication.getInstance().getAppComponent().getUploadManager();
							// Upload tasks are keyed by content MD5. If the same content is
							// already uploading, this returns early. The renamed file stays on
							// disk and no message is added.
							if (uploadManager != null && uploadManager.isTaskUploading(MD5OfTempFile)) {
								Log.d(TAG, "【短视频上传】要上传的短视频：" + filePath + "， 已存在相同的上传任务，本次任务没有继续！");
								WidgetUtils.showToast(context, "文件" + fileName + "已经在发送中，无需重复发送！", ToastType.INFO);
								return;
							}

							/* 首帧预览图页生成 */
							try {
								Bitmap firstFrameBitmap = ArrayUtil.decodeBitmap(filePath);
								if (firstFrameBitmap != null) {
									// 按160dp的目标尺寸计算缩小比例，不需缩小时固定缩到0.6
									float decreaseToPercent = BitmapCacheHelper.calculateScale(firstFrameBitmap, WidgetUtils.dipToPx(MyApplication.getInstance(), 160.0f), WidgetUtils.dipToPx(MyApplication.getInstance(), 160.0f));
									if (decreaseToPercent >= 1f) {
										decreaseToPercent = 0.6f;
									}
									Log.d(TAG, "【短视频首帧图缩小比例计算完成】decreaseToPercent=> " + decreaseToPercent);

									Bitmap firstFrameThumbBitmap = BitmapCacheHelper.scaleBitmap(firstFrameBitmap, decreaseToPercent, true);
									if (firstFrameThumbBitmap != null) {
										// The thumbnail name comes from the renamed video name,
										// and the file goes into the short video save directory.
										// Missing parent directories are created first.
										String firstFrameThumbFileName = StorageDirs.getThumbFileName(fileName);
										File firstFrameThumbFile = new File(StorageDirs.getShortVideoSaveDir() + firstFrameThumbFileName);
										if (firstFrameThumbFile.getParentFile().exists() == false) {
											firstFrameThumbFile.getParentFile().mkdirs();
										}
										// Saved at quality 75. A failed save is not logged, and
										// sending still goes ahead.
										boolean isSaveThumbSuccess = BitmapCacheHelper.saveBitmap(firstFrameThumbBitmap, 75, firstFrameThumbFile);
										if (isSaveThumbSuccess) {
											Log.i(TAG, "【短视频上传-首帧预览图生成】首帧保存文件成功【OK】（位置：" + firstFrameThumbFile.getAbsolutePath() + "）");
										}
									} else {
										Log.w(TAG, "【短视频上传-首帧预览图生成】视频" + filePath + "的首帧图片尺寸压缩失败了，结果为null，本次首帧处理提前结束！");
									}
								} else {
									Log.w(TAG, "【短视频上传-首帧预览图生成】视频" + filePath + "的首帧预览图保存失败！");
								}
							} catch (OutOfMemoryError error) {
								Log.w(TAG, "【短视频上传-首帧预览图生成】视频" + filePath + "的首帧图片尺寸压缩时OOM了", error);
							} catch (Exception e) {
								Log.w(TAG, "【短视频上传-首帧预览图生成】视频" + filePath + "的首帧生成过程中出错了，原因：" + e.getMessage(), e);
							}

							/* 发送短视频消息 */
							ShortVideoSender.sendShortVideo(context, false, receiverId, groupId, chatType, filePath, MD5OfTempFile);
						} else {
							Log.e(TAG, "【SendShortVideo】要发送的短视频重命名失败！");
							WidgetUtils.showToast(context, "短视频文件重命名失败，请检查SD卡，发送已被取消！", ToastType.INFO);
						}
					} else {
						WidgetUtils.showToast(context, "短视频的MD5码计算失败，发送已被取消！", ToastType.WARN);
					}
				}

				// Exceptions are logged and turned into a null return, which onPostExecuteImpl
				// reports as an MD5 failure.
				protected String computeFileMd5(String... paramArrayOfParams) {
					String MD5OfTempFile = null;
					try {
						MD5OfTempFile = FileHashUtils.getFileMd5(filePath);
					} catch (Exception e) {
						Log.w(TAG, e);
					}

					return MD5OfTempFile;
				}
			}.execute(new String[0]);
		}
	}

	/**
	 * Checks run in order: existence, not a directory, size, duration. The first failure shows its
	 * own toast or dialog and returns false.
	 */
	public boolean checkBeforeSend() {
		try {
			File shortVideoFile = new File(filePath);
			if (this.filePath == null || !shortVideoFile.exists()) {
				Log.w(TAG, "【SendShortVideo】要发送的短视频文件" + filePath + "不存在，本地发送没有继续！");
				WidgetUtils.showToast(context, "短视频文件不存在，发送已被取消！", ToastType.WARN);
				return false;
			}

			// 是不是文件（而不是目录）
			if (shortVideoFile.isDirectory()) {
				Log.w(TAG, "【SendShortVideo】要发送的" + filePath + "不是文件，本地发送没有继续！");
				WidgetUtils.showToast(context, "不是文件，发送已被取消！", ToastType.WARN);
				return false;
			}

			// 大小是否在允许范围内
			if (shortVideoFile.length() > FileLimits.MAX_SHORT_VIDEO_SIZE || shortVideoFile.length() <= 0) {
				Log.w(TAG, "【SendShortVideo】要发送的短视频文件" + filePath + "大小非法，(MAX=" + FileLimits.MAX_SHORT_VIDEO_SIZE + "字节)，本地发送没有继续！");
				WidgetUtils.showAlertDialog(context, "文件超限提示", "文件过大，当前允许最大发送"
						+ StringUtils.formatFileSize(FileLimits.MAX_SHORT_VIDEO_SIZE, 0) + "的短视频，本次发送已取消！");
				return false;
			}

			// Integer division makes 999 ms give 0, which is rejected, while 1000 ms gives 1 and
			// passes.
			if (durationMs / 1000 < 1) {
				Log.w(TAG, "【SendShortVideo】要发送的短视频文件" + filePath + "时长太短duration=" + durationMs + "毫秒(MIN=1秒)，本地发送没有继续！");
				WidgetUtils.showToast(context, "视频时间太短，发送已被取消！", ToastType.INFO);
				return false;
			}

			return true;
		} catch (Exception e) {
			Log.e(TAG, "【SendShortVideo】短视频文件发送前的检查过程中出错了！", e);
			WidgetUtils.showToast(context, "短视频文件发送失败，请重试！", ToastType.INFO);
			return false;
		}
	}

	/**
	 * Same as sendShortVideoMessage with no extra observer.
	 */
	public static void sendShortVideo(Context context, boolean alreadySent, String receiverId, String groupId, int chatType,
									  String filePath, String fileMd5) {
		sendShortVideoMessage(context, alreadySent, receiverId, groupId, chatType, filePath, fileMd5, null);
	}

	public static void sendShortVideoMessage(Context context, final boolean alreadySent, String receiverId, String groupId,
											 final int chatType, String filePath, final String fileMd5, final Observer observers) {
		File shortVideoFile = new File(filePath);
		final String fileName = shortVideoFile.getName();
		final long fileSize = shortVideoFile.length();
		// One fingerprint is shared by the stored entity and the message sent through
		// ChatNavigator, so both carry the same value.
		String fingerPring = Protocal.genFingerPrint();

		// The local meta keeps the file path. The meta built inside the observer passes null for
		// the path instead.
		FileMeta fileMeta = new FileMeta(fileName, fileMd5, fileSize, filePath);

		Message chatMsgEntity = null;
		// All three chat types build the entity the same way; any other chatType leaves it null.
		if (chatType == 0) {
			chatMsgEntity = ChatMessageBuilder.addMessage(context, chatType, receiverId,
					MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(
							fileMeta
							, fingerPring));
		} else if (1 == chatType) {
			chatMsgEntity = ChatMessageBuilder.addMessage(context, chatType, receiverId,
					MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(
							fileMeta
							, fingerPring));
		} else if (2 == chatType) {
			chatMsgEntity = ChatMessageBuilder.addMessage(context, chatType, receiverId,
					MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(
							fileMeta
							, fingerPring));
		}


		// The observer ignores both arguments and builds the outgoing message from the captured
		// name, MD5, size and fingerprint. The caller's observers are passed along to
		// ChatNavigator.
		Observer chatMessageObserver = (observable, object) -> {
			FileMeta fileMeta1 = new FileMeta(fileName, fileMd5, fileSize, null);
			if (chatType == 0) {
				ChatNavigator.sendShortVideoMessage(context, chatType, receiverId, null, fileMeta1, fingerPring, observers);
			} else if (1 == chatType) {
				ChatNavigator.sendShortVideoMessage(context, chatType, receiverId, groupId, fileMeta1, fingerPring, observers);
			} else if (2 == chatType) {
				ChatNavigator.sendShortVideoMessage(context, chatType, receiverId, null, fileMeta1, fingerPring, observers);
			}
		};

		if (!alreadySent) {
			// The file is uploaded under its MD5, and the entity and the observer are handed to
			// ShortVideoUploader.upload.
			ShortVideoUploader.upload(context, fileName, filePath, fileMd5, chatMsgEntity, chatMessageObserver);
		} else {
			// When the video was already sent, no upload happens. The entity gets secondary status
			// 3 and the forward flag, and then the observer sends the message at once.
			chatMsgEntity.setSendStatusSecondary(3);
			chatMsgEntity.setForwardOutgoing(true);
			chatMessageObserver.update(null, null);
		}
	}

	/**
	 * Returns the file under its new name, which is built from the duration and MD5. It returns
	 * null when fileMd5 is null, building the name throws or the rename does not succeed.
	 */
	public static File renameTempFile(File file, String fileMd5, long durationMs) {
		File renamedFile = null;
		// A null MD5 skips the rename entirely, returns null and leaves the temp file in place.
		if (fileMd5 != null) {
			try {
				String newName = StorageDirs.buildFileName(durationMs, fileMd5);
				try {
					renamedFile = new File(file.getParent() + "/" + newName);
					// When renameTo returns false, the original temp file is deleted before
					// returning null.
					if (!file.renameTo(renamedFile)) {
						Log.e(TAG, "【SendShortVideo】将临时文件" + file + "重命名失败了，上传将不能继续！");
						file.delete();
						return null;
					}
					return renamedFile;
				} catch (Exception e) {
					Log.e(TAG, "【SendShortVideo】将临时文件" + file + "重命名失败了，上传将不能继续！", e);
				}
			} catch (Exception e) {
				Log.e(TAG, "【SendShortVideo】重命名短视频文临时文件的逻辑中出错了，" + e.getMessage() + "，上传将不能继续！", e);
				return renamedFile;
			}

			/* 重命名失败时，将中间文件和重命名后的文件都删除掉 */
			try {
				renamedFile.delete();
				file.delete();
			} catch (Exception e) {
			}
		}

		return renamedFile;
	}
}
