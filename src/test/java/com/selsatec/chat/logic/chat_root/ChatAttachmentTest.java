/*
 * Sends each kind of attachment from a friend chat and checks the type-3 message the friend's Peer
 * receives, by its ty and m fields. The image and voice uploads are then fetched from the binary
 * download URL. The voice note and the file are also sent back from the friend with their local
 * copies deleted, so the receiving side must download them: a tap plays the voice, and the
 * big-file viewer fetches the file. pickAndSendFile holds the picker steps that both file tests
 * share.
 */
package com.selsatec.chat.logic.chat_root;

import static backend.TestBackend.loginAppWithFriend;
import static backend.TestBackend.openFriendChat;
import static backend.TestBackend.tapPlusPanelTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.chat_root.sendimg.PreviewAndSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import chat.voice.VoiceFiles;
import chat.voice.VoiceRecordPanel;

/** Attachments in a friend chat as a user sends them: image, voice, big file, contact card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class ChatAttachmentTest extends BackendServerTestBase
{
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes and compresses the picture as a device does
	public void pickedImageIsPreviewedUploadedAndSent() throws Exception
	{
		// the first pictures are made on the main thread, before the app's loaders start: the native graphics set up once
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.png");
		// A 40 by 30 PNG is written to the cache directory, and decoding it back to width 40 shows
		// the native decoder works before login.
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(40, android.graphics.BitmapFactory.decodeFile(picture.getPath()).getWidth());
		TestBackend.Peer friend = loginAppWithFriend("att-img-a@example.com", "att-img-b@example.com");
		FriendChattingActivity chat = openFriendChat(friend.user.getUser_uid());
		tapPlusPanelTool(chat, 0);
		// Tool index 0 starts an ACTION_PICK for a result; handing back the file's Uri makes the
		// chat open PreviewAndSendActivity.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent preview = shadowOf(chat).getNextStartedActivity();
		assertEquals(PreviewAndSendActivity.class.getName(), preview.getComponent().getClassName());

		PreviewAndSendActivity sendPage = Robolectric.buildActivity(PreviewAndSendActivity.class, preview).setup().get();
		sendPage.getSendButton().performClick();
		// Sending finishes the preview page; the friend then gets a message with ty 1 whose m is
		// the stored picture's name.
		assertTrue(sendPage.isFinishing());
		JsonObject body = JsonParser.parseString(friend.nextMessage(3)[1]).getAsJsonObject();
		assertEquals(1, body.get("ty").getAsInt());
		String name = body.get("m").getAsString();
		// the friend's device downloads the picture it was sent
		byte[] data = new java.net.URL(app.config.FileLimits.binaryDownloadUrl + "?action=image_d&file_name=" + name).openStream().readAllBytes();
		assertTrue(data.length > 0);
	}

	@Test
	@Config(shadows = ShadowMicrophone.class)
	public void recordedVoiceIsUploadedSentAndPlaysOnTap() throws Exception
	{
		TestBackend.Peer friend = loginAppWithFriend("att-voice-a@example.com", "att-voice-b@example.com");
		FriendChattingActivity chat = openFriendChat(friend.user.getUser_uid());
		// the duration reads the same on a device in a half-hour time zone
		VoiceRecordPanel.durationFormat.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog recording = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The recording dialog is read after idling, and its recording row is polled until it
		// shows.
		TestBackend.waitFor(() -> recording.findViewById(R.id.chatting_list_view_record_frame_llRecording).getVisibility() == android.view.View.VISIBLE);
		// Sleeping 1.2 seconds makes the recording last over a second; the shown duration must
		// still start with "00:0", that is under ten seconds.
		Thread.sleep(1200);
		assertTrue(((android.widget.TextView) recording.findViewById(R.id.chatting_list_view_record_frame_viewDuration)).getText().toString().startsWith("00:0"));
		recording.findViewById(R.id.chatting_list_view_record_frame_llSend).performClick();

		// The friend gets ty 2, and the downloaded bytes must begin with the AMR file header
		// "#!AMR".
		JsonObject body = JsonParser.parseString(friend.nextMessage(3)[1]).getAsJsonObject();
		assertEquals(2, body.get("ty").getAsInt());
		byte[] data = new java.net.URL(app.config.FileLimits.binaryDownloadUrl + "?action=voice_d&file_name=" + body.get("m").getAsString()).openStream().readAllBytes();
		assertTrue(new String(data).startsWith("#!AMR"));

		// the friend sends the voice back; on this device (without the file) a tap downloads and plays it
		assertTrue(new File(VoiceFiles.getVoiceDirPathWithSeparator(chat) + body.get("m").getAsString()).delete());
		// Robolectric's player gets two seconds of media info for whatever source the tap plays.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		String me = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
		// The same body is reused with f and t swapped, so it arrives as the friend's message to
		// this device.
		body.addProperty("f", friend.user.getUser_uid());
		body.addProperty("t", me);
		friend.im.send(body.toString(), me, true, null, 3);
		android.widget.ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// Two rows are expected: the note sent earlier and the one received.
		TestBackend.waitFor(() -> list.getCount() == 2);
		// Idling lets the list lay out its rows before getChildAt reads the last one.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		// The tap counts as playing once the row's icon holds an AnimationDrawable.
		TestBackend.waitFor(() -> ((android.widget.ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.mv_chatcontent_icon))
				.getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
	}

	@Test
	public void pickedFileIsUploadedInChunksAndDownloadedWithPauseAndResume() throws Exception
	{
		TestBackend.Peer friend = loginAppWithFriend("att-file-a@example.com", "att-file-b@example.com");
		FriendChattingActivity chat = openFriendChat(friend.user.getUser_uid());
		// 600 KiB of random bytes from a fixed seed, so the content is the same on each run and
		// fileLength must be 614400.
		byte[] content = new byte[600 * 1024];
		new java.util.Random(6).nextBytes(content);
		JsonObject body = pickAndSendFile(chat, friend, "report.pdf", content);
		// The m of a file message is itself a JSON string, parsed again to read fileLength.
		JsonObject meta = JsonParser.parseString(body.get("m").getAsString()).getAsJsonObject();
		assertEquals(content.length, meta.get("fileLength").getAsLong());

		// the friend sends the same file back; on this device it is downloaded in the big-file viewer
		assertTrue(new File(app.filesend.DownloadPaths.getStorageDirWithSlash() + "report.pdf").delete());
		String me = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
		body.addProperty("f", friend.user.getUser_uid());
		body.addProperty("t", me);
		friend.im.send(body.toString(), me, true, null, 3);
		android.widget.ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		TestBackend.waitFor(() -> list.getCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.mv_chatcontent_main_layout).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(com.selsatec.chat.logic.chat_root.sendfile.BigFileViewerActivity.class.getName(), open.getComponent().getClassName());

		Activity viewer = Robolectric.buildActivity(com.selsatec.chat.logic.chat_root.sendfile.BigFileViewerActivity.class, open).setup().get();
		android.widget.Button opr = viewer.findViewById(R.id.big_file_viewer_activity_oprBtn);
		// Three taps start, pause and resume the download; the labels after the first two are
		// asserted, and the last label is polled since the download ends in the background.
		opr.performClick();
		assertEquals("暂停下载", opr.getText().toString());
		opr.performClick();
		assertEquals("点击继续下载", opr.getText().toString());
		opr.performClick();
		TestBackend.waitFor(() -> "打开文件".equals(opr.getText().toString()));
		// On completion the bar reads 100 and the stored file must equal the bytes sent.
		assertEquals(100, ((android.widget.ProgressBar) viewer.findViewById(R.id.big_file_viewer_activity_downloadbar)).getProgress());
		assertTrue(java.util.Arrays.equals(content, java.nio.file.Files.readAllBytes(new File(app.filesend.DownloadPaths.getStorageDirWithSlash() + "report.pdf").toPath())));
	}

	@Test
	public void pickedFileWithoutExtensionIsSentAsAFile() throws Exception
	{
		TestBackend.Peer friend = loginAppWithFriend("att-noext-a@example.com", "att-noext-b@example.com");
		// A name without a dot must still go as ty 5 with fileName exactly "notes".
		JsonObject body = pickAndSendFile(openFriendChat(friend.user.getUser_uid()), friend, "notes", "plain notes".getBytes());
		assertEquals("notes", JsonParser.parseString(body.get("m").getAsString()).getAsJsonObject().get("fileName").getAsString());
	}

	/** Picks the file from the plus panel's document picker; returns the file message the friend receives. */
	private static JsonObject pickAndSendFile(FriendChattingActivity chat, TestBackend.Peer friend, String name, byte[] content) throws Exception
	{
		File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// The document is written to the cache directory so FileProvider can give a content Uri
		// for it.
		java.nio.file.Files.write(doc.toPath(), content);
		// Tool index 5 starts ACTION_OPEN_DOCUMENT for a result.
		tapPlusPanelTool(chat, 5);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		// The authority is the package name plus ".fileprovider"; FileProvider fails if it names
		// no provider that covers the file.
		Uri picked = androidx.core.content.FileProvider.getUriForFile(chat, chat.getPackageName() + ".fileprovider", doc);
		// the document's bytes as the picker's provider streams them (Robolectric cannot close a provider's file descriptor on this JDK)
		shadowOf(chat.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(content));
		// The picked Uri is handed back with read permission, as a document picker returns it; the
		// resulting file message must have ty 5.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		JsonObject body = JsonParser.parseString(friend.nextMessage(3)[1]).getAsJsonObject();
		assertEquals(5, body.get("ty").getAsInt());
		return body;
	}

	@Test
	public void contactCardOfAnotherFriendIsChosenConfirmedAndSent() throws Exception
	{
		TestBackend.Peer third = TestBackend.registerPeer("att-card-c@example.com", "cardc", "secret1");
		// The app's account is registered as a peer first so befriend can make it a friend of the
		// third account before the app logs in as it.
		TestBackend.befriend(TestBackend.registerPeer("att-card-a@example.com", "att-carda", "secret1"), third);
		TestBackend.Peer friend = loginAppWithFriend("att-card-a@example.com", "att-card-b@example.com");
		FriendChattingActivity chat = openFriendChat(friend.user.getUser_uid());
		String thirdUid = third.user.getUser_uid();
		// The third friend must be in the local friends list before the chooser is opened, so the
		// chooser can list it.
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(thirdUid) != null);

		// Tool index 8 starts TargetChooseActivity for a result; the row named "cardc" is clicked
		// and the title's right button finishes the chooser.
		tapPlusPanelTool(chat, 8);
		Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(com.selsatec.chat.logic.chat_root.targetchoose.TargetChooseActivity.class, choose).setup().get();
		androidx.recyclerview.widget.RecyclerView rows = chooser.findViewById(R.id.target_choose_list_listView);
		TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() >= 1);
		for (int i = 0; i < rows.getChildCount(); i++)
			if ("cardc".equals(((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.target_choose_list_item_nameView)).getText().toString()))
				rows.getChildAt(i).findViewById(R.id.target_choose_list_item_contentLL).performClick();
		chooser.findViewById(R.id.widget_title_right_btn).performClick();
		assertTrue(chooser.isFinishing());
		// The chooser's result is handed to the chat by hand, and the chat then asks for
		// confirmation; confirming sends ty 7 whose m contains the third friend's uid.
		shadowOf(chat).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		JsonObject body = JsonParser.parseString(friend.nextMessage(3)[1]).getAsJsonObject();
		assertEquals(7, body.get("ty").getAsInt());
		assertTrue(body.get("m").getAsString().contains(thirdUid));
	}
}
