/*
 * Robolectric tests that run the friend chat against a test backend, playing both sides: the app
 * user clicks through real screens while a second user's Peer sends and receives IM messages
 * through the server. Each test first calls friends() and then logs the app in through
 * TestBackend.openMainScreenWithFriendListed. Activities are built through open(), which stores
 * their controllers in the shared screens list so close() can later run them down. Asynchronous
 * results are awaited by polling with waitFor, until() or findRow(), and the chat is read both
 * from its ListView adapter and from the app's single-chat message cache.
 */
package com.selsatec.chat.logic.chat_friend;

import static backend.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.config.FileLimits;
import app.database.DatabaseHelper;
import app.database.SearchDatabase;
import app.im.CommandClient;
import app.intent.ActivityIntents;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.gson.Gson;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.cache.MessageCache;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetChooseActivity;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.MsgBody4Friend;
import com.selvanor.chat.im.dto.MsgBodyRoot;
import com.selvanor.chat.im.dto.RevokedMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The friend chat as a user runs it from the main screen, with a second user (Peer) on another device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class FriendChatTest extends BackendServerTestBase
{
	/** The app user's uid, set by friends(). */
	private static String myUid;

	/** Registers the app's user and a friend (made friends through the server's friend request flow); returns the friend's Peer. */
	private static TestBackend.Peer friends(String me, String friend) throws Exception
	{
		// The app's own user is registered over REST only; a Peer for it is built next, so that
		// befriend can run the friend request from both sides.
		TestBackend.register(me + "@h2.example.com", me, "secret1");
		TestBackend.Peer peer = TestBackend.registerPeer(friend + "@h2.example.com", friend, "secret1");
		TestBackend.Peer mine = new TestBackend.Peer(me + "@h2.example.com", "secret1");
		TestBackend.befriend(peer, mine);
		// The uid is kept in a static field and overwritten by every call, so a test that calls
		// friends() twice keeps the second call's value.
		myUid = mine.user.getUser_uid();
		// The Peer's IM session for the app user ends here, and the app logs in later under the
		// same email and password.
		mine.im.logout();
		return peer;
	}

	/** Like waitFor, letting the main looper's clock run too (delayed posts, layout frames). */
	private static void until(BooleanSupplier condition)
	{
		// Each poll first runs the main looper's tasks that fall due in the next 50 ms of its
		// paused clock, and only then checks the condition.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/**
	 * Every controller built by open(), so that close() can find one by the activity it holds.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	private static <T extends Activity> T open(Class<T> type, Intent intent)
	{
		// The intent must exist and name the expected class, so a click that started a different
		// screen fails here rather than building the wrong activity.
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate and resume, and makes it
		// visible.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Leaves the screen as the back button does (pause, stop, destroy). */
	private static void close(Activity activity)
	{
		// Matching is by identity, so an activity not opened through open() is left alone; a
		// controller stays in the list after it is destroyed.
		for (ActivityController<?> screen : screens)
			if (screen.get() == activity)
				screen.pause().stop().destroy();
	}

	/** The row of a RecyclerView whose text view textId shows text (laid out on a tall screen). */
	private static View findRow(RecyclerView list, int textId, String text)
	{
		// A one-element array, because the lambda can only capture an effectively final variable.
		View[] row = new View[1];
		waitFor(() -> {
			// Robolectric does not lay views out on its own, so the list is measured and laid out
			// into a 480×2000 box on each poll; without this it would have no bound children to
			// search.
			list.measure(0, 0);
			list.layout(0, 0, 480, 2000);
			for (int i = 0; i < list.getChildCount(); i++)
			{
				TextView view = list.getChildAt(i).findViewById(textId);
				// The match is on "contains", and the loop does not stop at the first hit, so the
				// last matching row wins.
				if (view != null && view.getText().toString().contains(text))
					row[0] = list.getChildAt(i);
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Sends a friend chat text from the peer, as the app's own ChatNavigator builds it. */
	private static void sendFromPeer(TestBackend.Peer peer, String toUid, String text)
	{
		// The JSON body comes from MsgBody4Friend with message type 0 and is sent on the Peer's IM
		// link addressed to toUid.
		peer.im.send(new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody(peer.user.getUser_uid(), toUid, text, 0)), toUid, true, null, 3);
	}

	private static String title(FriendChattingActivity chat)
	{
		// The chat's header nickname view, which shows the friend's name.
		return ((TextView) chat.findViewById(R.id.chatting_list_view_nickNameView)).getText().toString();
	}

	private static Notification notification(int id)
	{
		// The shadow returns the notification posted under that id, or null until one is posted;
		// the tests poll on this.
		return shadowOf((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void friendChatOpensFromFriendListNewsTabAndNotification() throws Exception
	{
		TestBackend.Peer bob = friends("amy1", "bob1");
		String bobUid = bob.user.getUser_uid();
		MainActivity home = TestBackend.openMainScreenWithFriendListed("amy1@h2.example.com", "secret1", bobUid);
		// A copy is taken here because myUid is static and changes with every friends() call.
		String amyUid = myUid;

		// friend list -> profile -> chat
		home.findViewById(R.id.main_bottom_nav_friends).performClick();
		findRow(home.findViewById(R.id.usersRecyclerView), R.id.contact_item_friend_nameView, "bob1").performClick();
		// TestBackend.nextStartedActivity gives the intent the friend row's click started; open()
		// checks that it targets FriendInfoActivity.
		FriendInfoActivity info = open(FriendInfoActivity.class, TestBackend.nextStartedActivity(home));
		info.findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn).performClick();
		FriendChattingActivity chat = open(FriendChattingActivity.class, shadowOf(info).getNextStartedActivity());
		assertEquals("bob1", title(chat));
		close(chat);

		// a message while the chat is closed: a notification and a news tab entry, each opens the chat
		sendFromPeer(bob, amyUid, "hello amy");
		// With the chat closed, the incoming message only surfaces as this notification.
		waitFor(() -> notification(7) != null);
		// getSavedIntent unwraps the notification's PendingIntent to the Intent it would fire, and
		// that intent must open the chat with the same friend.
		FriendChattingActivity fromNotification = open(FriendChattingActivity.class, shadowOf(notification(7).contentIntent).getSavedIntent());
		assertEquals("bob1", title(fromNotification));
		close(fromNotification);
		home.findViewById(R.id.main_bottom_nav_alarms).performClick();
		// The news tab row is found by the friend's nickname in its title view.
		findRow(home.findViewById(R.id.main_alarms_list_recyclerView), R.id.main_alarms_list_item_titleView, "bob1").performClick();
		assertEquals("bob1", title(open(FriendChattingActivity.class, shadowOf(home).getNextStartedActivity())));
	}

	private static FriendChattingActivity openChat(Activity from, String friendUid)
	{
		return open(FriendChattingActivity.class, ActivityIntents.createFriendChattingIntent(from, friendUid));
	}

	/** The chat's message rows as the list's adapter renders them. */
	private static View row(FriendChattingActivity chat, int position)
	{
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		return list.getAdapter().getView(position, null, list);
	}

	private static CharSequence rowText(FriendChattingActivity chat, int position)
	{
		return ((TextView) row(chat, position).findViewById(R.id.mv_chatcontent)).getText();
	}

	private static ArrayListObservable messages(String friendUid)
	{
		return MyApplication.getInstance().getAppComponent().getSingleChatMessages().getObservable(MyApplication.getInstance(), friendUid);
	}

	private static Message message(String friendUid, int index)
	{
		return (Message) messages(friendUid).get(index);
	}

	@Test
	public void textWithEmojiIsSentShownStoredAndResentAfterFailure() throws Exception
	{
		TestBackend.Peer bob = friends("amy2", "bob2");
		String bobUid = bob.user.getUser_uid();
		MainActivity home = TestBackend.openMainScreenWithFriendListed("amy2@h2.example.com", "secret1", bobUid);
		FriendChattingActivity chat = openChat(home, bobUid);

		// a face from the emoji board, then text
		chat.findViewById(R.id.chatting_list_view_openFaceBtn).performClick();
		ViewPager faces = chat.findViewById(R.id.frag_pager_face);
		// The ViewPager fills its pages during layout passes, so until() lets the main looper run
		// before the first page is looked up.
		until(() -> faces.getChildCount() > 0);
		GridView page = (GridView) faces.getChildAt(0);
		// The first face on the first page puts "[/smile]" into the edit box, as the next
		// assertion shows.
		page.performItemClick(null, 0, 0);
		EditText input = chat.findViewById(R.id.chatting_list_view_msgEdit);
		input.append(" hi");
		assertEquals("[/smile] hi", input.getText().toString());
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();

		// Element 1 of what nextMessage returns is the sent JSON body; the asserted text confirms
		// the face code goes out as plain text.
		String[] got = bob.nextMessage(3);
		assertEquals("[/smile] hi", MsgBodyRoot.parseFromSender(got[1]).getM());
		assertEquals("", input.getText().toString());
		Message sent = message(bobUid, 0);
		// The row is only checked once the message reaches beReceived.
		waitFor(() -> sent.getSendStatus() == Message.SendStatus.beReceived);
		Spanned shown = (Spanned) rowText(chat, 0);
		// The single face code in the text renders as one ImageSpan.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		// the friend's emoji show as images too
		sendFromPeer(bob, myUid, "[/laugh][/ok]");
		// The friend's message is appended after the sent one, at index 1.
		waitFor(() -> messages(bobUid).size() == 2);
		Spanned received = (Spanned) rowText(chat, 1);
		assertEquals(2, received.getSpans(0, received.length(), ImageSpan.class).length);

		// a failed message (no IM link) is resent from its failed mark
		CommandClient.getClient().logout();
		input.setText("again");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		Message failed = message(bobUid, 2);
		assertEquals(Message.SendStatus.sendFaild, failed.getSendStatus());
		UserEntity me = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		// The IM link is restored with the stored uid and token before the failed mark is clicked,
		// so the resend can succeed.
		CommandClient.getClient().login(me.getUser_uid(), me.getToken());
		waitFor(() -> CommandClient.getClient().isLoggedIn());
		// The row is rendered anew from the adapter so that it shows the current failed state.
		View failedRow = row(chat, 2);
		assertEquals(View.VISIBLE, failedRow.findViewById(R.id.mv_chat_send_faild).getVisibility());
		failedRow.findViewById(R.id.mv_chat_send_faild).performClick();
		// Clicking the failed mark asks for confirmation first.
		confirm();
		assertEquals("again", MsgBodyRoot.parseFromSender(bob.nextMessage(3)[1]).getM());
		waitFor(() -> failed.getSendStatus() == Message.SendStatus.beReceived);

		// reopened, and read back from the local database by a new cache (next start)
		close(chat);
		// The reopened chat must still list all three messages.
		FriendChattingActivity again = openChat(home, bobUid);
		assertEquals(3, ((ListView) again.findViewById(R.id.chatting_list_view_listView)).getAdapter().getCount());
		assertEquals("again", rowText(again, 2).toString());
		// A new MessageCache does not share the app component's in-memory list, so this count of 3
		// comes from the local database.
		assertEquals(3, new MessageCache().getObservable(MyApplication.getInstance(), bobUid).size());
	}

	@Test
	public void friendMessagesArriveOfflineClosedAndInTheOpenChat() throws Exception
	{
		TestBackend.Peer bob = friends("amy3", "bob3");
		String bobUid = bob.user.getUser_uid();
		String amyUid = myUid;
		bob.nextMessage(2); // the server has seen amy go offline
		sendFromPeer(bob, amyUid, "while you were away");
		// A fixed pause before the app logs in, so the message is already waiting on the server
		// when the login fetch runs.
		Thread.sleep(500);

		// fetched at login: in the chat's messages, and on the news tab with one unread
		MainActivity home = TestBackend.openMainScreenWithFriendListed("amy3@h2.example.com", "secret1", bobUid);
		waitFor(() -> messages(bobUid).size() == 1);
		assertEquals("while you were away", message(bobUid, 0).getText());
		View newsRow = findRow(home.findViewById(R.id.main_alarms_list_recyclerView), R.id.main_alarms_list_item_titleView, "bob3");
		// The news row's flag shows one unread message from the offline fetch.
		assertEquals("1", ((TextView) newsRow.findViewById(R.id.main_alarms_list_item_flagNumView)).getText().toString());

		// the chat closed: a notification, two unread
		sendFromPeer(bob, amyUid, "ping");
		// Both the notification and the second message in the cache are awaited, since they may
		// arrive in either order.
		waitFor(() -> notification(7) != null && messages(bobUid).size() == 2);
		assertEquals("ping", notification(7).extras.getString(Notification.EXTRA_TEXT));
		// The unread count covers the offline message and "ping": 1 + 1 = 2.
		assertEquals(2, MyApplication.getInstance().getAppComponent().getAlarmCache().getUnreadCount());

		// the chat open: the message shows in it, nothing unread
		FriendChattingActivity chat = openChat(home, bobUid);
		// Opening the chat resets the unread count to 0, and a message that arrives while it is
		// open leaves it at 0.
		assertEquals(0, MyApplication.getInstance().getAppComponent().getAlarmCache().getUnreadCount());
		sendFromPeer(bob, amyUid, "pong");
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("pong", rowText(chat, 2).toString());
		assertEquals(0, MyApplication.getInstance().getAppComponent().getAlarmCache().getUnreadCount());
	}

	/** Long-presses the message at position and picks the menu entry labelled labelRes. */
	private static void longPress(FriendChattingActivity chat, int position, int labelRes)
	{
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		// The long-click listener is called directly with a freshly rendered row, instead of
		// simulating a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, row(chat, position), position, position);
		// The menu is the application's latest popup window, whose content is a LinearLayout of
		// TextView entries.
		LinearLayout menu = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++)
			if (((TextView) menu.getChildAt(i)).getText().toString().equals(chat.getString(labelRes)))
			{
				menu.getChildAt(i).performClick();
				// The main looper is idled after the click so that work posted by the menu entry
				// runs before the caller goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// Reached only when no entry's text equals the label exactly.
		throw new AssertionError("no menu entry " + chat.getString(labelRes));
	}

	private static void confirm()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the positive button runs whatever the dialog's action posted to the main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageActionsCopyQuoteRevokeForwardDelete() throws Exception
	{
		TestBackend.Peer carl = friends("amy5", "carl5");
		// friends() runs twice for amy5; myUid, and so amyUid, comes from this second call.
		TestBackend.Peer bob = friends("amy5", "bob5");
		String bobUid = bob.user.getUser_uid(), amyUid = myUid;
		// a group of amy's with carl (REST is logged in as amy by friends())
		GroupMemberEntity member = new GroupMemberEntity();
		member.setUser_uid(carl.user.getUser_uid());
		member.setNickname("carl5");
		// The group is created over REST with carl as its only listed member, and the returned
		// value is parsed into a GroupEntity for its id and name.
		GroupEntity group = HttpRestHelper.parseGroupEntity((String) HttpRestHelper.submitCreateGroup(amyUid, "amy5"
				, new ArrayList<>(Collections.singletonList(member))).getReturnValue());
		MainActivity home = TestBackend.openMainScreenWithFriendListed("amy5@h2.example.com", "secret1", bobUid);
		// Carl must be in the app's friends provider before the forward target chooser can list
		// him.
		waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(carl.user.getUser_uid()) != null);
		FriendChattingActivity chat = openChat(home, bobUid);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		sendFromPeer(bob, amyUid, "copy me");
		waitFor(() -> list.getAdapter().getCount() == 1);

		longPress(chat, 0, R.string.abstract_chat_message_popmenu_copy);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// quote-reply: the reply carries the quoted message and shows its quote block
		longPress(chat, 0, R.string.abstract_chat_message_popmenu_quote);
		((EditText) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText("quoted answer");
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
		MsgBodyRoot reply = MsgBodyRoot.parseFromSender(bob.nextMessage(3)[1]);
		assertEquals("quoted answer", reply.getM());
		// The reply names the quoted message by its fingerprint and carries its text.
		assertEquals(message(bobUid, 0).getFingerPrintOfProtocal(), reply.getQuote_fp());
		assertEquals("copy me", reply.getQuote_content());
		Message mine = message(bobUid, 1);
		waitFor(() -> mine.getSendStatus() == Message.SendStatus.beReceived);
		// Row 1 is the sent reply, and its quote block is visible.
		assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.chatting_list_item_quote_ll).getVisibility());

		// revoke one's own message: the peer gets the recall of it, the own bubble becomes the notice, the chat stays
		longPress(chat, 1, R.string.abstract_chat_message_popmenu_revoke);
		MsgBodyRoot recall = MsgBodyRoot.parseFromSender(bob.nextMessage(3)[1]);
		// A recall travels as an ordinary friend message of type 91, whose body is RevokedMeta
		// JSON naming the recalled message's fingerprint.
		assertEquals(91, recall.getTy());
		assertEquals(mine.getFingerPrintOfProtocal(), RevokedMeta.fromJSON(recall.getM()).getFpForMessage());
		// Besides the type change, the wait covers the progress dialog going away; after that the
		// chat must not be finishing.
		waitFor(() -> mine.getMsgType() == 91 && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(chat.isFinishing());

		// the peer recalls its message the same way: its bubble turns into the notice
		String recalled = RevokedMeta.toJSON(new RevokedMeta(bobUid, "bob5", message(bobUid, 0).getFingerPrintOfProtocal()));
		// The peer's recall is built the same way as the app's: type 91 with a RevokedMeta body
		// for message 0's fingerprint.
		bob.im.send(new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody(bobUid, amyUid, recalled, 91)), amyUid, true, null, 3);
		waitFor(() -> message(bobUid, 0).getMsgType() == 91);
		// The recalled message is replaced in place rather than removed, so the list still has 2
		// rows.
		assertEquals(2, list.getAdapter().getCount());
		assertNotEquals("copy me", rowText(chat, 0).toString());

		// forward to another friend through the target chooser
		sendFromPeer(bob, amyUid, "forward me");
		waitFor(() -> list.getAdapter().getCount() == 3);
		longPress(chat, 2, R.string.abstract_chat_message_popmenu_forward);
		// Forward starts the target chooser for a result; its intent is kept so the result can be
		// delivered against it.
		Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
		TargetChooseActivity chooser = open(TargetChooseActivity.class, choose);
		// only the sources the forward asks for can be picked
		assertEquals(View.GONE, chooser.findViewById(R.id.target_choose_list_view_groupMemberRb).getVisibility());
		((RadioButton) chooser.findViewById(R.id.target_choose_list_view_friendsRb)).setChecked(true);
		findRow(chooser.findViewById(R.id.target_choose_list_listView), R.id.target_choose_list_item_nameView, "carl5")
				.findViewById(R.id.target_choose_list_item_contentLL).performClick();
		chooser.getTitleBar().getRightGeneralButton().performClick();
		// The chooser's result intent is handed back to the chat as an OK result, and the chat
		// then asks for confirmation.
		shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		confirm();
		assertEquals("forward me", MsgBodyRoot.parseFromSender(carl.nextMessage(3)[1]).getM());
		// and to the group
		waitFor(() -> MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(group.getG_id()) != null);
		longPress(chat, 2, R.string.abstract_chat_message_popmenu_forward);
		choose = shadowOf(chat).getNextStartedActivityForResult().intent;
		chooser = open(TargetChooseActivity.class, choose);
		((RadioButton) chooser.findViewById(R.id.target_choose_list_view_groupsRb)).setChecked(true);
		findRow(chooser.findViewById(R.id.target_choose_list_listView), R.id.target_choose_list_item_nameView, group.getG_name())
				.findViewById(R.id.target_choose_list_item_contentLL).performClick();
		chooser.getTitleBar().getRightGeneralButton().performClick();
		shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		confirm();
		String[] inGroup = carl.nextMessage(45);
		assertEquals("forward me", MsgBodyRoot.parseFromSender(inGroup[1]).getM());
		// The forwarded body's t field holds the group id, which marks it as sent to the group.
		assertEquals(group.getG_id(), MsgBodyRoot.parseFromSender(inGroup[1]).getT());

		// delete: gone from the list and the database
		longPress(chat, 2, R.string.abstract_chat_message_popmenu_delete);
		confirm();
		// Deleting the forwarded message leaves 2 rows, and a new MessageCache, reading the
		// database, also finds 2.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, new MessageCache().getObservable(MyApplication.getInstance(), bobUid).size());
	}

	@Test
	public void clearedAndExpiredHistoryLeavesTheListAndTheDatabase() throws Exception
	{
		TestBackend.Peer bob = friends("amy8", "bob8");
		String bobUid = bob.user.getUser_uid();
		MainActivity home = TestBackend.openMainScreenWithFriendListed("amy8@h2.example.com", "secret1", bobUid);
		FriendChattingActivity chat = openChat(home, bobUid);
		ListView list = chat.findViewById(R.id.chatting_list_view_listView);
		sendFromPeer(bob, myUid, "old news");
		waitFor(() -> list.getAdapter().getCount() == 1);

		// cleared from the chat's info screen
		chat.findViewById(R.id.chatting_list_view_seeMoreBtn).performClick();
		// The info screen is started for a result from the chat's "see more" button.
		ChatInfoActivity info = open(ChatInfoActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
		info.findViewById(R.id.sns_chat_info_activity_clearMsgHistoryBtn).performClick();
		confirm();
		// Both the open list and a database read must reach 0, since the clear may finish
		// asynchronously.
		waitFor(() -> list.getAdapter().getCount() == 0 && new MessageCache().getObservable(MyApplication.getInstance(), bobUid).size() == 0);
		close(info);
		close(chat);

		// a message stored longer than the keeping time is dropped when the chat is read at the next start
		sendFromPeer(bob, myUid, "soon expired");
		waitFor(() -> messages(bobUid).size() == 1);
		UserEntity me = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		// The search database is opened here so countByUid can be checked after the update.
		SearchDatabase db = SearchDatabase.getInstance(home);
		db.open();
		DatabaseHelper helper = DatabaseHelper.getInstance(home); // the database the app's DAO has open
		// The message's update time is pushed back one day past the keeping time; with a keeping
		// time of 30 days, for example, the bound modifier would be "-31 day".
		helper.getDatabase(true).execSQL("update chat_msg set _update_time = datetime('now', ?) where _uid = ?",
				new Object[]{"-" + (FileLimits.MESSAGE_EXPIRE_DAYS + 1) + " day", bobUid});
		// The helper is released once the row is updated.
		helper.release();
		// A new MessageCache drops the expired message when it reads the chat, and the search
		// database's count for the pair of uids is 0 as well.
		assertEquals(0, new MessageCache().getObservable(MyApplication.getInstance(), bobUid).size());
		assertEquals(0, db.countByUid(me.getUser_uid(), bobUid));
		db.close();
	}
}
