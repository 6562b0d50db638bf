/*
 * Takes two registered friends, amy in the app and bob as a peer client, through the short video
 * path. The record screen is opened from the chat's plus panel, ended once by the length limit and
 * once by hand, and its result is sent from the chat. bob's player then downloads the upload, and
 * the bytes written for the recording must come back unchanged.
 */
package com.selsatec.android.shortvideo;

import static backend.TestBackend.loginAppWithFriend;
import static backend.TestBackend.openFriendChat;
import static backend.TestBackend.tapPlusPanelTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.chat_root.model.FileMeta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.common.MainIntents;
import app.intent.ActivityIntents;
import shortvideo.StorageDirs;

/** A short video recorded from the chat (start, stop, the length limit) is sent; the friend plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class ShortVideoMessageTest extends BackendServerTestBase
{
	@Before
	public void player()
	{
		// Every media source reports a length of 3000 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// the device: a back camera that records 480p
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Camera 0's 480p profile: 720x480 at 30 frames per second, H.264 at 1500000 bit/s in
		// MPEG-4, with one AAC channel at 44100 Hz.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
				15, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1500000, 30, 720, 480,
				MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
	}

	@Test
	public void recordedVideoIsSentAndPlayedByTheFriend() throws Exception
	{
		TestBackend.Peer bob = loginAppWithFriend("sv-amy@example.com", "sv-bob@example.com");
		FriendChattingActivity chat = openFriendChat(bob.user.getUser_uid());

		// the length limit: the recorder stops at the longest time allowed
		ShortVideoRecordActivity limited = record(chat);
		// Raising the max-duration event on the activity's own listener, with no recorder object,
		// leaves reachedMaxRecordTime true in its result intent.
		infoListener(limited).onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertTrue(shadowOf(limited).getResultIntent().getBooleanExtra("reachedMaxRecordTime", false));

		// start, a second and a bit, stop
		ShortVideoRecordActivity recorder = record(chat);
		// Both the real clock and the paused main looper move on 1.1 s before the second tap on
		// the record control stops recording, which must then report at least 1000 ms.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		recorder.findViewById(R.id.common_short_video_record_ac_record_control).performClick();
		Intent recorded = shadowOf(recorder).getResultIntent();
		assertTrue(recorder.isFinishing());
		assertTrue(recorded.getLongExtra("duration", 0) >= 1000);
		// These are the 20000 bytes that record() wrote at the activity's output path.
		byte[] video = Files.readAllBytes(new File(recorded.getStringExtra("path")).toPath());

		// preview of the size, send: uploaded, then the message
		shadowOf(chat).receiveResult(ActivityIntents.createShortVideoRecordIntent(chat), Activity.RESULT_OK, recorded);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// bob waits for the first message of typeu 3; its dataContent is JSON whose string field m
		// holds the file's metadata, itself JSON.
		String body = JsonParser.parseString(bob.nextMessage(3)[1]).getAsJsonObject().get("m").getAsString();
		FileMeta sent = new Gson().fromJson(body, FileMeta.class);

		// on bob's device the bubble downloads the video and plays it
		File saveDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bob-video");
		// The download URL is built from the sent file name and MD5, and the file is saved under
		// bob-video in the app's cache directory.
		ShortVideoPlayerActivity player = Robolectric.buildActivity(ShortVideoPlayerActivity.class, MainIntents.createVideoDownloadIntent(
				RuntimeEnvironment.getApplication(), StorageDirs.getFileDownloadUrl(chat, sent.getFileName(), sent.getFileMd5()), saveDir.getPath())).setup().get();
		// The test waits for the video frame to become visible before it compares the files.
		TestBackend.waitFor(() -> player.findViewById(R.id.common_short_video_player_ac_viewVideoFL).getVisibility() == View.VISIBLE);
		assertTrue(Arrays.equals(video, Files.readAllBytes(new File(saveDir, sent.getFileName()).toPath())));
	}

	/** Opens the recorder from the chat's plus panel and starts recording; the device's recorder writes the file. */
	private static ShortVideoRecordActivity record(FriendChattingActivity chat) throws Exception
	{
		// Position 6 in the plus panel is the short video tool, which starts the recorder for a
		// result with request code 1006.
		tapPlusPanelTool(chat, 6);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult recording = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(1006, recording.requestCode);
		ShortVideoRecordActivity recorder = Robolectric.buildActivity(ShortVideoRecordActivity.class, recording.intent).setup().get();
		SurfaceView preview = recorder.findViewById(R.id.common_short_video_record_ac_record_surfaceView);
		// Each preview callback is told by hand that the surface exists, before the record control
		// is tapped to start recording.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		recorder.findViewById(R.id.common_short_video_record_ac_record_control).performClick();
		Field output = ShortVideoRecordActivity.class.getDeclaredField("outputPath");
		output.setAccessible(true);
		// The output path is read by reflection and 20000 zero bytes are written there; the upload
		// and bob's download are compared against them.
		Files.write(new File((String) output.get(recorder)).toPath(), new byte[20000]);
		return recorder;
	}

	private static MediaRecorder.OnInfoListener infoListener(ShortVideoRecordActivity recorder) throws Exception
	{
		// Reads the activity's MediaRecorder.OnInfoListener from its field so the test can raise
		// recorder events directly.
		Field listener = ShortVideoRecordActivity.class.getDeclaredField("infoListener");
		listener.setAccessible(true);
		return (MediaRecorder.OnInfoListener) listener.get(recorder);
	}
}
