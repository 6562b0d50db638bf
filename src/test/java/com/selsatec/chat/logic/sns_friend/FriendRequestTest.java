/*
 * Tests adding friends against the test backend. The first test finds users in two ways: a
 * shuffled search for online users, and a strict search that accepts a mail and refuses an unknown
 * uid. It then sends a friend request from the app. The second test has two peers send requests
 * over their connections. The app counts these as unread, shows them in the requests list, and
 * accepts one and rejects the other. The friends tab is the entry point for both tests. Its fixed
 * rows sit at known child positions: row 0 holds the requests badge, and row 1 opens the search.
 */
package com.selsatec.chat.logic.sns_friend;

import static backend.TestBackend.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Finding a user and asking them to be a friend; the incoming requests, accepted and rejected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class FriendRequestTest extends BackendServerTestBase
{
	/**
	 * Opens the friends tab and returns its list once it is laid out.
	 */
	private static RecyclerView friendsTab(MainActivity home)
	{
		((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.main_bottom_nav_friends);
		RecyclerView list = home.findViewById(R.id.usersRecyclerView);
		// Even with no friends the list has four rows: three header rows and the footer. Waiting
		// for four means the fixed rows are in place.
		TestBackend.waitFor(() -> list.getChildCount() >= 4);
		return list;
	}

	@Test
	public void findByMailAndAskUnknownUidTold() throws Exception
	{
		TestBackend.register("fr-amy@example.com", "amy", "secret1");
		TestBackend.Peer ben = TestBackend.registerPeer("fr-ben@example.com", "ben", "secret1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("fr-amy@example.com", "secret1")).setup().get();

		// Row 1 of the friends tab opens the find form.
		friendsTab(home).getChildAt(1).performClick();
		FindFriendFormActivity find = Robolectric.buildActivity(FindFriendFormActivity.class, nextStartedActivity(home)).setup().get();
		find.findViewById(R.id.sns_add_friend_form_random_search_online_radio).performClick();
		find.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
		FindFriendResultActivity2 found = Robolectric.buildActivity(FindFriendResultActivity2.class, nextStartedActivity(find)).setup().get();
		RecyclerView users = found.findViewById(R.id.sns_friend_list_form_listView);
		// every user found is laid out (the online ones come shuffled)
		TestBackend.waitFor(() -> {
			// Robolectric lays out a RecyclerView only when asked. The large fixed size lets every
			// result row be bound.
			users.layout(0, 0, 480, 2000);
			// The wait ends when every adapter item has a laid-out child.
			return users.getChildCount() > 0 && users.getChildCount() == users.getAdapter().getItemCount();
		});
		// The online results come in no fixed order, so ben's row is found by its nickname, not by
		// position.
		for (int i = 0; i < users.getChildCount(); i++)
			if ("ben".equals(((TextView) users.getChildAt(i).findViewById(R.id.sns_friend_list_form_item_nickname)).getText().toString()))
				users.getChildAt(i).performClick();
		// The clicked result starts a screen that carries the clicked user under the
		// "__friendInfo__" extra. The uid there must be ben's.
		assertEquals(ben.user.getUser_uid(), ((com.selvanor.chat.http.logic.dto.UserEntity) nextStartedActivity(found).getSerializableExtra("__friendInfo__")).getUser_uid());

		// A strict search for a mail goes straight to the friend page, without a result list.
		find.findViewById(R.id.sns_add_friend_form_strict_search_radio).performClick();
		EditText key = find.findViewById(R.id.sns_add_friend_form_strict_uidEdit);
		key.setText("fr-ben@example.com");
		find.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
		FriendInfoActivity page = Robolectric.buildActivity(FriendInfoActivity.class, nextStartedActivity(find)).setup().get();
		assertEquals("ben", ((TextView) page.findViewById(R.id.sns_friend_info_form_nickNameView)).getText().toString());
		page.findViewById(R.id.sns_friend_info_form_addFriendBtn).performClick();
		// The request must reach ben's peer. In each received record, element 2 is compared with a
		// type code and element 1 holds the body, which must name amy.
		TestBackend.waitFor(() -> ben.received.stream().anyMatch(m -> "7".equals(m[2]) && m[1].contains("\"amy\"")));

		// A uid the server does not know gives no page. Instead the search shows an alert with the
		// "uid not exist" tip.
		key.setText("987654");
		find.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(find.getString(R.string.sns_find_firend_form_uid_not_exist_tip),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void requestsListedAcceptedAndRejected() throws Exception
	{
		TestBackend.register("fr-eve@example.com", "eve", "secret1");
		TestBackend.Peer cal = TestBackend.registerPeer("fr-cal@example.com", "cal", "secret1");
		TestBackend.Peer dan = TestBackend.registerPeer("fr-dan@example.com", "dan", "secret1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("fr-eve@example.com", "secret1")).setup().get();
		RecyclerView friends = friendsTab(home);
		String eveUid = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
		for (TestBackend.Peer p : new TestBackend.Peer[]{cal, dan})
		{
			// Each peer sends a JSON request addressed to eve's uid, with a description naming the
			// sender.
			p.im.send("{\"friendUserUid\":\"" + eveUid + "\",\"desc\":\"I am " + p.user.getNickname() + "\"}", "0", true, null, 5);
			// This is the unread count expected after each send: 1 after cal's, 2 after dan's.
			int asked = p == cal ? 1 : 2;
			// Waiting after each send fixes the order of arrival: cal first, then dan.
			TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendRequestsProvider().getUnreadCount() == asked);
			// The short pause keeps the two requests apart in time. Row 0 of the list is expected
			// to be dan's, the later one.
			Thread.sleep(5);
		}
		// The requests header, row 0 of the tab, shows the unread count as its badge.
		TestBackend.waitFor(() -> "2".equals(((TextView) friends.getChildAt(0).findViewById(R.id.contact_item_header_friendreq_badgeView)).getText().toString()));

		friends.getChildAt(0).performClick();
		FriendsReqListActivity requests = Robolectric.buildActivity(FriendsReqListActivity.class, nextStartedActivity(home)).setup().get();
		ListView rows = requests.findViewById(R.id.main_verification_reminders_list_listView);
		TestBackend.waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("I am dan", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.main_verification_reminders_list_item_msgView)).getText().toString());

		for (String nick : new String[]{"cal", "dan"})
		{
			// Rows move as requests are handled, so the row is chosen by checking row 0's title.
			// For example, cal is not at row 0 on the first pass (dan is newer), so row is 1.
			// After cal's row is gone, dan is at row 0.
			int row = nick.equals(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.main_verification_reminders_list_item_titleView)).getText().toString()) ? 0 : 1;
			shadowOf(rows).performItemClick(row);
			Intent open = nextStartedActivity(requests);
			FriendReqProcessActivity process = Robolectric.buildActivity(FriendReqProcessActivity.class, open).setup().get();
			// cal's request is agreed to and dan's is rejected.
			process.findViewById(nick.equals("cal") ? R.id.sns_friend_request_process_form_agreeBtn : R.id.sns_friend_request_process_form_rejectBtn).performClick();
			TestBackend.waitFor(process::isFinishing);
			// The process screen's result is handed back to the list, and the list drops the
			// handled row.
			shadowOf(requests).receiveResult(open, shadowOf(process).getResultCode(), shadowOf(process).getResultIntent());
		}
		assertEquals(0, rows.getAdapter().getCount());
		// Each sender learns the outcome. cal and dan receive records of different type codes,
		// both naming eve's uid.
		TestBackend.waitFor(() -> cal.received.stream().anyMatch(m -> "10".equals(m[2]) && m[1].contains(eveUid)));
		TestBackend.waitFor(() -> dan.received.stream().anyMatch(m -> "12".equals(m[2]) && m[1].contains(eveUid)));
		// cal is now in the friends tab: three header rows, cal, the footer
		TestBackend.waitFor(() -> friends.getAdapter().getItemCount() == 5 && friends.getChildCount() == 5);
		assertEquals("cal", ((TextView) friends.getChildAt(3).findViewById(R.id.contact_item_friend_nameView)).getText().toString());
	}
}
