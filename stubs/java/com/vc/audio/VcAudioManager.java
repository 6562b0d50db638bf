// Stand-in for the audio module of the native media engine (libP2PController), which captures the
// microphone and plays the peer's voice. Here it only drives the device's AudioManager: call mode,
// speaker for video calls, microphone and speaker mute. No audio is sent or received.
package com.vc.audio;

import android.content.Context;
import android.media.AudioManager;

import com.vc.core.VcConstants;

public class VcAudioManager {
	private AudioManager audioManager;
	private int type;

	/** type: VcConstants.AUDIO or VcConstants.VIDEO; false when the device has no AudioManager. */
	public boolean initAudio(Context context, int type) {
		this.type = type;
		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return audioManager != null;
	}

	public void startAudio() {
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(type == VcConstants.VIDEO);
		}
	}

	public void stopAudio() {
		if (audioManager != null) {
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	public void setAudioInputMute(boolean mute) {
		if (audioManager != null) {
			audioManager.setMicrophoneMute(mute);
		}
	}

	public void setAudioOutputMute(boolean mute) {
		if (audioManager != null) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
		}
	}
}
