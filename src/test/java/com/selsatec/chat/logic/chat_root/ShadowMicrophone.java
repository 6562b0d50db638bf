package com.selsatec.chat.logic.chat_root;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The device's microphone in tests: a stopped recording leaves a small AMR file at the recorder's output path. */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder
{
	/**
	 * super.stop() runs first so the recorder is already stopped when the file is written; a
	 * failed write fails the test.
	 */
	@Implementation
	@Override
	protected void stop()
	{
		super.stop();
		try (FileOutputStream out = new FileOutputStream(getOutputPath()))
		{
			// A header line plus 320 zero bytes gives the recording a nonzero length for code that
			// reads it after stop.
			out.write("#!AMR\n".getBytes());
			out.write(new byte[320]);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
