package com.vc.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vc.core")
public class VcControllerTest {
	@Test
	public void speakerMuteLeavesMicrophoneOn() {
		Context context = ApplicationProvider.getApplicationContext();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		VcController controller = VcController.getInstance();
		controller.init(context);
		P2PController.getInstance().initNet(context);
		System.out.println("login=" + P2PController.getInstance().userLogin(5, "key"));
		assertTrue(controller.initAudio(context, VcConstants.AUDIO));

		controller.setAudioOutputMute(true);
		assertFalse(audio.isMicrophoneMute());

		controller.setAudioInputMute(true);
		assertTrue(audio.isMicrophoneMute());
	}
}
