/*
 * Tests the main search across friends, groups and chat messages, using data built on the test
 * backend. The user is befriended with one peer, four groups are created with that peer as member,
 * and the peer sends three IM messages, two of them containing the keyword. The main screen must
 * have synced four groups and one friend before the search starts. Result rows are read as the
 * name-view texts of the recycler's children, with rows that have no name view reported as
 * "+more", so a whole result list compares to one list of strings. See-more opens the full group
 * list, and the chat row opens the matching messages.
 */
package com.selsatec.chat.logic.search;

import static backend.TestBackend.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.android.widget.SearchInputView;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The search from the main screen: friends and groups by name, chat messages by text, "see more". */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class SearchMainTest extends BackendServerTestBase
{
	/** The texts of the result rows' name views (or see-more rows, as "+more"). */
	private static List<String> rows(Activity search)
	{
		// Only the recycler's attached children are read, so rows that are not laid out are not
		// counted.
		RecyclerView list = search.findViewById(R.id.search_result_fragment_recyclerView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView name = list.getChildAt(i).findViewById(R.id.search_result_item_nameView);
			// A see-more row has no name view, which is how it is told apart.
			rows.add(name != null ? name.getText().toString() : "+more");
		}
		return rows;
	}

	private static void type(Activity search, String keyword)
	{
		((SearchInputView) search.findViewById(R.id.search_input_toolbar_search_input_view)).getEditView().setText(keyword);
	}

	private static View row(Activity search, String text)
	{
		RecyclerView list = search.findViewById(R.id.search_result_fragment_recyclerView);
		// indexOf gives -1 for a missing text, and getChildAt(-1) returns null, so a missing row
		// fails at the caller's performClick.
		return list.getChildAt(rows(search).indexOf(text));
	}

	@Test
	public void findsFriendsGroupsAndMessagesWithSeeMore() throws Exception
	{
		TestBackend.register("sm-ray@example.com", "ray", "secret1");
		TestBackend.Peer pia = TestBackend.registerPeer("sm-pia@example.com", "pia", "secret1");
		// The user also logs in over IM so the friendship can be made, and is logged out again
		// before the app logs in as the same user.
		TestBackend.Peer ray = new TestBackend.Peer("sm-ray@example.com", "secret1");
		TestBackend.befriend(pia, ray);
		ray.im.logout();
		GroupMemberEntity member = new GroupMemberEntity();
		member.setUser_uid(pia.user.getUser_uid());
		member.setNickname("pia");
		// Four groups are one more than the main search lists per section, so see-more must
		// appear.
		for (int i = 0; i < 4; i++)
			HttpRestHelper.submitCreateGroup(ray.user.getUser_uid(), "ray", new ArrayList<>(List.of(member)));
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("sm-ray@example.com", "secret1")).setup().get();
		// The search reads the app's local providers, so it waits until they hold all four groups
		// and the one friend.
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getGroupsProvider().getGroupCount() == 4
				&& MyApplication.getInstance().getAppComponent().getFriendsProvider().getFriendCount() == 1);
		String rayUid = ray.user.getUser_uid();
		for (String text : new String[]{"pizza tonight?", "hello", "more pizza"})
			pia.im.send("{\"f\":\"" + pia.user.getUser_uid() + "\",\"t\":\"" + rayUid + "\",\"ty\":0,\"m\":\"" + text + "\"}", rayUid, true, null, 3);

		ViewGroup bar = home.getTitleBar();
		Button searchButton = null;
		// The search button has no id lookup here and is found by its background drawable; if none
		// matches, searchButton stays null and the click throws.
		for (View v : bar.getTouchables())
			if (v instanceof Button && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.common_title_btn_search)
				searchButton = (Button) v;
		searchButton.performClick();
		SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class, nextStartedActivity(home)).setup().get();
		type(search, "pi");
		// one friend; three of the four groups and "see more"; one chat with two messages
		TestBackend.waitFor(() -> rows(search).equals(List.of("pia", "pia", "pia", "pia", "+more", "pia")));

		row(search, "+more").performClick();
		SearchGroupsActivity groups = Robolectric.buildActivity(SearchGroupsActivity.class, nextStartedActivity(search)).setup().get();
		TestBackend.waitFor(() -> rows(groups).equals(List.of("pia", "pia", "pia", "pia")));

		RecyclerView list = search.findViewById(R.id.search_result_fragment_recyclerView);
		// Index 5 is the chat row, following the friend, the three groups and see-more.
		list.getChildAt(5).performClick();
		SearchMsgsDetailActivity messages = Robolectric.buildActivity(SearchMsgsDetailActivity.class, nextStartedActivity(search)).setup().get();
		TestBackend.waitFor(() -> rows(messages).size() == 2);
		RecyclerView found = messages.findViewById(R.id.search_result_fragment_recyclerView);
		// The later matching message, "more pizza", is expected first.
		assertEquals("more pizza", ((TextView) found.getChildAt(0).findViewById(R.id.search_result_item_moreInfoView)).getText().toString());
	}
}
