/*
 * Builds a Robolectric activity and a video file in its cache directory. It then makes the file
 * exist and grow step by step, so that each refusal of checkBeforeSend is reached in turn before
 * the case it accepts.
 */
package shortvideo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoSenderTest {
	/** Only an existing, non-empty file of at least one second is sent (J13). */
	@Test
	public void checkBeforeSendRejectsMissingEmptyAndShortVideos() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// The AppCompat theme is set on the activity before setup creates it.
		controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
		Activity activity = controller.setup().get();
		File video = new File(activity.getCacheDir(), "v.mp4");

		// The file has not been created yet, so the check must fail.
		assertFalse(new ShortVideoSender(activity, 0, "400001", null, video.getPath(), 5000, false).checkBeforeSend());
		video.createNewFile();
		// createNewFile leaves a zero-length file, which must also fail.
		assertFalse(new ShortVideoSender(activity, 0, "400001", null, video.getPath(), 5000, false).checkBeforeSend());
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[1024]);
		}
		// With 1024 bytes written, only the duration argument differs: 999 is refused and 1000
		// accepted, so one second is an inclusive minimum.
		assertFalse(new ShortVideoSender(activity, 0, "400001", null, video.getPath(), 999, false).checkBeforeSend());
		assertTrue(new ShortVideoSender(activity, 0, "400001", null, video.getPath(), 1000, false).checkBeforeSend());
	}
}
