/*
 * Covers the main screen with three peers: me as the app's account, pal as a friend and ask as a
 * stranger. Paging the ViewPager must move the bottom bar's selection, and the world-channel row
 * opens a group chat. A message from pal must show in the recent chats, put a badge on the first
 * bar item and still be there after a new login. A friend request from ask must put a badge on the
 * second item. badge finds a badge by its place in the bar's view tree, and badgeShows checks that
 * it is visible with the given count.
 */
package com.selsatec.chat.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen: swiping moves the bottom bar, the news tab, the unread and friend request badges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class MainScreenTest extends BackendServerTestBase
{
	/** The badge the main screen adds on a bottom bar item (its last child). */
	private static TextView badge(BottomNavigationView nav, int item)
	{
		// The bar's first child holds the item views, indexed by item, so 0 is the first tab.
		ViewGroup tab = (ViewGroup) ((ViewGroup) nav.getChildAt(0)).getChildAt(item);
		View last = tab.getChildAt(tab.getChildCount() - 1);
		// When the last child is not a TextView no badge has been added yet, and null is returned
		// instead of failing the cast.
		return last instanceof TextView ? (TextView) last : null;
	}

	private static boolean badgeShows(BottomNavigationView nav, int item, String count)
	{
		TextView b = badge(nav, item);
		// A badge that is missing, hidden or holding another count counts as not shown, which lets
		// waitFor poll until the right count appears.
		return b != null && b.getVisibility() == View.VISIBLE && count.equals(b.getText().toString());
	}

	@Test
	public void swipingNewsTabAndBadges()
	{
		TestBackend.Peer me = TestBackend.registerPeer("h1-main-me@example.com", "me", "secret1");
		TestBackend.Peer pal = TestBackend.registerPeer("h1-main-pal@example.com", "pal", "secret1");
		TestBackend.Peer ask = TestBackend.registerPeer("h1-main-ask@example.com", "ask", "secret1");
		TestBackend.befriend(pal, me);
		// Me's peer session is closed before the app logs in as that account.
		me.im.logout();

		String palUid = pal.user.getUser_uid(), meUid = me.user.getUser_uid();
		MainActivity home = TestBackend.openMainScreenWithFriendListed("h1-main-me@example.com", "secret1", palUid);
		BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
		ViewPager pager = home.findViewById(R.id.contentViewPager);
		// The bottom bar follows the pager after a delay, hence the waits: page 2 must select the
		// groups item and page 0 the alarms item.
		pager.setCurrentItem(2);
		TestBackend.waitFor(() -> nav.getSelectedItemId() == R.id.main_bottom_nav_groups);
		pager.setCurrentItem(0);
		TestBackend.waitFor(() -> nav.getSelectedItemId() == R.id.main_bottom_nav_alarms);

		// the world channel stands above the recent chats and opens the world channel
		home.findViewById(R.id.main_alarms_bbs_layout).performClick();
		Intent world = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupChattingActivity.class.getName(), world.getComponent().getClassName());
		// The started chat must be the world channel: its "__gid__" extra equals the id
		// GroupOwnership builds for that channel.
		assertEquals(com.selsatec.chat.cache.GroupOwnership.createWorldChannel().getG_id(), world.getStringExtra("__gid__"));

		// Pal sends a JSON envelope whose "m" field holds the text, addressed to me's uid.
		pal.im.send("{\"f\":\"" + palUid + "\",\"t\":\"" + meUid + "\",\"ty\":0,\"m\":\"hello from pal\"}", meUid, true, null, 3);
		RecyclerView chats = home.findViewById(R.id.main_alarms_list_recyclerView);
		TestBackend.waitFor(() -> {
			// The list is measured and laid out on each poll so new rows get child views;
			// otherwise getChildCount would stay at the last layout.
			chats.measure(0, 0);
			chats.layout(0, 0, 480, 2000);
			for (int i = 0; i < chats.getChildCount(); i++)
				if (((TextView) chats.getChildAt(i).findViewById(R.id.main_alarms_list_item_msgView)).getText().toString().contains("hello from pal"))
					return true;
			return false;
		});
		TestBackend.waitFor(() -> badgeShows(nav, 0, "1"));
		// the recent chat is kept: the next login shows it again
		MyApplication.getInstance().getAppComponent().release();
		TestBackend.loginApp("h1-main-me@example.com", "secret1");
		assertTrue(MyApplication.getInstance().getAppComponent().getAlarmCache().getAlarm(4, palUid).getAlarmContent().contains("hello from pal"));

		// The friend request is sent to "0", not to me's uid, and names me in friendUserUid; the
		// app must still show it as a badge on the second item and as a pending request from ask.
		ask.im.send("{\"friendUserUid\":\"" + meUid + "\",\"desc\":\"hi\"}", "0", true, null, 5);
		TestBackend.waitFor(() -> badgeShows(nav, 1, "1"));
		assertTrue(MyApplication.getInstance().getAppComponent().getFriendRequestsProvider().hasPendingRequest(ask.user.getUser_uid()));
	}
}
