/*
 * Drives a popup that records a voice clip, shows its volume, its duration and a rotating light
 * while recording, and hands the finished file to an upload step. The constructor sets up the
 * recorder and views. startRecording then prepares the UI on the main thread and starts the
 * recorder on a background thread. A one-minute timer, the send view and the cancel button each
 * end the session through stopRecording or stopRecorder, and all of these paths share the recorder
 * and timeoutTimer fields. Subclasses supply the views, the dismissal and what happens after an
 * upload.
 */
package com.selsatec.chat.logic.profile.voice;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.TimeoutTimer;
import app.common.VoiceRecorder;

import app.intent.SoundPlayer;

import chat.voice.VoiceRecordPanel;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;

import app.util.FileHashUtils;

public abstract class VoiceRecordPopup
{
	private static final String TAG = "VoiceRecordPopup";
	
	private Activity activity = null;
	
	private ViewGroup recordingLayout = null;
	private Animation lightRotateAnim = null; 
	private ImageView volumeView = null;
	private ImageView lightEffectView = null;
	private TextView durationView = null;
	private View sendView = null;
	private Button cancelButton = null;
	
	/**
	 * Created once in the constructor and reused for every session; startRecording resets it
	 * rather than building a new one.
	 */
	private VoiceRecorder recorder = null;
	/**
	 * Non-null only while a timeout is pending; cancelTimeoutTimer sets it back to null, so a
	 * second cancel does nothing.
	 */
	private TimeoutTimer timeoutTimer = null;
	
	public VoiceRecordPopup(Activity activity) {
		this.activity = activity;
		
		// Order matters: bindListeners sets click listeners on sendView and cancelButton, which
		// findViews assigns. Because findViews calls the abstract findViewById here, a subclass
		// must be able to answer it before its own constructor body runs.
		this.createRecorder();
		
		this.findViews();
		this.bindListeners();
		
		// 3600 * 1000 is 3,600,000 ms, one hour. The "temp_" prefix is the same one startRecording
		// puts in every new recording's file name.
		VoiceRecordPanel.cleanTempVoiceFilesAsync(this.activity, 3600 * 1000, "temp_");
	}
	
	protected void createRecorder()
	{
		// The recorder's callbacks write straight into volumeView and durationView, so these views
		// must be found before any recording starts.
		this.recorder = new VoiceRecorder(this.activity) {
			@Override
			protected void onVolumeChanged(double volume) {
				VoiceRecordPanel.showVolumeLevel(VoiceRecordPopup.this.volumeView, volume);
			}
			@Override
			protected void onDurationChanged(long duration) {
				VoiceRecordPanel.showDuration(
						VoiceRecordPanel.durationFormat, 
						durationView, 
						duration);
			}
		};
	}
	
	/**
	 * Passing true stops the recording and deletes its file before dismissing; false only
	 * dismisses.
	 */
	private void closeRecording(boolean isCanelSend)
	{
		if(isCanelSend)
			stopRecording(true);
		
		dismiss();
	}
	
	private void startTimeoutTimer()
	{
		// 录音达到一定最大时长后自动结束录制
		cancelTimeoutTimer();
		
		// 60 * 1000 is 60,000 ms. On timeout the recording is stopped and its file kept. The user
		// then chooses to upload that file or to close without deleting it.
		timeoutTimer = new TimeoutTimer(60 * 1000)
		{
			@Override
			protected void onTimeout()
			{
				final String fileName = stopRecording(false);
				// 显示超时提醒
				new AlertDialogs.AlertDialogBuilder(activity)
				            .setTitle(R.string.general_prompt)
							.setMessage(activity.getString(R.string.main_more_profile_pvoice_upload_timesolong_hint))
							.setPositiveButton(activity.getString(R.string.main_more_profile_pvoice_upload_timesolong_send),  new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton)
								{
									dismiss();
									uploadVoice(fileName);
								}
							})
							.setNegativeButton(R.string.general_cancel,  new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dismiss();
									closeRecording(false);
								}
							}).show();
			}
		};
	}
	
	private void cancelTimeoutTimer()
	{
		if(timeoutTimer != null)
		{
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	public void startRecording()
	{
		// onPreExecute runs on the main thread before doInBackground, so the UI reset, the start
		// sound and the timer all happen before the recorder starts off the main thread. Passing
		// false to stopRecorder keeps any previous session's file.
		new AsyncTask() {
			@Override
			protected void onPreExecute()
			{
				// 确保旧的停止
				stopRecorder(false);
				recorder.reset();
				// 显示时长初始值
				VoiceRecordPanel.showDuration(
						VoiceRecordPanel.durationFormat, 
						durationView, 
						recorder.getDurationMillis());
				
				setRecordingVisible(true);
				
				// 播放“开始录音”的声音特效
				SoundPlayer.playVoiceRecordingSound(activity);
				
				// The timer starts before the recorder does; if the start fails, handleStartResult
				// cancels it.
				startTimeoutTimer();
			}
			@Override
			protected Boolean doInBackground(Object... params)
			{
				try
				{
					// The path is the voice directory prefix plus an AMR name built from "temp_"
					// and the current time in milliseconds, so each session writes a distinct
					// file.
					String fileName = VoiceFiles.getVoiceDirPrefix(activity) + chat.voice.VoiceFiles.toAmrFileName("temp_" + System.currentTimeMillis());
					recorder.start(fileName);
					
					return true;
				}
				catch (Exception e)
				{
					Log.e(TAG, "开启录音时出错了："+e.getMessage(), e);
				}
				
				// Any exception from building the path or starting the recorder is logged and
				// reported as false.
				return false;
			}
			@Override
			protected void onPostExecute(Object startSucess)
			{
				handleStartResult((Boolean)startSucess);
			}
			protected void handleStartResult(Boolean startSucessObj)
			{
				// A null result counts as success. Only an explicit false stops the timer, hides
				// the recording UI and shows the failure dialog.
				boolean startSucess = startSucessObj == null || startSucessObj.booleanValue();
				if(!startSucess)
				{
					cancelTimeoutTimer();
					setRecordingVisible(false);
					new AlertDialogs.AlertDialogBuilder(activity)
							.setTitle(R.string.general_prompt)
							.setMessage(activity.getString(R.string.main_more_profile_pvoice_upload_startfaild))
							.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Confirming deletes any partial file before the popup closes.
									stopRecording(true);
									dismiss();
								}
							}).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Used by the send, timeout and failure paths. It stops the recorder, hides the recording UI,
	 * resets the duration text to 0 and returns the file path. The path is null when nothing was
	 * recording or when stopping threw.
	 */
	public String stopRecording(boolean removeTempFileNeeded)
	{
		String fileName = stopRecorder(removeTempFileNeeded);
		
		setRecordingVisible(false);
		
		VoiceRecordPanel.showDuration(
				VoiceRecordPanel.durationFormat, 
				durationView, 
				0);
		
		return fileName;
	}
	
	private String stopRecorder(boolean removeTempFileNeeded)
	{
		// Cancelled first so a pending timeout cannot fire for a session that has already ended.
		cancelTimeoutTimer();

		String fileName = null;
		// When the recorder is not recording, the method returns null, and uploadVoice then shows
		// the invalid-path toast.
		if(recorder.isRecording())
		{
			try
			{
				fileName = recorder.stopAndGetPath();
				// The path is still returned after the file is deleted; the callers that pass true
				// ignore it.
				if(removeTempFileNeeded)
				{
					try
					{
						FileHashUtils.deleteFile(fileName);
					}
					catch (Exception e)
					{
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "停止录音时出错了："+e.getMessage(), e);
			}
		}
		
		return fileName;
	}
	
	protected void findViews()
	{
		//开始录音提示布局
		recordingLayout = (ViewGroup)findViewById(R.id.main_more_profile_pvoice_recording_popup_llRecording);
		// 光效动画
		lightRotateAnim = AnimationUtils.loadAnimation(this.activity, R.anim.chatting_list_view_voice_recording_light_rotate);
		
		sendView = findViewById(R.id.main_more_profile_pvoice_recording_popup_llSend);
		volumeView = (ImageView)findViewById(R.id.main_more_profile_pvoice_recording_popup_viewVolumn);
		lightEffectView = (ImageView)findViewById(R.id.main_more_profile_pvoice_recording_popup_viewLightEfect);
		durationView = (TextView)findViewById(R.id.main_more_profile_pvoice_recording_popup_viewDuration);
		cancelButton = (Button)findViewById(R.id.main_more_profile_pvoice_recording_popup_btnCalcel);
	}
	
	protected void bindListeners()
	{
		sendView.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View thisView)
			{	
				sendRecording();
			}
	    });
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View thisView)
			{	
				closeRecording(true);
			}
	    });
	}
	
	/**
	 * Stops while keeping the file, closes the popup, then uploads. If nothing was recording, the
	 * null path ends in a warning toast.
	 */
	public void sendRecording() {
		final String fileName = stopRecording(false);
		dismiss();
		
		uploadVoice(fileName);
	}
	
	private void uploadVoice(final String fileName)
	{
		if(fileName != null)
		{
			// Passes the duration the recorder reports after stopping; onLoaded forwards the
			// loaded file name to the subclass's onVoiceUploaded.
			new VoiceLoader(activity, fileName, recorder.getDurationMillis())
			{
				@Override
				protected void onLoaded(String fileName) {
					VoiceRecordPopup.this.onVoiceUploaded(fileName);
				}
			}.load();
		}
		else
			WidgetUtils.showToast(activity, activity.getString(R.string.main_more_profile_pvoice_upload_validpath), WidgetUtils.ToastType.WARN); 
	}
	
	/**
	 * Reached from the constructor through findViews, so implementations must work before the
	 * subclass's own fields are initialised.
	 */
	protected abstract View findViewById(int id);
	protected abstract void onVoiceUploaded(String fileName);
	
	/**
	 * Showing starts the light rotation and reveals the layout; hiding reverses both, so the
	 * animation runs only while the recording layout is visible.
	 */
	private void setRecordingVisible(boolean visible) {
		if(visible) {
			lightEffectView.startAnimation(lightRotateAnim);
			lightRotateAnim.setInterpolator(new LinearInterpolator());
			this.recordingLayout.setVisibility(View.VISIBLE);
		} else {
			this.recordingLayout.setVisibility(View.GONE);
			lightEffectView.clearAnimation();
			lightRotateAnim.setInterpolator(null);
		}
	}
	
	public abstract void dismiss();
	
}
