/*
 * Checks under Robolectric that muting audio output through the singleton controller leaves the
 * system microphone unmuted, and that muting audio input afterwards mutes it.
 */
package com.vc.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VcControllerTest {
	@Test
	public void speakerMuteLeavesMicrophoneOn() {
		Context context = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		VcController controller = VcController.getInstance();
		// The controller is initialised with the context before audio setup, and initAudio is
		// expected to report success.
		controller.init(context);
		assertTrue(controller.initAudio(context, VcConstants.AUDIO));

		controller.setAudioOutputMute(true);
		assertFalse(audio.isMicrophoneMute());

		controller.setAudioInputMute(true);
		assertTrue(audio.isMicrophoneMute());
	}
}
