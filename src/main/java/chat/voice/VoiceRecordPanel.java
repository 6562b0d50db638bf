/*
 * Drives a voice-recording panel that owns a VoiceRecorder, the recording views and a 60-second
 * timeout timer, and turns a finished recording into a send through AudioMessageSender. In
 * onPreExecute, startRecording stops any previous take, resets the recorder, shows the recording
 * UI and arms the timer. doInBackground then starts the recorder into a temp_<millis>.amr file in
 * the voice directory. Send, cancel and timeout all go through stopRecording, which cancels the
 * timer, stops the recorder and hides the recording UI. Subclasses supply hidePanel and
 * findViewById, and the latter is needed during construction.
 */
package chat.voice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.BackgroundTask;
import app.common.TimeoutTimer;
import app.common.VoiceRecorder;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.intent.SoundPlayer;
import app.util.FileHashUtils;

public abstract class VoiceRecordPanel
{
	private final static String TAG = "VoiceRecordPanel";

	/** 日期格式化实例 */
	public final static SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
	
	private Activity activity;
	private String targetUid;
	private int chatType;
	// 语音状态和提示
	private ViewGroup recordingLayout = null;
	/**
	 * Loaded in findViews and run on lightEffectImage only while the recording UI is visible.
	 */
	private Animation rotateAnimation = null;
	// 音量大小显示
	private ImageView volumeImage = null;
	// 录音图标上的转动光圈
	private ImageView lightEffectImage = null;
	// 录音时长显示
	private TextView durationText = null;
	// 发送与取消按钮
	private View sendButton = null;
	private Button cancelButton = null;
	// 录音器
	private VoiceRecorder recorder = null;
	// 录音超时计时器
	private TimeoutTimer timeoutTimer = null;
	
	/**
	 * findViews must run before bindClickListeners, because the listeners are set on the buttons
	 * it looks up. findViewById is abstract and called from here, so subclass overrides run before
	 * the subclass constructor body. 1000*60*60 is one hour, so temp_ recordings at least an hour
	 * old are removed.
	 */
	public VoiceRecordPanel(Activity activity, String targetIdentify, int chatType)
	{
		this.activity = activity;
		this.targetUid = targetIdentify;
		this.chatType = chatType;
		
		createRecorder();
		findViews();
		
		bindClickListeners();
		// 每次初始化发送栏，都清理老（到期的）语音文件。将立即启动异步任务清理
		cleanTempVoiceFilesAsync(activity, 1000 * 60 * 60, "temp_");
	}

	/**
	 * Stops recording and returns the recorded file path.
	 * 
	 * @param canceled If true, the recorded file is passed to FileHashUtils.deleteFile() before returning.
	 * @return The recorded file path or null.
	 */
	public String stopRecording(boolean canceled)
	{
		// The UI is reset even when nothing was recording; in that case null is returned and the
		// duration text shows 00:00.
		String filePath = getRecordedFilePath(canceled);
		setRecordingUiVisible(false);
		showDuration(durationFormat, durationText, 0);
		return filePath;
	}
	
	public void startRecording()
	{
		new BackgroundTask()
		{
			@Override
			protected void onPreExecute()
			{
				// Stops previous recording.
				getRecordedFilePath(false);
				// Prepare recorder.
				recorder.reset();
				// Shown right after reset, so the label starts from whatever duration the reset
				// recorder reports.
				showDuration(durationFormat, durationText, recorder.getDurationMillis());
				// Show recording state.
				setRecordingUiVisible(true);
				
				SoundPlayer.playVoiceRecordingSound(activity);
				
				// Start a timer for max duration.
				startMaxDurationTimer();
			}
			
			@Override
			protected Boolean doInBackground(Object... params)
			{
				boolean result = false;
				
				// Start recording
				try
				{
					// The temp_ prefix ties these files to the cleanup started in the constructor,
					// and the millisecond timestamp gives each take its own name.
					String newTmpVoiceFileName = "temp_" + System.currentTimeMillis();
					String voiceFilePath = VoiceFiles.getVoiceDirPathWithSeparator(activity) + VoiceFiles.toAmrFileName(newTmpVoiceFileName);// 生成一个临时文件来存放它
					recorder.start(voiceFilePath);
					result = true;
				}
				catch (Exception e)
				{
					Log.e(TAG, "开启录音时出错了："+e.getMessage(), e);
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(Object o)
			{
				onStarted((Boolean)o);
			}
			
			protected void onStarted(Boolean result)
			{
				// A null result is treated as success; only an explicit false cancels the timer
				// armed in onPreExecute and shows the failure dialog.
				if(result != null && !result)
				{
					// 录音未开启成功，则移除超时计时器
					cancelTimeoutTimer();

					setRecordingUiVisible(false);
					
					new AlertDialogs.AlertDialogBuilder(activity)
						.setTitle(R.string.general_prompt)
						.setMessage(activity.getString(R.string.chat_sendvoice_startup_recorder_faild))
						.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
						{
							// If the recorder does not report that it is recording,
							// stopRecording(true) deletes nothing and just resets the UI before
							// the panel hides.
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Stop recording.
								stopRecording(true);
								// Hide panel.
								hidePanel();
							}
						})
						.show();
				}
			}
			
		}.execute();
	}
	
	/**
	 * Cancels any earlier timer first so the field holds a single pending timeout. After 60000 ms
	 * (one minute), onTimeout stops the recording, keeps the file and asks whether to send it.
	 */
	private void startMaxDurationTimer()
	{
		// Makes sure the timer had been cancelled.
		cancelTimeoutTimer();
		// Create the timer.
		timeoutTimer = new TimeoutTimer(60000)
		{
			@Override
			protected void onTimeout()
			{
				// The path is captured before the dialog so the send choice can still use it.
				// Cancel hides the panel without deleting the file, leaving it to the temp_
				// cleanup.
				final String recordedPath = stopRecording(false);
				// Show a dialog to notify user.
				new AlertDialogs.AlertDialogBuilder(activity)
					.setTitle(R.string.general_prompt)
					.setMessage(activity.getString(R.string.chat_playvoice_send_for_at_max_hint))
					.setPositiveButton(R.string.chat_playvoice_send_for_at_max, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Hide panel.
							hidePanel();
							// Send the voice file.
							sendVoiceFile(recordedPath);
						}
					})
					.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							hidePanel();
							finishPanel(false);
						}
					})
					.show();
			}
		};
	}
	
	/**
	 * Stops recorder and disposes timeout timer.
	 * 
	 * @param cancelVoiceFile
	 *            If true, the output voice file is passed to FileHashUtils.deleteFile().
	 * @return Path of output voice file, or null if not recording or stopping failed.
	 */
	private String getRecordedFilePath(boolean cancelVoiceFile)
	{
		// Cancels timeout timer anyway
		cancelTimeoutTimer();
		// Returns null unless the recorder is recording. When cancelVoiceFile is true, the path is
		// still returned after the delete attempt, even if deletion threw.
		if(recorder.isRecording())
		{
			String filePath = null;
			try
			{
				filePath = recorder.stopAndGetPath();
				if(!cancelVoiceFile)
					return filePath;
				
				try
				{
					FileHashUtils.deleteFile(filePath);
					return filePath;
				}
				catch (Exception e)
				{
					Log.e(TAG, e.getMessage(), e); 
					return filePath;
				}
			}
			catch(Exception e)
			{
				// A failure inside stopAndGetPath falls through to return null.
				Log.e(TAG, "停止录音时出错了："+e.getMessage()+"("+filePath+")", e);
			}
		}
		return null;
	}
	
	private void cancelTimeoutTimer()
	{
		// Clearing the field lets startMaxDurationTimer and getRecordedFilePath call this
		// repeatedly without cancelling the same timer twice.
		if(timeoutTimer != null)
		{
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	/**
	 * The cancel button passes true to stop and delete the current take; the timeout dialog passes
	 * false because the recording is already stopped.
	 */
	private void finishPanel(boolean cancelRecording)
	{
		if(cancelRecording)
			stopRecording(true);
		hidePanel();
	}
	
	private void setRecordingUiVisible(boolean visible)
	{
		if(visible)
		{
			lightEffectImage.startAnimation(rotateAnimation);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			
			recordingLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			recordingLayout.setVisibility(View.GONE);

			lightEffectImage.clearAnimation();
			rotateAnimation.setInterpolator(null);
		}
	}
	
	public static void showVolumeLevel(ImageView imageView, double volume)
	{
		// Maps the level to one of 14 frames over roughly doubling bands, e.g. 3000 falls in
		// 1600–3200 and shows frame 05. The comparisons are strict, so a value exactly on a
		// boundary such as 200.0, 400 or 28000.0 matches no branch and the image keeps its
		// previous frame.
		if(volume < 200.0)
		{
			imageView.setImageResource(R.drawable.record_animate_01);
		}
		else if(volume > 200.0 && volume < 400)
		{
			imageView.setImageResource(R.drawable.record_animate_02);
		}
		else if(volume > 400.0 && volume < 800)
		{
			imageView.setImageResource(R.drawable.record_animate_03);
		}
		else if(volume > 800.0 && volume < 1600)
		{
			imageView.setImageResource(R.drawable.record_animate_04);
		}
		else if(volume > 1600.0 && volume < 3200)
		{
			imageView.setImageResource(R.drawable.record_animate_05);
		}
		else if(volume > 3200.0 && volume < 5000)
		{
			imageView.setImageResource(R.drawable.record_animate_06);
		}
		else if(volume > 5000.0 && volume < 7000)
		{
			imageView.setImageResource(R.drawable.record_animate_07);
		}
		else if(volume > 7000.0 && volume < 10000.0)
		{
			imageView.setImageResource(R.drawable.record_animate_08);
		}
		else if(volume > 10000.0 && volume < 14000.0)
		{
			imageView.setImageResource(R.drawable.record_animate_09);
		}
		else if(volume > 14000.0 && volume < 17000.0)
		{
			imageView.setImageResource(R.drawable.record_animate_10);
		}
		else if(volume > 17000.0 && volume < 20000.0)
		{
			imageView.setImageResource(R.drawable.record_animate_11);
		}
		else if(volume > 20000.0 && volume < 24000.0)
		{
			imageView.setImageResource(R.drawable.record_animate_12);
		}
		else if(volume > 24000.0 && volume < 28000.0)
		{
			imageView.setImageResource(R.drawable.record_animate_13);
		}
		else if(volume > 28000.0)
		{
			imageView.setImageResource(R.drawable.record_animate_14);
		}
	}
	
	public static void showDuration(SimpleDateFormat format, TextView textView, long durationMillis)
	{
		// Formatting a millisecond count as a date in UTC turns it into elapsed mm:ss, e.g. 75000
		// ms shows 01:15; a local zone offset would shift it. The shared static format is changed
		// on every call.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		textView.setText(format.format(durationMillis));
	}
	
	private void sendVoiceFile(String voiceFilePath)
	{
		if(voiceFilePath != null)
		{
			// The duration is read from the recorder after it stopped, and AudioMessageSender
			// rejects anything under one whole second.
			new AudioMessageSender(this.activity, this.chatType, this.targetUid, voiceFilePath, recorder.getDurationMillis()).send();
		}
		else
		{
			// A null path means stopping failed or nothing was recording.
			WidgetUtils.showToast(this.activity, this.activity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
		}
	}
	
	/**
	 * Accepts names beginning with the given prefix; a null name is rejected rather than causing
	 * an exception.
	 */
	public static class PrefixFilenameFilter implements FilenameFilter
	{
		private String prefix;
		
		public PrefixFilenameFilter(String prefix)
		{
			this.prefix = prefix;
		}
		
		public boolean startsWithPrefix(String filename)
		{
			return filename != null && filename.startsWith(this.prefix);
		}

		@Override
		public boolean accept(File dir, String filename)
		{
			return startsWithPrefix(filename);
		}
	}

	/**
	 * 删除（本地）语音留言目录下所有符合指定前缀的、且已过期的文件.
	 * @param context 调用VoiceFiles.getVoiceDirPath()时要用到的Context.
	 * @param maxLiveTimeMillis 文件允许生存的最大时长，超过此时长的文件将被认为“过期”.
	 * @param prefix 本次要删除的文件名的前缀.
	 */
	public static void deleteExpiredVoiceFiles(Context context, long maxLiveTimeMillis, String prefix)
	{
		try
		{
			// If the voice directory path is null, the File constructor throws
			// NullPointerException, which the catch below logs, so cleanup does nothing.
			File chattingDir = new File(VoiceFiles.getVoiceDirPath(context));

			if(!chattingDir.exists())
				return ;

			File[] filesMatched = chattingDir.listFiles(new PrefixFilenameFilter(prefix));

			if(filesMatched == null || filesMatched.length <=0)
				return;
			for (File f : filesMatched)
			{
				if(f.isFile() && f.exists())
				{
					// Age is measured from the last modification. With the constructor's one-hour
					// limit, a file modified 59 minutes ago stays and one modified 60 minutes ago
					// is deleted because the comparison is >=.
					long live = System.currentTimeMillis() - f.lastModified();
					if(live >= maxLiveTimeMillis)
					{
						Log.d(TAG, "文件"+f.getAbsolutePath()+"距今已"+live+"毫秒(超过了最大生存期"+maxLiveTimeMillis+")了，即将被删除！");
						
						f.delete();
					}
					else
					{
						Log.d(TAG, "文件"+f.getAbsolutePath()+"距今只有"+live+"毫秒(没有超过最大生存期"+maxLiveTimeMillis+")，无需被删除.");
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.d(TAG, "清理目录"+VoiceFiles.getVoiceDirPath(context)+"下的临时语音文件时出错了，"+e.getMessage(), e);
		}
	}
	
	/**
	 * 启动异步任务，删除（本地）语音留言目录下所有符合指定前缀的、且已过期的文件.
	 * @param context 调用VoiceFiles.getVoiceDirPath()时要用到的Context.
	 * @param maxLiveTimeMillis 文件允许生存的最大时长，超过此时长的文件将被认为“过期”.
	 * @param prefix 本次要删除的文件名的前缀.
	 */
	public static void cleanTempVoiceFilesAsync(final Context context, final long maxLiveTimeMillis, final String prefix)
	{
		// Runs the scan through BackgroundTask with no parameters, and no result is delivered.
		new BackgroundTask()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				// 语音文件清理逻辑
				deleteExpiredVoiceFiles(context, maxLiveTimeMillis, prefix);
				return null;
			}
		}.execute();
	}
	
	public void onSendClicked()
	{
		// Stops without deleting so the path can be sent; the panel is hidden before sending
		// starts.
		String voiceFilePath = stopRecording(false);
		
		// Hide panel.
		hidePanel();
		// Send the voice file.
		sendVoiceFile(voiceFilePath);
	}

	/**
	 * Called on the send, cancel, timeout and failed-start paths; the subclass decides how the
	 * panel disappears.
	 */
	protected abstract void hidePanel();

	/**
	 * Used by findViews to look up the panel's views during construction.
	 */
	protected abstract View findViewById(int id);

	protected void createRecorder()
	{
		// These callbacks update the duration label and volume frame, so findViews must have
		// filled durationText and volumeImage before recording starts.
		recorder = new VoiceRecorder(activity)
		{
			@Override
			protected void onDurationChanged(long durationMillis)
			{
				showDuration(durationFormat, durationText, durationMillis);
			}
			
			@Override
			protected void onVolumeChanged(double volume)
			{
				showVolumeLevel(volumeImage, volume);
			}
		};
	}
	
	protected void findViews()
	{
		recordingLayout = (ViewGroup)findViewById(R.id.chatting_list_view_record_frame_llRecording);
		rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.chatting_list_view_voice_recording_light_rotate);
		
		sendButton = findViewById(R.id.chatting_list_view_record_frame_llSend);
		volumeImage = (ImageView)findViewById(R.id.chatting_list_view_record_frame_viewVolumn);
		lightEffectImage = (ImageView)findViewById(R.id.chatting_list_view_record_frame_viewLightEfect);
		durationText = (TextView)findViewById(R.id.chatting_list_view_record_frame_viewDuration);
		cancelButton = (Button)findViewById(R.id.chatting_list_view_record_frame_btnCalcel);
	}
	
	protected void bindClickListeners()
	{
		sendButton.setOnClickListener((v) ->
				onSendClicked()
		);
		
		cancelButton.setOnClickListener((v) ->
				finishPanel(true)
		);
	}
}
