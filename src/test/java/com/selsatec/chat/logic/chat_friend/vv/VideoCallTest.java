/*
 * Runs video calls end to end under Robolectric against the test backend. The app logs in as one
 * account, and a Peer plays the friend's device: it sends typed IM signals with bob.im.send and
 * reads the app's signals with bob.nextMessage. Robolectric records started activities without
 * launching them. Each step therefore reads the next started intent, asserts its target and builds
 * that activity by hand before the next signal is exchanged. The @Before resets the call engine so
 * each test's login starts it afresh, and record unpacks call-record messages for both call test
 * classes.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import static backend.TestBackend.loginAppWithFriend;
import static backend.TestBackend.nextStartedActivity;
import static backend.TestBackend.openFriendChat;
import static backend.TestBackend.tapPlusPanelTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.voip.VoipManager;

/** A video call between the app's user and a friend on another device, from the chat screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class VideoCallTest extends BackendServerTestBase
{
	/**
	 * Robolectric's ShadowMediaPlayer rejects a data source it has no media info for, so the
	 * provider is set before any ring tone is prepared.
	 */
	@Before
	public void device()
	{
		// Robolectric's player plays any source (the ring tones) for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// as the app's logout does: the next login starts the call engine again for this test's app
		VoipManager.getInstance(RuntimeEnvironment.getApplication()).release();
	}

	@Test
	public void callAcceptedSwitchedToVoiceAndHungUp() throws Exception
	{
		TestBackend.Peer bob = loginAppWithFriend("vc-amy@example.com", "vc-bob@example.com");
		// For these call signals the second element of a received message equals the sender's uid,
		// which is why it is compared with amy.
		String amy = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid(), bobUid = bob.user.getUser_uid();
		FriendChattingActivity chat = openFriendChat(bobUid);
		// Tool index 3 of the plus panel is the one that starts VideoCallOutActivity, as the
		// assertion below checks.
		tapPlusPanelTool(chat, 3);
		// Runs the work posted to the main looper so the started activity is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent out = shadowOf(chat).getNextStartedActivity();
		assertEquals(VideoCallOutActivity.class.getName(), out.getComponent().getClassName());

		VideoCallOutActivity calling = Robolectric.buildActivity(VideoCallOutActivity.class, out).setup().get();
		// Once the calling screen is set up, bob must receive a type-17 signal from amy.
		assertEquals(amy, bob.nextMessage(17)[1]);
		// bob accepts on his device, as VoipManager.acceptCall sends it
		bob.im.send(bobUid, amy, true, null, 19);
		Intent room = nextStartedActivity(calling);
		assertEquals(VideoActivityNew.class.getName(), room.getComponent().getClassName());
		assertTrue(calling.isFinishing());

		ActivityController<VideoActivityNew> callScreen = Robolectric.buildActivity(VideoActivityNew.class, room).setup();
		VideoActivityNew call = callScreen.get();
		// Setting up the call room registers it as the app's current call.
		assertEquals(call, MyApplication.getInstance().getAppComponent().getCurrentCall());

		// voice only, and back to video when bob asks for it
		CheckBox voiceOnly = call.findViewById(R.id.video_room_videoOrOnlyVoiceSwitchBtn);
		// Checking the switch sends a type-15 signal and shows the voice-only hint; the hint is
		// polled rather than asserted at once.
		voiceOnly.performClick();
		assertEquals(amy, bob.nextMessage(15)[1]);
		TestBackend.waitFor(() -> call.findViewById(R.id.video_room_voiceOnlyHintRL).getVisibility() == View.VISIBLE);
		// A type-16 signal from bob must uncheck the switch and hide the hint again.
		bob.im.send(bobUid, amy, true, null, 16);
		TestBackend.waitFor(() -> !voiceOnly.isChecked() && call.findViewById(R.id.video_room_voiceOnlyHintRL).getVisibility() == View.GONE);

		// hang up: bob hears of it, and a record of the call is left in the chat
		call.findViewById(R.id.video_room_exitChattingBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the hang-up dialog sends a type-14 signal to bob and finishes the call room.
		assertEquals(amy, bob.nextMessage(14)[1]);
		assertTrue(call.isFinishing());
		// The record is read only after the call room has been driven through pause, stop and
		// destroy; it comes as a type-3 message whose recordType is 3.
		callScreen.pause().stop().destroy();
		assertEquals(3, record(bob.nextMessage(3)).get("recordType").getAsInt());
	}

	@Test
	public void incomingCallRefusedCancelledThenAcceptedAndEndedByCaller() throws Exception
	{
		// Here the Peer variable bob holds the friend whose uid is dan; the app is logged in as
		// cat.
		TestBackend.Peer bob = loginAppWithFriend("vc-cat@example.com", "vc-dan@example.com");
		String cat = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid(), dan = bob.user.getUser_uid();
		FriendChattingActivity chat = openFriendChat(dan);

		// refused: the caller hears of it and the chat keeps a record
		bob.im.send(dan, cat, true, null, 17);
		// A type-17 signal from the friend makes the open chat start VideoCallComeActivity, which
		// is built by hand from that intent.
		VideoCallComeActivity ringing = Robolectric.buildActivity(VideoCallComeActivity.class, nextStartedActivity(chat)).setup().get();
		ringing.findViewById(R.id.video_call_come_rejectBtn).performClick();
		// Rejecting sends type 20 to the caller, followed by a type-3 record message with
		// recordType 1.
		assertEquals(cat, bob.nextMessage(20)[1]);
		assertEquals(1, record(bob.nextMessage(3)).get("recordType").getAsInt());

		// cancelled by the caller: the ringing screen closes
		bob.im.send(dan, cat, true, null, 17);
		VideoCallComeActivity ringing2 = Robolectric.buildActivity(VideoCallComeActivity.class, nextStartedActivity(chat)).setup().get();
		// A type-18 signal while the second ringing screen is up must finish it.
		bob.im.send(dan, cat, true, null, 18);
		TestBackend.waitFor(ringing2::isFinishing);

		// accepted: the caller is told, the call screen opens and closes when the caller ends the call
		bob.im.send(dan, cat, true, null, 17);
		VideoCallComeActivity ringing3 = Robolectric.buildActivity(VideoCallComeActivity.class, nextStartedActivity(chat)).setup().get();
		// Accepting sends type 19, starts VideoActivityNew and finishes the ringing screen.
		ringing3.findViewById(R.id.video_call_come_acceptBtn).performClick();
		assertEquals(cat, bob.nextMessage(19)[1]);
		Intent room = nextStartedActivity(ringing3);
		assertEquals(VideoActivityNew.class.getName(), room.getComponent().getClassName());
		assertTrue(ringing3.isFinishing());
		ActivityController<VideoActivityNew> callScreen = Robolectric.buildActivity(VideoActivityNew.class, room).setup();
		// A type-14 signal from the friend must finish the call room on this side.
		bob.im.send(dan, cat, true, null, 14);
		TestBackend.waitFor(callScreen.get()::isFinishing);
		callScreen.pause().stop().destroy();
	}

	@Test
	public void incomingCallWhileChatNotInFrontIsANotification() throws Exception
	{
		TestBackend.Peer bob = loginAppWithFriend("vc-eve@example.com", "vc-fay@example.com");
		String eve = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
		// No chat screen is opened in this test, so the type-17 signal is expected as a
		// notification, polled until one is posted.
		bob.im.send(bob.user.getUser_uid(), eve, true, null, 17);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		TestBackend.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
	}

	public static JsonObject record(String[] message)
	{
		// The body's m field holds a second JSON document as a string, so it is parsed twice; for
		// example m = {"recordType":3} yields an object whose recordType is 3.
		return JsonParser.parseString(JsonParser.parseString(message[1]).getAsJsonObject().get("m").getAsString()).getAsJsonObject();
	}
}
