/*
 * Walks through a temp chat with a registered stranger. The app opens it from the stranger's
 * profile, exchanges messages with the stranger's Peer and sends a friend request. Once the
 * acceptance is handled, the send button leads on to the friend chat.
 */
package com.selsatec.chat.logic.chat_guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.intent.ActivityIntents;

/** A temp chat with a stranger: messages both ways, the add-friend request, and on to the friend chat once friends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class TempChatTest extends BackendServerTestBase
{
	@Test
	public void strangerChatsIsAskedAsFriendThenTheFriendChatOpens() throws Exception
	{
		// Permissions are granted before MainActivity is set up by the login.
		TestBackend.grantRequestedPermissions();
		String me = TestBackend.register("tmp-a@example.com", "ta", "secret1");
		TestBackend.Peer stranger = TestBackend.registerPeer("tmp-s@example.com", "ts", "secret1");
		String strangerUid = stranger.user.getUser_uid();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("tmp-a@example.com", "secret1")).setup().get();
		// The local user must be loaded before the profile and chat screens are built.
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getLocalUserInfo() != null);

		// the stranger's profile (as found by a search) offers a temp chat
		FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, ActivityIntents.createFriendInfoIntent(home, stranger.user)).setup().get();
		profile.findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn).performClick();
		// The temp chat button starts TempChattingActivity, which is built here from the profile's
		// next started intent.
		TempChattingActivity chat = Robolectric.buildActivity(TempChattingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		((EditText) chat.findViewById(R.id.temp_chatting_list_view_msgEdit)).setText("hi there");
		chat.findViewById(R.id.temp_chatting_list_view_sendBtn).performClick();
		// The stranger must receive a type-43 message whose f is the app's uid.
		JsonObject body = JsonParser.parseString(stranger.nextMessage(43)[1]).getAsJsonObject();
		assertEquals(me, body.get("f").getAsString());
		assertEquals("hi there", body.get("m").getAsString());

		ListView list = chat.findViewById(R.id.temp_chatting_list_view_listView);
		// A type-42 message from the stranger, in the same JSON form, must become the last row.
		stranger.im.send("{\"f\":\"" + strangerUid + "\",\"t\":\"" + me + "\",\"m\":\"hello\",\"ty\":0,\"cy\":1,\"nickName\":\"ts\"}", "0", true, null, 42);
		TestBackend.waitFor(() -> "hello".equals(((Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText()));

		// the add-friend button sends a request; once it is accepted, sending leads to the friend chat
		chat.findViewById(R.id.temp_chatting_list_view_hint_addFriendBtn).performClick();
		// The add-friend button sends a type-7 message carrying the app's uid; a type-8 reply with
		// srcUserUid set to it makes the stranger a local friend.
		assertTrue(stranger.nextMessage(7)[1].contains(me));
		stranger.im.send("{\"srcUserUid\":\"" + me + "\"}", "0", true, null, 8);
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().hasFriend(strangerUid));
		// Once they are friends, sending shows a dialog; confirming it starts
		// FriendChattingActivity for the stranger and finishes the temp chat.
		chat.findViewById(R.id.temp_chatting_list_view_sendBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the posted start so it is recorded before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent friendChat = shadowOf(chat).getNextStartedActivity();
		assertEquals(FriendChattingActivity.class.getName(), friendChat.getComponent().getClassName());
		assertEquals(strangerUid, friendChat.getStringExtra("__selected$friend__"));
		assertTrue(chat.isFinishing());
	}
}
