/*
 * An end-to-end Robolectric test that drives the profile voice and photo screens through their
 * views against a test backend. It registers two users, uploads a clip for the second one
 * directly, then logs the first one in and opens their profile page. The field helper uses
 * reflection to reach the recording dialog's recorder, so the test can write the recorded bytes
 * itself instead of using a microphone. The voice grid is then checked for the new clip, for
 * playback starting, for a refused delete that keeps the row, and for a later delete that empties
 * it. After that, the second user's clip is downloaded and played, and a picture goes through the
 * album's pick, preview and upload chain. Each activity is built from the intent that the previous
 * one started, so the steps must run in this order.
 */
package com.selsatec.chat.logic.profile;

import static backend.TestBackend.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.android.widget.PageGridView;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.more.UserActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selsatec.chat.network.http.HttpUploader;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selsatec.chat.logic.profile.photo.PhotosViewActivity;
import com.selsatec.chat.logic.profile.photo.PreviewAndUploadActivity;
import com.selsatec.chat.logic.profile.photo.ViewPhotoActivity;
import com.selsatec.chat.logic.profile.voice.PVoiceViewActivity;
import com.selsatec.chat.logic.profile.voice.VoiceFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import app.config.FileLimits;

import app.intent.ActivityIntents;

/** The user's profile voices (record, upload, list, play, delete) and profile photos (upload, view all, view one). */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class ProfileMediaTest extends BackendServerTestBase
{
	/** A field of the object, declared by its class or a superclass. */
	private static Object field(Object owner, String name)
	{
		// Walks from the runtime class up through each superclass, so a field declared in a parent
		// class is still found; when the chain runs out at null without a match, the assertion
		// below fails the test.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			try
			{
				java.lang.reflect.Field f = c.getDeclaredField(name);
				// setAccessible lets private fields be read; an IllegalAccessException becomes an
				// AssertionError, so the test fails here instead of going on without the value.
				f.setAccessible(true);
				return f.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
			catch (IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}

	@Test
	public void voicesRecordedListedPlayedDeletedAndPhotosUploadedAndViewed() throws Exception
	{
		// register returns the user's id, which later serves as the user_uid form field for
		// uploads and as the key for the user info query.
		String uma = TestBackend.register("pm-uma@example.com", "uma", "secret1");
		// another user's profile voice, already on the server
		String vic = TestBackend.register("pm-vic@example.com", "vic", "secret1");
		// The clip is uploaded under the second user's id before anyone logs in, so it is already
		// on the server when that user's page is opened later.
		File clipOfVic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "3500_cafe.amr");
		Files.write(clipOfVic.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 9});
		HttpUploader.upload(clipOfVic.getPath(), clipOfVic.getName(), FileLimits.myVoiceUploadUrl, Map.of("user_uid", vic, "file_name", clipOfVic.getName()));
		// Only the first user logs in; the resulting MainActivity is the context that starts the
		// profile page.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("pm-uma@example.com", "secret1")).setup().get();
		// RECORD_AUDIO is granted on the shadow application before the recording dialog is opened.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		UserActivity me = Robolectric.buildActivity(UserActivity.class, new Intent(home, UserActivity.class)).setup().get();

		me.findViewById(R.id.user_info_profilevoicesBtn).performClick();
		PVoiceViewActivity voices = Robolectric.buildActivity(PVoiceViewActivity.class, nextStartedActivity(me)).setup().get();
		// The title bar's right button opens the recording dialog; idling the main looper lets the
		// dialog show, so getLatestDialog returns it.
		voices.getTitleBar().getRightGeneralButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog recording = ShadowDialog.getLatestDialog();
		// the microphone: what it records lands in the recorder's temp file
		File dir = new File(VoiceFiles.getVoiceDirPrefix(voices));
		// The dialog's recorder field holds an object whose own recorder field carries filePath;
		// waitFor polls until that path is set, and then the test writes the recorded bytes into
		// that file.
		Object recorder = field(field(recording, "recorder"), "recorder");
		TestBackend.waitFor(() -> field(recorder, "filePath") != null);
		Files.write(new File((String) field(recorder, "filePath")).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		// Real time and the main looper's clock are both advanced before Send is pressed.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		recording.findViewById(R.id.main_more_profile_pvoice_recording_popup_llSend).performClick();
		GridView grid = voices.findViewById(R.id.main_more_profile_pvoice_gridview_id);
		// Send uploads the clip; the grid is polled until its adapter holds exactly one item.
		TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		View clip = grid.getAdapter().getView(0, null, grid);
		// Each grid item wraps a ResourceInfo; its file name locates the clip's local copy under
		// the voice directory, and exists checks that copy.
		PhotosViewActivity.ResourceInfo mine = (PhotosViewActivity.ResourceInfo) ((PageGridView.GridItem) grid.getAdapter().getItem(0)).getData();
		File local = new File(dir, mine.getFileName());
		assertTrue(local.exists());
		// ShadowMediaPlayer is given a 1000 ms duration with no preparation delay for that path,
		// so a tap can start playback; the status icon is then read from a freshly built item
		// view.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		clip.findViewById(R.id.main_more_profile_pvoice_gridview_item_voiceClickableMainFL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clip = grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.main_more_profile_pvoice_playing_anim, shadowOf(((android.widget.ImageView) clip.findViewById(
				R.id.main_more_profile_pvoice_gridview_item_playStatus_for_voice)).getDrawable()).getCreatedFromResId());
		// deleted on the server already (from another device): the server refuses, the row stays
		HttpRestHelper.deleteResource(mine.getResourceId(), mine.getFileName());
		// The resource was deleted straight through the REST helper, so the server refuses this
		// delete from the grid; the count staying at 1 shows the row is kept when the delete
		// fails.
		clip.findViewById(R.id.main_more_profile_pvoice_gridview_item_deleteView_RL).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, grid.getAdapter().getCount());
		// Uploading the same local file again under the first user's id puts it back on the
		// server, so the second delete is accepted and the grid empties.
		HttpUploader.upload(local.getPath(), local.getName(), FileLimits.myVoiceUploadUrl, Map.of("user_uid", uma, "file_name", local.getName()));
		clip.findViewById(R.id.main_more_profile_pvoice_gridview_item_deleteView_RL).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> grid.getAdapter().getCount() == 0);

		// vic's voices from vic's page: downloaded from the server, then played
		UserEntity vicUser = HttpRestHelper.parseUserEntity((String) HttpRestHelper.queryUserInfo(false, null, vic).getReturnValue());
		// The second user's entity, parsed from the string returned by the user info query, builds
		// the friend page intent with the profile page as its context.
		FriendInfoActivity vicPage = Robolectric.buildActivity(FriendInfoActivity.class, ActivityIntents.createFriendInfoIntent(me, vicUser)).setup().get();
		vicPage.findViewById(R.id.sns_friend_list_form_item_profilevoices_LL).performClick();
		PVoiceViewActivity vicVoices = Robolectric.buildActivity(PVoiceViewActivity.class, nextStartedActivity(vicPage)).setup().get();
		GridView vicGrid = vicVoices.findViewById(R.id.main_more_profile_pvoice_gridview_id);
		TestBackend.waitFor(() -> vicGrid.getAdapter() != null && vicGrid.getAdapter().getCount() == 1);
		// The downloaded copy is expected in the same voice directory, under the name it was
		// uploaded with.
		File downloaded = new File(dir, clipOfVic.getName());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getPath()), new ShadowMediaPlayer.MediaInfo(3500, 0));
		vicGrid.getAdapter().getView(0, null, vicGrid).findViewById(R.id.main_more_profile_pvoice_gridview_item_voiceClickableMainFL).performClick();
		// The wait ends only when the downloaded file holds all 7 bytes written earlier (six
		// characters plus one byte) and the item shows the playing animation, so download and
		// playback are checked together.
		TestBackend.waitFor(() -> downloaded.length() == 7 && shadowOf(((android.widget.ImageView) vicGrid.getAdapter().getView(0, null, vicGrid)
				.findViewById(R.id.main_more_profile_pvoice_gridview_item_playStatus_for_voice)).getDrawable()).getCreatedFromResId()
				== R.drawable.main_more_profile_pvoice_playing_anim);

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
		Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		me.findViewById(R.id.user_info_photosBtn).performClick();
		PhotosViewActivity photos = Robolectric.buildActivity(PhotosViewActivity.class, nextStartedActivity(me)).setup().get();
		GridView album = photos.findViewById(R.id.main_more_profile_photos_view_gridView);
		// the album's upload button: pick a picture, preview it, upload it; the album shows it
		photos.getTitleBar().getRightGeneralButton().performClick();
		// The first intent the album starts is the picker; answering it with RESULT_OK and the
		// file's Uri makes the album start the preview, whose intent is taken next.
		shadowOf(photos).receiveResult(nextStartedActivity(photos), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent uploadIntent = nextStartedActivity(photos);
		PreviewAndUploadActivity upload = TestBackend.openStartedActivity(PreviewAndUploadActivity.class, uploadIntent);
		upload.findViewById(R.id.main_more_profile_preview_upload_uploadBtn).performClick();
		TestBackend.waitFor(upload::isFinishing);
		// The preview activity was built separately, so its result code is handed back to the
		// album by hand.
		shadowOf(photos).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), null);
		TestBackend.waitFor(() -> album.getAdapter().getCount() == 1);
		// Clicking the first album item must start ViewPhotoActivity, checked by component class
		// name; building that activity with setup checks that it opens without throwing.
		shadowOf(album).performItemClick(0);
		Intent one = nextStartedActivity(photos);
		assertEquals(ViewPhotoActivity.class.getName(), one.getComponent().getClassName());
		Robolectric.buildActivity(ViewPhotoActivity.class, one).setup();
	}
}
