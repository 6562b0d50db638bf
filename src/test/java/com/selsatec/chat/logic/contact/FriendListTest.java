/*
 * Checks the friends tab of the main screen against the test backend. Three peers register, zoe
 * and bob befriend ann, then ann's and bob's peer sessions are closed so the app can log in as ann
 * while bob starts offline and zoe stays online. After the rows appear, the test drives presence
 * changes, with zoe logging out and bob logging in, and polls the friend objects cached by the
 * friends provider to know when each change has landed before reading row text. Last, a tap on
 * bob's row must open FriendInfoActivity showing bob.
 */
package com.selsatec.chat.logic.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selvanor.chat.http.logic.dto.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The friends tab: the server's friends sorted under their letters, online state from pushes, a tap opens the friend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class FriendListTest extends BackendServerTestBase
{
	@Test
	public void friendsTabListsSortedFriendsAndFollowsTheirState() throws Exception
	{
		TestBackend.Peer ann = TestBackend.registerPeer("fl-ann@example.com", "ann", "secret1");
		TestBackend.Peer zoe = TestBackend.registerPeer("fl-zoe@example.com", "zoe", "secret1");
		TestBackend.Peer bob = TestBackend.registerPeer("fl-bob@example.com", "bob", "secret1");
		TestBackend.befriend(zoe, ann);
		TestBackend.befriend(bob, ann);
		// Ann's peer session ends before the app logs in as ann; bob's ends so that his later
		// login is a change from offline to online.
		ann.im.logout();
		bob.im.logout();

		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("fl-ann@example.com", "secret1")).setup().get();
		home.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.bottomNavigationView)
				.setSelectedItemId(R.id.main_bottom_nav_friends);
		RecyclerView list = home.findViewById(R.id.usersRecyclerView);
		// three header rows, two friends, the footer
		TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() == 6);
		// Rows are read by child index once all six are laid out: index 3 is the first friend row,
		// and bob sorts before zoe and sits under the letter B.
		assertEquals("bob", ((TextView) list.getChildAt(3).findViewById(R.id.contact_item_friend_nameView)).getText().toString());
		assertEquals("B", ((TextView) list.getChildAt(3).findViewById(R.id.contact_item_friend_letterView)).getText().toString());
		assertEquals("zoe", ((TextView) list.getChildAt(4).findViewById(R.id.contact_item_friend_nameView)).getText().toString());

		// The same cached UserEntity object is polled later, so waitFor sees its online state
		// change as pushes arrive.
		UserEntity zoeCached = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(zoe.user.getUser_uid());
		TestBackend.waitFor(zoeCached::isOnline);
		// the list the tab asked the server for is in: one sent before a push but applied after it would undo the push
		CountDownLatch loadersDone = new CountDownLatch(1);
		// AsyncTask's serial executor runs one task at a time in order, so once this task has
		// counted down, every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(loadersDone::countDown);
		assertTrue(loadersDone.await(10, TimeUnit.SECONDS));
		// Idling then delivers whatever those tasks posted to the main thread before zoe's logout
		// is triggered.
		shadowOf(Looper.getMainLooper()).idle();
		zoe.im.logout();
		TestBackend.waitFor(() -> !zoeCached.isOnline());
		// Bob logs back in with his stored uid and token, not his password.
		bob.im.login(bob.user.getUser_uid(), bob.user.getToken());
		UserEntity bobCached = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(bob.user.getUser_uid());
		TestBackend.waitFor(bobCached::isOnline);
		// the rows show each friend's state
		String online = home.getString(R.string.chat_activity_livestatus_onlie_desc);
		// Bob's row is polled rather than asserted at once because the row is redrawn some time
		// after the push; zoe's row is then expected to read offline.
		TestBackend.waitFor(() -> online.equals(((TextView) list.getChildAt(3).findViewById(R.id.contact_item_friend_liveStatusView)).getText().toString()));
		assertEquals(home.getString(R.string.chat_activity_livestatus_offline_desc),
				((TextView) list.getChildAt(4).findViewById(R.id.contact_item_friend_liveStatusView)).getText().toString());

		list.getChildAt(3).performClick();
		Intent page = TestBackend.nextStartedActivity(home);
		assertEquals(FriendInfoActivity.class.getName(), page.getComponent().getClassName());
		// The info screen is built from the started intent, so its nickname shows that the tap
		// passed bob's identity along.
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, page).setup().get();
		assertEquals("bob", ((TextView) info.findViewById(R.id.sns_friend_info_form_nickNameView)).getText().toString());
	}
}
