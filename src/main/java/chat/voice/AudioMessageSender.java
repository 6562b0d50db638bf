/*
 * Turns a finished voice recording into an outgoing chat message. send() first runs
 * prepareVoiceFile, which checks that the file exists and meets the minimum length, then renames
 * it after its content MD5 through renameByMd5. The new name comes back through an Observer
 * callback into renamedFileName. Only when that succeeds does sendVoiceMessage build a voice
 * message entity with a fresh fingerprint and add it to the chat list through deliverVoiceMessage.
 * Failures inside prepareVoiceFile are logged, shown as a toast and reported as false rather than
 * thrown.
 */
package chat.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;

import java.io.File;
import java.util.Observer;

import app.chat.dispatch.ChatMessageBuilder;
import app.chat.dispatch.ChatNavigator;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import app.intent.SoundPlayer;
import app.util.FileHashUtils;

public class AudioMessageSender
{
	private static final String TAG = "AudioMessageSender";

	private Context context;
	private int chatType;
	private String targetUid;
	private String filePath;
	private long duration;
	/**
	 * Filled by the callback during send(); it stays null if the rename never reports a name,
	 * which is why send() reads it only after prepareVoiceFile returned true.
	 */
	private String renamedFileName = null;
	
	public AudioMessageSender(Context context, int chatType, String targetUid, String voiceFilePath, long voiceDuration)
	{
		this.context = context;
		this.chatType = chatType;
		this.targetUid = targetUid;
		this.filePath = voiceFilePath;
		this.duration = voiceDuration;
	}
	
	public void send()
	{
		// The duration is truncated to whole seconds before this comparison, so 1999 ms counts as
		// 1 s and passes while 999 ms counts as 0 and is rejected.
		int minSeconds = 1;
		
		// The lambda runs inside renameByMd5 before prepareVoiceFile returns, so renamedFileName
		// is already set when fileIsValid is checked.
		boolean fileIsValid = prepareVoiceFile(this.context, this.filePath, this.duration, minSeconds, (observable, data) -> {
			this.renamedFileName = (String)data;
		});
		
		if(fileIsValid)
		{
			sendVoiceMessage(this.context, this.targetUid, this.chatType, this.renamedFileName);
		}
	}
	
	/**
	 * 检查音频文件的合法性并对文件重新命名.
	 * 
	 * @param ctx 上下文
	 * @param _oldFileName 文件的路径
	 * @param duration 音频的时长（毫秒）
	 * @param atLeastDurationSeconds 允许发送的最短时长（秒）
	 * @param resultCallback 重命名成功后接收新文件名
	 *
	 * @return 文件可以发送时返回true
	 */
	public static boolean prepareVoiceFile(Context ctx, String _oldFileName, long duration, long atLeastDurationSeconds, Observer resultCallback)
	{
		try
		{
			// 检查音频文件的合法性并重命名
			if(_oldFileName != null && new File(_oldFileName).exists())
			{
				// 时长达到给定的最短秒数，才发送
				if((duration/1000) >= atLeastDurationSeconds)
				{
					// This is the same path as the existence check; renameByMd5 moves it to a name
					// built from duration and content hash in the same directory, e.g. 3500 ms and
					// hash h give 3500_h.amr.
					File newTmpVoiceFile = new File(_oldFileName);
					
					// 以文件内容的MD5码重命名文件
					if(renameByMd5(newTmpVoiceFile, duration, resultCallback))
					{
						Log.d(TAG, "【SendVoice】要发送的声音文件重命名完成.");
					}
					else
					{
						Log.e(TAG, "【SendVoice】要发送的声音文件重命名失败！");
						WidgetUtils.showToast(ctx, ctx.getString(R.string.chat_sendvoice_voice_rename_faild), WidgetUtils.ToastType.INFO);

						return false;
					}
				}
				else
				{
					Log.w(TAG, "【SendVoice】要发送的声音文件"+_oldFileName+"时长太短duration="+duration+"毫秒(MIN=1秒)，本地发送没有继续！");
					WidgetUtils.showToast(ctx, ctx.getString(R.string.chat_sendvoice_voice_is_small), WidgetUtils.ToastType.INFO);
					
					return false;
				}
			}
			else
			{
				Log.w(TAG, "【SendVoice】要发送的声音文件"+_oldFileName+"不存在，消息发送没有继续！");
				WidgetUtils.showToast(ctx, ctx.getString(R.string.chat_sendvoice_voice_file_not_exists), WidgetUtils.ToastType.INFO);
				
				return false;
			}
		}
		catch(Exception e)
		{
			// Any unexpected exception ends in a generic failure toast, so callers see false
			// instead of an exception.
			Log.e(TAG, "【SendVoice】声音文件发送前处理的过程中出错了！", e);
			WidgetUtils.showToast(ctx, ctx.getString(R.string.chat_sendvoice_voice_send_faild), WidgetUtils.ToastType.INFO);
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * 向本地ChattingList中追加一条“语音留言”气泡消息.
	 * @param context
	 * @param targetIdentify 聊天目标标识
	 * @param chatType 聊天类型
	 * @param fileName 语音文件名
	 */
	public static void sendVoiceMessage(Context context, String targetIdentify, int chatType, String fileName)
	{
		// This is a first send: no old message uid and no listener, so the message is only added
		// to the local chat list.
		deliverVoiceMessage(context, false, targetIdentify, null, chatType, fileName, null);
	}
	
	/**
	 * 向本地ChattingList中追加一条“语音留言”气泡消息，isReSend为true时再交给聊天界面处理.
	 *   
	 * @param context
	 * @param isReSend
	 * @param targetIdentify 聊天目标标识
	 * @param oldMessageUid 聊天类型为1时交给聊天界面的附加参数
	 * @param chatType 聊天类型（0、1、2）
	 * @param voiceFileName 语音文件名
	 * @param chatListener 消息创建后接收该消息
	 */
	public static void deliverVoiceMessage(Context context, boolean isReSend, String targetIdentify, String oldMessageUid, int chatType, String voiceFileName, Observer chatListener)
	{
		// 播放发送提示音
		SoundPlayer.playVoiceSendSound(context);
		
		// 本条消息的指纹
		final String fp = Protocal.genFingerPrint();
		
		// 1、将数据填充到实体对象中
		Message chatMsg = MessageExt.createChatMsgEntity_OUTGO_VOICE(voiceFileName, fp);
		// A resend sets the secondary send status of the new entity to 0 before it is added to the
		// list.
		if(isReSend)
		{
			chatMsg.setSendStatusSecondary(0);
		}																																				
		
		// 2、将创建好的聊天实体对象添加到聊天面板
		if(chatType == 0)
		{
			// Chat types 0, 1 and 2 add the entity the same way, and only type 1 forwards
			// oldMessageUid on resend; any other chatType adds nothing and starts no send.
			ChatMessageBuilder.addMessage(context, chatType, targetIdentify, chatMsg);
			
			if(isReSend)
			{
				// Resending casts context to Activity, so a non-Activity context fails here with
				// ClassCastException.
				ChatNavigator.sendVoiceMessage((Activity)context, chatType, targetIdentify, null, voiceFileName, fp, null);
			}
		}
		else if(1 == chatType)
		{
			ChatMessageBuilder.addMessage(context, chatType, targetIdentify, chatMsg);
			
			if(isReSend)
			{
				ChatNavigator.sendVoiceMessage((Activity)context, chatType, targetIdentify, oldMessageUid, voiceFileName, fp, null);
			}
		}	
		else if(2 == chatType)
		{
			ChatMessageBuilder.addMessage(context, chatType, targetIdentify, chatMsg);
			
			if(isReSend)
			{
				ChatNavigator.sendVoiceMessage((Activity)context, chatType, targetIdentify, null, voiceFileName, fp, null);
			}
		}

		// The listener receives the entity even when chatType matched none of the branches.
		if(chatListener != null)
			chatListener.update(null, chatMsg);
	}
	
	/**
	 * Wraps the hash call so any exception becomes a logged null, which renameByMd5 treats as
	 * failure.
	 */
	private static String computeMd5(byte[] fileBuf)
	{
		try
		{
			return FileHashUtils.md5(fileBuf);
		}
		catch(Exception e)
		{
			Log.w(TAG, "【SendVoice】计算MD5码时出错了，"+e.getMessage(), e);
			
			return null;
		}
	}
	
	/**
	 * Reads the whole file, hashes it and renames it in place to duration_md5.amr, reporting the
	 * bare new name (not the path) to resultCallback. It returns true only after a successful
	 * rename; read, hash and rename failures and OutOfMemoryError all give false.
	 */
	public static boolean renameByMd5(File tmpVoiceFile, long duration, Observer resultCallback)
	{
		try
		{
			byte[] fileBuf = FileHashUtils.readFileBytes(tmpVoiceFile);
			if(fileBuf == null)
				return false;
			
			String md5 = computeMd5(fileBuf);
			if(md5 == null)
				return false;
			
			// 准备新的文件名、执行并重命名
			String newFileName = VoiceFiles.toAmrFileNameWithTime(duration, md5);
			File newTmpVoiceFile = null;
			try
			{
				// The parent directory is kept, so the file changes name but not location.
				newTmpVoiceFile = new File(tmpVoiceFile.getParent()+"/"+newFileName);
				if(!tmpVoiceFile.renameTo(newTmpVoiceFile))
				{
					Log.e(TAG, "【SendVoice】将临时文件"+tmpVoiceFile+"重命名失败了，上传将不能继续！");
					return false;
				}
				
				if(resultCallback != null)
					resultCallback.update(null, newTmpVoiceFile.getName());
				
				return true;
			}
			catch(Exception e)
			{
				Log.e(TAG, "【SendVoice】将临时文件"+tmpVoiceFile+"重命名失败了，上传将不能继续！", e);
			}
			
			// 重命名过程出错时删除新文件
			try
			{
				// Reached only after an exception in the rename block; whatever this delete throws
				// is ignored and the method falls through to return false.
				newTmpVoiceFile.delete();
			}
			catch(Exception e){}
		}
		catch(Exception e)
		{
			Log.e(TAG, "【SendVoice】尝试将声音临时文件数据读取出来时出错了，"+e.getMessage()+"，上传将不能继续！", e);
		}
		catch (OutOfMemoryError e)
		{
			// This catch is needed because the whole recording is held in memory as one byte
			// array.
			Log.e(TAG, "【SendVoice】将声音文件数据读取到内存时内存溢出了，上传没有继续！", e);
		}
		
		return false;
	}
}
