/*
 * Turns a file the user picked into a chat send. The picker result arrives either as a list of
 * paths or as a content Uri, and the file is copied into app storage when needed. dispatchSendFile
 * then routes it by extension to the short-video sender, the image preview screen or the plain
 * file sender, using the static extension helpers. uploadLargeFile asks the server for resume data
 * keyed by the file's MD5 on a background task. It then either marks the message as done or queues
 * a chunked upload, and an adapter turns the upload callbacks into message status changes and
 * observer notifications. handleFilePickResult only logs requestCode, so the caller must filter
 * results before passing them in.
 */
package app.filesend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.common.AndroidVersion;
import app.common.ArrayUtil;
import app.common.FileInfoReader;
import app.config.FileLimits;
import app.filepicker.FilePickerBuilder;
import app.intent.ActivityIntents;
import app.upload.ChunkUploader;
import app.upload.UploadListener;
import app.upload.UploadManager;
import app.util.ChatTempFiles;
import app.util.FileHashUtils;
import util.StringUtils;
import shortvideo.ShortVideoSender;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.io.File;
import java.util.List;
import java.util.Observer;

public abstract class FileTransferSender {
    /**
     * The version suffix is appended to the class name, so log lines from each build variant can
     * be told apart.
     */
    public final static String TAG = FileTransferSender.class.getSimpleName() + AndroidVersion.getVersionSuffix();

	/**
	 * 获得文件对应的图标资源id。
	 * 
	 * @param fileShortPathName 文件名
	 * @return 文件对应的图标资源id
	 */
	public static int getFileIconRes(String fileShortPathName) {
		// Kept when the name has no extension or the extension matches none of the branches below.
		int resFileTypeId = R.drawable.file_type_unknow;// 默认的未知文件类型的图标

		String fileExt = FileHashUtils.getFileExtension(fileShortPathName);// 取得扩展名
		if (fileExt != null) {
			// Lowercased so that the comparisons ignore case, e.g. "Report.XLSX" gives "xlsx" and
			// picks the Excel icon.
			fileExt = fileExt.toLowerCase();
			if ("xls".equals(fileExt) || "xlsx".equals(fileExt))
				resFileTypeId = R.drawable.file_type_excel;
			else if ("gif".equals(fileExt))
				resFileTypeId = R.drawable.file_type_gif;
			else if ("html".equals(fileExt) || "htm".equals(fileExt))
				resFileTypeId = R.drawable.file_type_html;
			else if ("jpg".equals(fileExt) || "jpeg".equals(fileExt))
				resFileTypeId = R.drawable.file_type_jpg;
			else if ("mp4".equals(fileExt))
				resFileTypeId = R.drawable.file_type_mp4;
			else if ("pdf".equals(fileExt))
				resFileTypeId = R.drawable.file_type_pdf;
			else if ("png".equals(fileExt))
				resFileTypeId = R.drawable.file_type_png;
			else if ("ppt".equals(fileExt) || "pptx".equals(fileExt))
				resFileTypeId = R.drawable.file_type_ppt;
			else if ("rar".equals(fileExt))
				resFileTypeId = R.drawable.file_type_rar;
			else if ("txt".equals(fileExt))
				resFileTypeId = R.drawable.file_type_txt;
			else if ("apk".equals(fileExt))
				resFileTypeId = R.drawable.file_type_apk;
			else if ("doc".equals(fileExt) || "docx".equals(fileExt))
				resFileTypeId = R.drawable.file_type_word;
			else if ("zip".equals(fileExt) || "7z".equals(fileExt) || "gz".equals(fileExt)
					|| "tar".equals(fileExt))
				resFileTypeId = R.drawable.file_type_zip;
		}
		return resFileTypeId;
	}

	/**
	 * A null name or a name without an extension gives false; only gif, jpg, jpeg and png count,
	 * and the check is case-insensitive.
	 */
	public static boolean isImageFile(String fileShortPathName) {
		if (fileShortPathName != null) {
			String fileExt = FileHashUtils.getFileExtension(fileShortPathName);// 取得扩展名
			if (fileExt == null) return false;
			fileExt = fileExt.toLowerCase();
			// 图片只支持gif/jpg/png格式
			return "gif".equals(fileExt)
					|| "jpg".equals(fileExt)
					|| "jpeg".equals(fileExt)
					|| "png".equals(fileExt);
		}
		return false;
	}

	/**
	 * 判断是否是视频文件。
	 * @param fileShortPathName
	 * @return
	 */
	public static boolean isVideoFile(String fileShortPathName) {
		// Same pattern as isImageFile; no extension is shared with the image list, so
		// dispatchSendFile's video-first order never hides an image.
		if (fileShortPathName != null) {
			String fileExt = FileHashUtils.getFileExtension(fileShortPathName);// 取得扩展名
			if (fileExt == null) return false;
			fileExt = fileExt.toLowerCase();
			// 视频只支持mpg/mpeg/3gp/mp4/avi/mpe格式
			return "mpg".equals(fileExt)
					|| "mpeg".equals(fileExt)
					|| "3gp".equals(fileExt)
					|| "mp4".equals(fileExt)
					|| "avi".equals(fileExt)
					|| "mpe".equals(fileExt);
		}
		return false;
	}

	/**
	 * 进入文件选择器。
	 *
	 * @param activity Activity
	 */
	public static void openFilePicker(Activity activity)
	{
		// Single selection, so a path-list result carries at most the one entry that
		// handleFilePickResult reads; 1004 is the request code the activity's result callback will
		// see.
		new FilePickerBuilder()
				.withActivity(activity)
				.setRequestCode(1004)
				.setMultiSelect(false)
				.setStartPath(StoragePaths.getPickerStartDir())
				.start();
	}

	/**
	 *  文件选择的结果处理.
	 *
	 * @param activity Activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param fileType
	 * @param toId
	 * @param userName
	 */
	public static void handleFilePickResult(final Activity activity, int requestCode, int resultCode, Intent data, final int fileType, final String toId, final String userName)
	{
		// 仅在文件选择成功时才继续处理
		if (resultCode == Activity.RESULT_OK)
		{
			// "used"不为"1"时，选中的文件以路径列表的形式返回（系统文件选择器只返回Uri，走下面的Uri分支）
			if (data == null || !"1".equals(data.getStringExtra("used")) && data.getData() == null)
			{
				// Reached when data is null, or when "used" is not "1" and there is no Uri,
				// because && binds tighter than || in the condition above.
				if (data == null)
				{
					Log.w(TAG, "没有选中有效的文件路径，发送没有继续！");
					return;
				}

				// If the list is missing or empty, nothing is sent and no message is shown.
				List<String> paths = data.getStringArrayListExtra("paths");
				if (paths != null && paths.size() > 0)
				{
					String filePathName = paths.get(0);
					Log.i(TAG, "【文件选择(<Android Q)】选中了发送的文件"+filePathName);

					if (StringUtils.isEmpty(filePathName, true))
					{
						WidgetUtils.showAlertDialog(activity, activity.getResources().getString(R.string.general_error), "无效的文件路径，本次发送未能继续！");
						return;
					}

					boolean copyOK = false;
					// 如果是图片，则先将文件复制到图片消息的临时处理路径
					if (isImageFile(FileHashUtils.getFileName(filePathName)))
					{
						// Images are sent from this single temp path, so the image flow reads a
						// copy rather than the picked file; null means storage is unavailable.
						String originImageShortPath = ChatTempFiles.getTempImagePath();
						if (originImageShortPath == null)
						{
							WidgetUtils.showToast(activity, activity.getString(R.string.chat_sendpic_image_sdcar_error), WidgetUtils.ToastType.WARN);
							return;
						}
						else
						{
							// 将文件拷贝到临时目录中，后面可以直接访问到
							try
							{
								// An exception is only logged and leaves copyOK false, which leads
								// to the "copy faild" toast below.
								copyOK = FileHashUtils.copyFile(new File(filePathName), new File(originImageShortPath));
							}
							catch (Exception e)
							{
								Log.e(TAG, e.getMessage(), e);
							}
							if (copyOK)
							{
								Log.i(TAG, "【文件选择(<Android Q)】此次选择的文件是图片，它的原始路径是：" + filePathName + "，已成功复制到图片消息的临时处理路径："+originImageShortPath+"。即将进入图片消息的完整处理和发送逻辑。。。。");
								dispatchSendFile(activity, fileType, toId, userName, originImageShortPath);
							}
							else
							{
								WidgetUtils.showToast(activity, activity.getString(R.string.chat_sendpic_image_sdcar_error)+ "[copy faild!]", WidgetUtils.ToastType.WARN);
							}
						}
					}
					else
					{
						// Non-images are dispatched from their original path without copying.
						dispatchSendFile(activity, fileType, toId, userName, filePathName);
					}
				}
			}
			else if (data != null && data.getData() != null)
			{
				// Uri branch: the file is reached through the content resolver, so it must be
				// copied before the path-based senders can use it.
				Uri filePathUri = null;
				if (AndroidVersion.isAndroidQOrLater()) {
					// 获取Uri后立即进行权限持久化
					filePathUri = data.getData();
					// Masks the result's flags down to the read and write grant bits, which are
					// the only bits takePersistableUriPermission accepts.
					final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					activity.getContentResolver().takePersistableUriPermission(filePathUri, takeFlags);
				} else {
					filePathUri = data.getData();
				}

				// A null result is only logged; the user sees no dialog.
				FileInfoReader.FileInfo fileInfo = FileInfoReader.getFileInfo(activity, filePathUri);
				if (fileInfo != null) {
					Log.i(TAG, "通过Uri获取到了文件信息了，name=" + fileInfo.getName()
							+ "、type=" + fileInfo.getType()
							+ "、size=" + fileInfo.getSize()
							+ "、lastModified=" + fileInfo.getLastModified());
					if (!StringUtils.isEmpty(fileInfo.getName(), true)
							&& fileInfo.getSize() > 0) {
						// The size is checked before any copy starts, so an oversized file is
						// never copied.
						if (fileInfo.getSize() > FileLimits.MAX_FILE_SIZE || fileInfo.getSize() <= 0) {
							Log.w(TAG, "【SendFile】要发送的文件[" + filePathUri + "]大小非法，(MAX=" + FileLimits.MAX_FILE_SIZE + "字节)，本地发送没有继续！");
							WidgetUtils.showAlertDialog(activity, "文件超限提示",
									"Uri指向的文件过大，当前允许最大发送"+ StringUtils.formatFileSize(FileLimits.MAX_FILE_SIZE, 0) +"，本次发送已取消！");
							return;
						}

						try {
							final Uri finalFilePathUri = filePathUri;
							// The copy runs off the main thread behind a loading dialog; its
							// return value arrives in handleResult, which dispatches the send.
							new LoadingAsyncTask(activity, "文件读取中，请稍候..") {
								@Override
								protected Object doInBackgroundImpl(Object[] params) {
									return copyToPrivateDir((Uri[]) params);
								}

								/**
								 * 将Uri指向的文件复制到私有目录（已存在且大小一致时无需复制）。
								 *
								 * @return 复制后的文件路径，失败时返回null
								 */
								protected String copyToPrivateDir(Uri... params) {
									String result = null;
									try {
										// getName keeps only the last path segment, so a reported
										// name like "a/b.txt" becomes "b.txt"; "." and ".." are
										// then rejected, which keeps the target inside the storage
										// directory.
										String fileShortPathName = new File(fileInfo.getName()).getName();
										if (StringUtils.isEmpty(fileShortPathName, true)
												|| ".".equals(fileShortPathName) || "..".equals(fileShortPathName)) {
											Log.w(TAG, "Uri文件[" + params[0] + "]的文件名无效：" + fileInfo.getName());
											return null;
										}
										// Non-images keep their display name in the download
										// directory, while every image overwrites the one temp
										// image path.
										String copyToPath = DownloadPaths.getStorageDirWithSlash() + fileShortPathName;
										if (isImageFile(fileShortPathName)) {
											copyToPath = ChatTempFiles.getTempImagePath();
										}

										// Returning null here also makes handleResult show the
										// read-failure toast.
										if (copyToPath == null) {
											WidgetUtils.showToast(activity,
													activity.getString(R.string.chat_sendpic_image_sdcar_error),
													WidgetUtils.ToastType.WARN);
											return null;
										}

										File copyToFile = new File(copyToPath);
										boolean needCopyFile = true;
										// Reuse is judged by size alone, and lastModified is only
										// logged. For example, a 2,048-byte target that already
										// exists for a 2,048-byte source skips the copy, even if
										// the contents differ.
										if (copyToFile.isFile() && copyToFile.exists()
												&& fileInfo.getSize() == copyToFile.length()
										) {
											needCopyFile = false;
										}
										Log.i(TAG, "Uri文件["+params[0]+"]的是否已存在于私有目录？【" + !needCopyFile + "】，fileInfo.getSize()="+fileInfo.getSize()+"/copyToFile.length()="+copyToFile.length()+"、fileInfo.getLastModified()="+fileInfo.getLastModified()+"/copyToFile.lastModified()="+copyToFile.lastModified());

										if (needCopyFile) {
											Log.i(TAG, "Uri文件[" + params[0] + "]需要复制，复制马上开始。。。。");
											long start = System.currentTimeMillis();
											// On failure result stays null, so handleResult shows
											// the read-failure toast.
											boolean copyOK = FileInfoReader.copyUriToFile(params[0], copyToFile);
											if (copyOK) {
												Log.i(TAG, "Uri文件[" + params[0] + "]复制到私有目录完成【成功】，总耗时" + (System.currentTimeMillis() - start) + "毫秒，复制后的位置是：" + copyToPath);
												result = copyToPath;
											} else {
												Log.i(TAG, "Uri文件[" + params[0] + "]复制到私有目录完成【失败】!");
											}
										} else {
											Log.i(TAG, "Uri文件[" + params[0] + "]无需复制，直接进入发送流程！");
											result = copyToPath;
										}
									} catch (Exception e) {
										// Any exception ends the task with null, which handleResult
										// reports as a read failure.
										Log.w(TAG, e);
										return null;
									}

									return result;
								}

								@Override
								protected void handleResult(Object copyToPath) {
									if (activity != null) {
										// Anything other than a non-null String, including a null
										// from a failed copy, is reported as a read failure.
										if (copyToPath != null && copyToPath instanceof String) {
											dispatchSendFile(activity, fileType, toId, userName, (String) copyToPath);
										} else {
											Log.w(TAG, "文件复制完成，但完成后的copyToPath==null，有可能是复制失败了！");
											WidgetUtils.showToast(context, "Uri文件数据读取失败，发送已被取消！", WidgetUtils.ToastType.WARN);
										}
									}
								}
							}.execute(new Uri[]{finalFilePathUri});
						} catch (Exception e) {
							// This catches failures while creating or starting the task; failures
							// inside the task reach handleResult as null.
							Log.w(TAG, e);
							WidgetUtils.showAlertDialog(activity, activity.getResources().getString(R.string.general_error), "Uri文件数据准备时出现异常，本次发送已取消！");
						}
					} else {
						WidgetUtils.showAlertDialog(activity, activity.getResources().getString(R.string.general_error), "无效的文件名或大小，本次发送未能继续！");
					}

				} else {
					Log.w(TAG, "通过Uri获取到的Uri信息为null，发送没有继续！");
				}
			}
		}
		else
		{
			Log.d(TAG, "【SendFile】requestCode = " + requestCode);
			Log.d(TAG, "【SendFile】resultCode = " + resultCode);
			Log.d(TAG, "【SendFile】data = " + data);
		}
	}

	/**
	 * 大文件上传（统一入口）。
	 *
	 * @param context
	 * @param fileShortPathName
	 * @param filePath
	 * @param fileMd5
	 * @param message
	 * @param observer 上传完成后被通知的观察者，可为null
	 */
	public static void uploadLargeFile(Context context, String fileShortPathName, String filePath, String fileMd5, Message message, final Observer observer){
		// 先检查正在上传的任务队列中是否已存在相同任务（以md5作为任务ID）
		UploadCallbackAdapter callback = new UploadCallbackAdapter(context, message) {
			// Called only from onSuccess, so the caller's observer hears only about success (or
			// the server already having the file), with null arguments.
			@Override
			protected void onUploadFinished() {
				if (observer != null){
					observer.update(null, null);
				}
			}
		};
        // Without an UploadManager, the message is marked failed through onError and the user is
        // told to restart the app.
        UploadManager um = MyApplication.from(context).getAppComponent().getUploadManager();
        if (um != null) {
            // The MD5 doubles as the task id; a task with the same id already in progress makes
            // this call fail through onError, which marks this message as failed.
            if (!um.isTaskUploading(fileMd5)) {
                if (filePath != null && fileShortPathName != null
                        && fileMd5 != null) {
                    // The local user's uid is sent with the resume query, so an upload cannot
                    // start without a logged-in user.
                    UserEntity localUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
                    if (localUser != null) {
                        // 异步查询服务端该文件的断点续传信息
                        new AsyncTask<String, Integer, DataFromServer>() {
                            // The network query runs on a background thread, and onPostExecute
                            // handles its result on the main thread.
                            @Override
                            protected DataFromServer doInBackground(String... arg1) {
                                // 返回结果中的retCode：1表示服务端已存在该文件，2表示已上传了chunkCount块
                                return HttpRestHelper.queryBigFileInfo(fileMd5
                                        , localUser.getUser_uid(), 0);
                            }

                            @Override
                            protected void onPostExecute(DataFromServer dfs) {
                                // A null or unsuccessful response, or an empty return value, ends
                                // in onError with -1 for the error code and chunk numbers.
                                if (dfs != null && dfs.isSuccess()) {
                                    if (dfs.getReturnValue() != null) {
                                        JSONObject jbData = HttpRestHelper.parseJSONObject((String) dfs.getReturnValue());
                                        // retCode "1" means the server already has the file and
                                        // "2" means some chunks are stored; any other value
                                        // restarts from chunk 1.
                                        String retCode = jbData.getString("retCode");
                                        String chunkCount = jbData.getString("chunkCount");
                                        Log.w(TAG, "【大文件上传】从服务端查询该文件的断点续传信息成功返回，数据结果：retCode="+retCode+", chunkCountInServer="+chunkCount+"（filePath="+filePath+", fileName="+fileShortPathName+", fileMd5="+fileMd5+"）");
                                        // 服务端已存在该文件，即不用重复上传
                                        if ("1".equals(retCode)) {
                                            Log.i(TAG, "【大文件上传】大文件："+ filePath+"已经存在于服务器，本次不需要重复上传文件了！【END】");
                                            // No upload happens, and -1 is passed for chunkNO and
                                            // chunks, so onSuccess logs the chunk as -2/-1.
                                            callback.onSuccess(fileShortPathName, fileMd5, filePath, -1, -1);
                                        }
                                        // 服务端不存在，或者只传了一部分
                                        else {
                                            int chunkCountStartFromServer = 1;// 默认从文件的开头上传
                                            // 只有server端传过至少一个chunk时才进入此条件
                                            if ("2".equals(retCode)) {
                                                // The server's count is passed directly as the start
                                                // index, e.g. chunkCount "5" gives chunkIndex 5; a
                                                // value that cannot be parsed falls back to 1.
                                                chunkCountStartFromServer = StringUtils.parseIntOrDefault(chunkCount, 1);
                                                Log.i(TAG, "【大文件上传】大文件："+ filePath + "的第" + chunkCount
                                                        + "块已经上传，本次将从第" + chunkCountStartFromServer + "块续传。。。");
                                            } else {
                                                Log.d(TAG, "【大文件上传】大文件："+filePath+"从未上传过，本次将从第1块开始从头上传。。。。。。");
                                            }

                                            if (um != null) {
                                                Log.i(TAG, "【大文件上传】要上传的大文件路径是：" + filePath + "， 上传马上开始.......");

                                                // The id is set to the MD5, which is the value
                                                // isTaskUploading checks, so a second call for the
                                                // same file is refused while this task runs.
                                                ChunkUploader.UploadTaskBuilder builder = new ChunkUploader.UploadTaskBuilder();
                                                builder.setFileName(fileShortPathName);
                                                builder.setId(fileMd5);
                                                builder.setUrl(FileLimits.bigFileUploadUrl);
                                                builder.setFilePath(filePath);
                                                builder.setChunkIndex(chunkCountStartFromServer);
                                                builder.setFileMd5(fileMd5);
                                                // The same adapter receives the chunk progress,
                                                // success and error callbacks, so the message status
                                                // follows the upload.
                                                builder.setListener(callback);
                                                um.upload(builder.build());
                                            } else {
                                                Log.w(TAG, "【大文件上传】UploadManager不能是null，本次上传取消!");
                                                callback.onError(fileShortPathName, fileMd5, filePath, -1, -1, -1);
                                            }
                                        }
                                    } else {
                                        Log.w(TAG, "【大文件上传】从服务端查询该文件的断点续传信息成功返回了，但返回结果为空，，本次任务没有继续！（filePath=" + filePath
                                                + ", fileName=" + fileShortPathName
                                                + ", fileMd5=" + fileMd5 + "）");
                                        callback.onError(fileShortPathName, fileMd5, filePath, -1, -1, -1);
                                    }
                                } else {
                                    Log.w(TAG, "【大文件上传】从服务端查询该文件的信息失败了，原因是：" + (dfs != null ? dfs.getReturnValue() : null)
                                            + "，本次任务没有继续！（filePath=" + filePath + ", fileName="
                                            + fileShortPathName + ", fileMd5=" + fileMd5 + "）");
                                    callback.onError(fileShortPathName, fileMd5, filePath, -1, -1, -1);
                                }
                            }
                        }.execute();
                    }
                    // localUser状态异常
                    else {
                        Log.w(TAG, "【大文件上传】上传大文件时，localUser不应为null，本次上传取消!");
                        callback.onError(fileShortPathName, fileMd5, filePath, -1, -1, -1);
                    }
                } else {
                    Log.w(TAG, "【大文件上传】相关参数不能为空，本次上传取消（filePath="+filePath+", fileName="+fileShortPathName+", fileMd5="+fileMd5+"）!");
                    callback.onError(fileShortPathName, fileMd5, filePath, -1, -1, -1);
                }
            } else {
                Log.w(TAG, "【大文件上传】要上传大文件：" + filePath + "， 已存在相同的上传任务，本次任务没有继续！");
                callback.onError(fileShortPathName, fileMd5, filePath, -1, -1, -1);
            }
        } else {
            callback.onError(fileShortPathName, fileMd5, filePath, -1, -1, -1);
            WidgetUtils.showAlertDialog(context, "提示", "文件上传失败，请重启APP后再试！");
        }
	}

	/**
	 * Video is checked first, then image, and anything else goes to FileSender, which computes the
	 * MD5 before sending.
	 */
	private static void dispatchSendFile(Activity activity, int fileType, String toId, String userName, String filePathName) {
        if (filePathName != null) {
            String fileShortPathName = FileHashUtils.getFileName(filePathName);

            // 要发送的是 短 视 频
            if (isVideoFile(fileShortPathName)) {
                // The size is read here because ShortVideoSender takes it as an argument.
                long filesize = ArrayUtil.getFileSize(filePathName);// 文件大小
                new ShortVideoSender(activity, fileType, toId, userName, filePathName, filesize, false,false).confirmAndSend();
                return;
            }
            // 要发送的是 图 片
            else if (isImageFile(fileShortPathName)) {
                // Images open a preview screen instead of sending at once; the user confirms the
                // send there.
                activity.startActivity(ActivityIntents.createPreviewAndSendIntent(activity, 0, filePathName, toId, fileType));
                return;
            }

            // 要发送的是 文 件
            new FileSender(activity, fileType, toId, userName, filePathName).computeMd5AndSend();
        } else {
            // A null path is only logged; no dialog or toast is shown.
            Log.w(TAG, "无效的参数，filePath==null！");
        }
	}

	/**
	 * Maps upload callbacks onto the message's status fields: progress sets secondary status 2,
	 * success sets 3 with progress 100, and error sets 4 plus send status 2. onFailure only logs,
	 * and subclasses supply onUploadFinished.
	 */
	private static abstract class UploadCallbackAdapter implements UploadListener {
		private Context context;
		private Message message;

		public UploadCallbackAdapter(Context context, Message message) {
			this.context = context;
			this.message = message;
		}

		/**
		 * 通知上传管理器中设置的观察者。
		 */
		private void notifyObservers(String fileShortPathName, String taskId, String filePath) {
			// This is the UploadManager's own observer, which receives {fileShortPathName, taskId,
			// filePath}; it is separate from the observer passed to uploadLargeFile.
			Observer observer = MyApplication.from(context).getAppComponent().getUploadManager().getObserver();
			if (observer != null) observer.update(null, new Object[]{fileShortPathName, taskId,
					filePath});
		}

		@Override
		public void onSuccess(String fileShortPathName, String taskId, String filePath, int chunkNO, int chunks) {
			// Logs chunkNO - 1, so chunk numbers passed as 1-based show as 0-based counts in the
			// log.
			Log.w(TAG, "【大文件上传-onUploadSuccess】" + fileShortPathName + ", chunk/chunks=" + (chunkNO-1) + "/" + chunks);

			// 更新本地消息的附件上传状态（成功）
			message.setSendStatusSecondary(3);
			message.setSendStatusSecondaryProgress(100);

			notifyObservers(fileShortPathName, taskId, filePath);
			// Runs after the UploadManager observer, so the caller's observer is notified second.
			onUploadFinished();
		}

		@Override
		public void onError(String fileShortPathName, String taskId, String filePath, int errorCode, int chunkNO, int chunks) {
			Log.w(TAG, "【大文件上传-onError】errorCode=" + errorCode + ",file=" + fileShortPathName+ ", chunk/chunks=" + (chunkNO-1) + "/" + chunks);

			// 更新本地消息的附件上传状态及发送状态（失败）
			message.setSendStatusSecondary(4);
			// The overall send status is changed only on error; success and progress change only
			// the secondary status fields.
			message.setSendStatus(2);

			notifyObservers(fileShortPathName, taskId, filePath);
		}

		@Override
		public void onFailure(String fileShortPathName, String taskId, String filePath, int chunkNO, int chunks) {
			// The message status is left as it is and no observer is notified.
			Log.w(TAG, "【大文件上传-onPause】" + fileShortPathName+ ", chunk/chunks=" + (chunkNO-1) + "/" + chunks);
		}

		@Override
		public void onProgress(String fileShortPathName, String taskId, String filePath, int progress, int chunkNO, int chunks){
			Log.w(TAG, "【大文件上传-onUploading-["+(chunkNO-1)+"/"+chunks+"]-%"+progress+"】"+fileShortPathName+",上传进度："+ progress);

			// 保持本地消息上传中的状态（附件上传状态）
			message.setSendStatusSecondary(2);
			// Progress is copied straight into the message, so observers read the current
			// percentage from it when notified next.
			message.setSendStatusSecondaryProgress(progress);

			notifyObservers(fileShortPathName, taskId, filePath);
		}

		/**
		 * 文件上传完成后的动作，留给调用方自行定制。
		 */
		protected abstract void onUploadFinished();
	}

}
