/*
 * Builds and parses voice file names, resolves the local voice directory and download URL, and
 * uploads a voice file. Names follow time_name.amr, where the leading number is milliseconds;
 * toAmrFileNameWithTime writes that form and getDurationFromFileName reads it back as seconds.
 * sendVoice resolves the file in one of two directories and rejects files over a size limit. It
 * then hands the path to VoiceUploadTask, whose upload result is routed to the processing,
 * processOk or processFaild callbacks of SendStatusSecondaryResult.
 */
package chat.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.network.http.HttpUploader;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.config.FileLimits;
import app.intent.CommonUtil;

import java.io.File;
import java.util.HashMap;

/** 
 * 产生用于记录用户的语音留言的文件名的工具类.
 */
public abstract class VoiceFiles
{
	private final static String TAG = "VoiceFiles";
		
	/**
	 * 在指定的文件名后追加.amr后缀并返回此文件名.
	 * 
	 * @param fileNameNoExt 语音文件的名称, 语音格式必须为amr
	 * @return 带.amr后缀的文件名，参数为null时返回null
	 */
	public static String toAmrFileName(String fileNameNoExt)
	{
		if(fileNameNoExt == null)
			Log.w(TAG, "无效的参数：fileNameNoExt == null!");
		
		return fileNameNoExt != null ? fileNameNoExt+".amr" : null;
	}
	
	/**
	 * 按照 “time_filenameNoExt.amr”的格式组合文件名，其中time为时长毫秒数.
	 * @param time
	 * @param fileNameNoExt
	 * @return 组合后的文件名，fileNameNoExt为null时返回null
	 */
	public static String toAmrFileNameWithTime(long time, String fileNameNoExt)
	{
		if(fileNameNoExt == null)
			Log.w(TAG, "无效的参数：fileNameNoExt == null!");
		
		// For example, time 4200 and name abc give 4200_abc.amr.
		return fileNameNoExt != null ? time+"_"+fileNameNoExt+".amr" : null;
	}
	
	/**
	 * 从形如 “time_filenameNoExt.文件后缀名” 的语音文件名中取出其时长（秒），time为毫秒数.
	 * 
	 * @param fileName 语音文件的名称（通常是AMR格式）
	 * @return 语音时长（单位：秒），如果返回0说明该文件名的格式不对或者解析出错
	 */
	public static int getDurationFromFileName(String fileName)
	{
		// 0 doubles as the error value, so a valid name under one second, e.g. 800_x.amr, cannot
		// be told apart from a malformed one.
		int duration = 0;
		
		if(fileName != null && fileName.contains("_"))
		{
			// Only the text before the first underscore is parsed, so 2500_a_b.amr yields 2500 ms
			// and then 2 seconds by integer division; a non-numeric prefix makes parseLong throw
			// and leaves 0.
			String timeStr = fileName.substring(0, fileName.indexOf("_"));
			try
			{
				duration = (int)(Long.parseLong(timeStr) / 1000);// 转换成秒
			}
			catch(Exception e){}
		}
		
		return duration;
	}
	
	/**
	 * Returns null when the external cache directory is null or does not exist; otherwise
	 * FileLimits.voiceDirPath is appended to its absolute path.
	 */
	public static String getVoiceDirPath(Context context)
	{
		File dir = CommonUtil.getExternalCacheDirectory();
		if(dir != null && dir.exists())
			return dir.getAbsolutePath() + FileLimits.voiceDirPath;
		else
			return null;
	}
	
	public static String getVoiceDirPathWithSeparator(Context context)
	{
		String path = getVoiceDirPath(context);
		// A null directory stays null instead of becoming the string "null/", so callers can test
		// for it.
		return path == null ? null : path + "/";
	}

	/**
	 * Returns null when there is no local user; otherwise the query carries the local user uid,
	 * the file name without extension, and need_dump as 1 or 0.
	 */
	public static String buildVoiceDownloadUrl(Context context, String fileNameNoExt, boolean needDump)
	{
		// 本地用户数据
		if(MyApplication.from(context).getAppComponent().getLocalUserInfo() != null)
			return FileLimits.binaryDownloadUrl + "?action=voice_d&user_uid="+ MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid() +"&file_name="+fileNameNoExt+"&need_dump="+(needDump ? "1" : "0");
		
		return null;
	}
	
	/**
	 * processing() is reported first. Every exit before the upload starts then reports
	 * processFaild, except when the local user is null, which reports nothing further.
	 */
	public static void sendVoice(final Context context, final String voiceFileName, final Message.SendStatusSecondaryResult ssr , final boolean isMyVoice)
	{
		if(ssr != null)
			ssr.processing();
		
		if(voiceFileName == null)
		{
			Log.d(TAG, "【SendVoice】要上传的语音留言文件名居然是null!");

			if(ssr!= null)
				ssr.processFaild();
			return;
		}
		
		// isMyVoice switches three things together: the directory the file is read from, the size
		// limit (maxThumbSize instead of maxVoiceSize) and the upload URL.
		try
		{
			// 尝试取得要发送的语音留言
			File voiceFile = new File((isMyVoice ? com.selsatec.chat.logic.profile.voice.VoiceFiles.getVoiceDirPrefix(context) : VoiceFiles.getVoiceDirPathWithSeparator(context))+voiceFileName);
			
			// A failure while checking the size is only logged, and the upload still goes ahead.
			try
			{
				// 检查要上传的语音文件大小是否超过上限
				if(voiceFile.length() > (isMyVoice ? FileLimits.maxThumbSize : FileLimits.maxVoiceSize))
				{
					WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_is_so_big), WidgetUtils.ToastType.WARN);
					Log.e(TAG, "【SendVoice】要发送的语音留言大小大于"+(isMyVoice ? FileLimits.maxThumbSize : FileLimits.maxVoiceSize)+"字节，上传（到服务端）没有继续！");
					
					if(ssr!= null)
						ssr.processFaild();
					
					// 本次上传处理完成
					return;
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "【SendVoice】尝试将音留言临时文件数据读取出来时出错了，"+e.getMessage()+"，上传将不能继续！", e);
			}

			// 本地用户数据
			UserEntity localUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();

			Log.d(TAG, "【SendVoice】========================filePath="+voiceFile.getAbsolutePath());
			
			// 上传语音文件
			if(localUser != null)
			{
				// VoiceUploadTask takes an Activity, so context must be one here. The four execute
				// arguments must stay in the order doInBackground unpacks them: file name, user
				// uid, absolute path, upload URL.
				new VoiceUploadTask((Activity)context)
				{
					@Override
					protected void onUploadFailed()
					{
						if(ssr != null)
							ssr.processFaild();
					}
					
					@Override
					protected void onUploadSuccess()
					{
						if(ssr != null)
							ssr.processOk();
					}
				}.execute(voiceFileName, localUser.getUser_uid(), voiceFile.getAbsolutePath(),
						  isMyVoice ? FileLimits.myVoiceUploadUrl : FileLimits.msgVoiceUploadUrl);
			}
		}
		catch(Exception e)
		{
			if(ssr!= null)
				ssr.processFaild();

			Log.e(TAG, "【SendVoice】出错了。", e);
		}
	}
	
	/**
	 * Runs HttpUploader.upload in doInBackground and maps its Boolean result to onUploadSuccess or
	 * onUploadFailed in onPostExecuteImpl; a null result calls neither.
	 */
	private static abstract class VoiceUploadTask extends DataLoadingAsyncTask
	{
		public VoiceUploadTask(Activity context)
		{
			super(context, false);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if(result != null)
			{
				if((Boolean)result)
					onUploadSuccess();
				else
					onUploadFailed();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			Boolean result = false;
			
			// Exactly four non-null String parameters are required. Anything else is logged and
			// returns false, which leads to onUploadFailed.
			if(params != null && params.length == 4)
			{
				String fileName = (String)params[0];
				String uid = (String)params[1];
				String filePath = (String)params[2];
				String uploadURL = (String)params[3];
				
				if(fileName != null && uid != null && filePath != null && uploadURL != null)
				{
					HashMap<String, String> formFields = new HashMap<>();
					// The server receives the uploader's uid and the file name as form fields
					// alongside the file.
					formFields.put("user_uid", uid);
					formFields.put("file_name", fileName);
					
					return HttpUploader.upload(filePath, fileName, uploadURL, formFields);
				}
				else
				{
					Log.e(VoiceUploadTask.class.getSimpleName(), "无效的参数：fileName="+fileName+", localUserUid="+uid+", filePath="+filePath+", serverURL="+uploadURL);
				}				
			}
			else
			{
				Log.e(VoiceUploadTask.class.getSimpleName(), "无效的参数个数："+(params != null ? params.length : 0));
			}

			return result;
		}
		
		/**
		 * 当文件上传失败（包括未实际上传、即格式等前期校验都失败了）后，由本类的子类负责具体实现时进行引用.
		 */
		protected abstract void onUploadFailed();
		
		/**
		 * 当文件上传成功后，由本类的子类负责具体实现时进行引用.
		 */
		protected abstract void onUploadSuccess();
	}
}
