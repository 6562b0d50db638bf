/*
 * Shared audio plumbing for a call screen. setup gets the AudioManager and the VcController,
 * initialises the controller and registers a headset-plug receiver. startAudio initialises and
 * starts audio, and release unregisters the receiver, uninitialises the controller and turns the
 * speakerphone back on. setup must come before startAudio, and release nulls what it frees, so
 * calling it again skips those steps.
 */
package app.voip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.vc.core.VcController;

public abstract class RealTimeVoiceBase {
	private static final String TAG = "RealTimeVoiceBase";
	
	protected Activity activity = null;

	protected VcController controller = null;
	private HeadsetReceiver headsetReceiver = null;
	protected AudioManager audioManager = null;
	
	public RealTimeVoiceBase(Activity activity){
		this.activity = activity;
	}
	
	protected boolean startAudio() {
		boolean audioStart = false;
		if (controller != null) {
			// Without a successful setup the controller is null, and startAudio returns false
			// without touching audio.
			audioStart = controller.initAudio(this.activity.getApplicationContext(), 0);
			if (audioStart) {
				controller.startAudio();
			}
		} else {
			Log.e(TAG, "audioStart fail,myController is null");
			audioStart = false;
		}
		return audioStart;
	}
	
	protected void setup() {
		audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
		controller = VoipManager.getInstance(this.activity).getVcController();
		this.controller.init(this.activity.getApplicationContext());
		
		
		//耳机模式
		headsetReceiver = new HeadsetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG); //有线耳机
		this.activity.registerReceiver(headsetReceiver, filter);
	}
	
	protected void release() {
		Log.i(TAG, "RealTimeVoiceProvider.release begin...");
		
		if (headsetReceiver != null) {
			// Nulling the field afterwards stops a second release from unregistering again, which
			// would throw IllegalArgumentException.
			this.activity.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
		
		if(controller != null){
			controller.uninit();
		}
		
		if (audioManager != null) {
			// The speakerphone is left on after a call, the same state the receiver uses when no
			// headset is plugged in.
			audioManager.setSpeakerphoneOn(true);
			audioManager = null;
		}
		
		Log.i(TAG, "RealTimeVoiceProvider.release end...");
	}
	
	/**
	 * 耳机监听广播
	 */
	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
				// A state of 1 means a headset is plugged in and turns the speakerphone off; 0 or
				// a missing extra turns it on. release unregisters the receiver before it nulls
				// audioManager.
				int state = intent.getIntExtra("state", 0);
				if (state == 1) {// 有耳机插入,将声音输出设置为平时模式
					Log.d(TAG, "broadcasts speakerphone off");
					audioManager.setSpeakerphoneOn(false);
				} else {
					// 没有插入耳机,将声音输出设置为免提模式
					Log.d(TAG, "broadcasts speakerphone on");
					audioManager.setSpeakerphoneOn(true);
				}
			}
		}
	}
}
