/*
 * Walks the groups tab as hal, who has two friends, ivy and jon. First the main screen's world
 * channel entry is checked: it starts the group chat with gid "-1". Then a group is created from
 * both friends through the member picker. The new group must start a chat, reach ivy's peer, and
 * show in the groups list under a name that holds both nicknames. Opening the listed group starts
 * the group chat again.
 */
package com.selsatec.chat.logic.sns_group;

import static backend.TestBackend.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The groups tab: a new group made of chosen friends, listed; the world channel opens from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class GroupsTabTest extends BackendServerTestBase
{
	@Test
	public void createGroupFromFriendsAndOpenWorldChannel() throws Exception
	{
		TestBackend.Peer hal = TestBackend.registerPeer("gt-hal@example.com", "hal", "secret1");
		TestBackend.Peer ivy = TestBackend.registerPeer("gt-ivy@example.com", "ivy", "secret1");
		TestBackend.Peer jon = TestBackend.registerPeer("gt-jon@example.com", "jon", "secret1");
		// hal's two friends are the only rows the member picker will offer.
		TestBackend.befriend(ivy, hal);
		TestBackend.befriend(jon, hal);
		hal.im.logout();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("gt-hal@example.com", "secret1")).setup().get();

		// The world channel is not a group in the list. This main screen entry opens the group
		// chat with gid "-1".
		home.findViewById(R.id.main_alarms_bbs_layout).performClick();
		Intent world = nextStartedActivity(home);
		assertEquals(GroupChattingActivity.class.getName(), world.getComponent().getClassName());
		assertEquals("-1", world.getStringExtra("__gid__"));

		((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.main_bottom_nav_groups);
		View create = home.findViewById(R.id.groupchat_groups_list_view_addGroupLL);
		// The add row is visible only once the groups tab has loaded.
		TestBackend.waitFor(() -> create.getVisibility() == View.VISIBLE);
		create.performClick();
		Intent pickIntent = nextStartedActivity(home);
		GroupMemberActivity pick = Robolectric.buildActivity(GroupMemberActivity.class, pickIntent).setup().get();
		ListView friends = pick.findViewById(R.id.groupchat_groupmember_list_listView);
		// The picker lists exactly the two friends.
		TestBackend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		// Both rows are ticked by clicking each freshly built row's content area.
		for (int i = 0; i < 2; i++)
			friends.getAdapter().getView(i, null, friends).findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		pick.getTitleBar().getRightGeneralButton().performClick();
		TestBackend.waitFor(pick::isFinishing);
		// Creating the group goes straight into its chat.
		assertEquals(GroupChattingActivity.class.getName(), nextStartedActivity(pick).getComponent().getClassName());
		// Added members are told. ivy's peer receives a record with that type code.
		TestBackend.waitFor(() -> ivy.received.stream().anyMatch(m -> "46".equals(m[2])));

		RecyclerView groups = home.findViewById(R.id.groupchat_groups_list_listView);
		// The new group is the only row in hal's groups list.
		TestBackend.waitFor(() -> groups.getChildCount() == 1);
		String name = ((TextView) groups.getChildAt(0).findViewById(R.id.groupchat_groups_list_item_nameView)).getText().toString();
		// The name is passed as the message, so a failure shows the actual group name.
		assertTrue(name, name.contains("ivy") && name.contains("jon"));
		groups.getChildAt(0).findViewById(R.id.groupchat_groups_list_item_contentLL).performClick();
		assertEquals(GroupChattingActivity.class.getName(), nextStartedActivity(home).getComponent().getClassName());
	}
}
