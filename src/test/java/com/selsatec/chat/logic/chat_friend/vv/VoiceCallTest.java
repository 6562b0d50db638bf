/*
 * Runs voice calls end to end in the same way as VideoCallTest. Here the call runs in dialogs over
 * the chat screen and in a call bar inside it, and CallStatus.isCallActive is the shared call
 * state the tests check. The friend's IM signals come from its Peer. What the friend's own call
 * engine would report is produced by engineEvent, which invokes P2PController's callbackOnEvent
 * through reflection. callFromPlusPanel and ringingDialog return the dialog each step then works
 * with.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import static backend.TestBackend.loginAppWithFriend;
import static backend.TestBackend.openFriendChat;
import static backend.TestBackend.tapPlusPanelTool;
import static com.selsatec.chat.logic.chat_friend.vv.VideoCallTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.vc.core.P2PController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

import app.voip.CallStatus;
import app.voip.VoipManager;

/** A voice call between the app's user and a friend on another device, from the chat screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class VoiceCallTest extends BackendServerTestBase
{
	@Before
	public void device()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// as the app's logout does: the next login starts the call engine again for this test's app
		VoipManager.getInstance(RuntimeEnvironment.getApplication()).release();
	}

	@Test
	public void callCancelledRefusedThenAcceptedAndHungUp() throws Exception
	{
		TestBackend.Peer bob = loginAppWithFriend("voc-amy@example.com", "voc-bob@example.com");
		String amy = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid(), bobUid = bob.user.getUser_uid();
		FriendChattingActivity chat = openFriendChat(bobUid);

		// cancelled by amy
		Dialog calling = callFromPlusPanel(chat);
		// Starting the call sends a type-31 signal from amy; the end button then sends type 32 and
		// leaves a record with recordType 0.
		assertEquals(amy, bob.nextMessage(31)[1]);
		calling.findViewById(R.id.chatting_real_time_voice_request_out_dialog_end_btn).performClick();
		assertEquals(amy, bob.nextMessage(32)[1]);
		assertEquals(0, record(bob.nextMessage(3)).get("recordType").getAsInt());

		// refused by bob
		calling = callFromPlusPanel(chat);
		// Reads the call's type-31 signal without checking it, as the cancelled case already did.
		bob.nextMessage(31);
		// A type-34 signal from bob must close the out dialog.
		bob.im.send(bobUid, amy, true, null, 34);
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// accepted by bob: his device's call engine tells amy's
		calling = callFromPlusPanel(chat);
		bob.nextMessage(31);
		// Event 2 with bob's uid must replace the out dialog with the call bar and mark the call
		// active.
		engineEvent(2, bobUid);
		View bar = chat.findViewById(R.id.chatting_list_view_realtime_voice_opr_sublayout);
		TestBackend.waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertFalse(calling.isShowing());
		assertTrue(CallStatus.isCallActive());

		// hung up by amy: a record of the call is left in the chat
		chat.findViewById(R.id.chatting_list_view_realtime_voice_endBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The hang-up is completed on the main looper before the bar and the call state are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(CallStatus.isCallActive());
		assertEquals(3, record(bob.nextMessage(3)).get("recordType").getAsInt());
	}

	@Test
	public void incomingCallRefusedCancelledThenAccepted() throws Exception
	{
		TestBackend.Peer bob = loginAppWithFriend("voc-cat@example.com", "voc-dan@example.com");
		String cat = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid(), dan = bob.user.getUser_uid();
		FriendChattingActivity chat = openFriendChat(dan);

		// refused by cat
		bob.im.send(dan, cat, true, null, 31);
		// A type-31 signal from dan shows a VoiceCallComeDialog; rejecting it sends type 34 and
		// then a record with recordType 1.
		Dialog ringing = ringingDialog();
		ringing.findViewById(R.id.chatting_real_time_voice_request_come_dialog_rejectBtn).performClick();
		assertEquals(cat, bob.nextMessage(34)[1]);
		assertEquals(1, record(bob.nextMessage(3)).get("recordType").getAsInt());

		// cancelled by dan
		bob.im.send(dan, cat, true, null, 31);
		Dialog ringing2 = ringingDialog();
		// A type-32 signal from dan must close the second ringing dialog.
		bob.im.send(dan, cat, true, null, 32);
		TestBackend.waitFor(() -> !ringing2.isShowing());

		// accepted by cat: the call bar shows
		bob.im.send(dan, cat, true, null, 31);
		Dialog ringing3 = ringingDialog();
		ringing3.findViewById(R.id.chatting_real_time_voice_request_come_dialog_acceptBtn).performClick();
		View bar = chat.findViewById(R.id.chatting_list_view_realtime_voice_opr_sublayout);
		// Accepting both closes the dialog and marks the call active, so the bar is already
		// visible once the wait ends.
		TestBackend.waitFor(() -> !ringing3.isShowing() && CallStatus.isCallActive());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// dan's device ends the call: the engine tells cat's
		engineEvent(18, dan);
		// Event 18 from dan's uid must clear the call state and hide the bar.
		TestBackend.waitFor(() -> !CallStatus.isCallActive() && bar.getVisibility() == View.GONE);
	}

	@Test
	public void incomingCallWhileChatNotInFrontRingsFromTheNotification() throws Exception
	{
		TestBackend.Peer bob = loginAppWithFriend("voc-eve@example.com", "voc-fay@example.com");
		String eve = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
		// With no chat open the signal becomes a notification; its content intent reopens the
		// chat, which must then show the ringing dialog.
		bob.im.send(bob.user.getUser_uid(), eve, true, null, 31);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		TestBackend.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		// getSavedIntent gives the intent wrapped in the notification's PendingIntent, so the chat
		// opens as a tap on the notification would open it.
		Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(FriendChattingActivity.class, open).setup();
		ringingDialog();
	}

	private static Dialog callFromPlusPanel(FriendChattingActivity chat)
	{
		// Tool index 2 opens the voice call; idling lets the dialog show before it is read.
		tapPlusPanelTool(chat, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof VoiceCallOutDialog && dialog.isShowing());
		return dialog;
	}

	private static Dialog ringingDialog()
	{
		// Polls until the latest dialog is a showing VoiceCallComeDialog, then returns that
		// dialog.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceCallComeDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** What the call engine reports when the peer's device acts (the engine itself is not here). */
	private static void engineEvent(int event, String fromUid) throws Exception
	{
		// callbackOnEvent takes the event number, the peer id as a long and a byte array; the uid
		// string goes through Long.parseLong, so it must be numeric, and no payload is passed.
		Method upcall = P2PController.class.getDeclaredMethod("callbackOnEvent", int.class, long.class, byte[].class);
		// setAccessible lets invoke call the method even if it is not public.
		upcall.setAccessible(true);
		upcall.invoke(P2PController.getInstance(), event, Long.parseLong(fromUid), null);
	}
}
