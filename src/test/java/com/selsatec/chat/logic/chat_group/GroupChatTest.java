/*
 * Tests group and world-channel chat end to end. Accounts are registered on the test backend, one
 * peer creates a group over REST, and the app logs in as another member and opens the group chat
 * screen from an intent. Messages the app sends are read as JSON on each peer's IM connection.
 * Messages from peers arrive through im.send, and admin actions come through bob's REST calls.
 * Their effects are checked in the list adapter's last item and in the title.
 */
package com.selsatec.chat.logic.chat_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetChooseActivity;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import app.intent.ActivityIntents;
import app.intent.SharedPrefs;

/** Group chat as its members use it: messages both ways, @mention, rename and member lines, the world channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class GroupChatTest extends BackendServerTestBase
{
	private static void login(String mail) throws Exception
	{
		// Permissions are granted before MainActivity is set up, and every account in this class
		// uses the same password.
		TestBackend.grantRequestedPermissions();
		Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp(mail, "secret1")).setup();
	}

	private static String groupMessage(String from, String gid, String nick, String text)
	{
		// The arguments are pasted in without escaping, so they must hold no quotes or
		// backslashes; groupMessage("u1", "g1", "gc", "yes!") gives
		// {"f":"u1","t":"g1","m":"yes!","ty":0,"cy":2,"nickName":"gc"}.
		return "{\"f\":\"" + from + "\",\"t\":\"" + gid + "\",\"m\":\"" + text + "\",\"ty\":0,\"cy\":2,\"nickName\":\"" + nick + "\"}";
	}

	private static String lastText(ListView list)
	{
		// The last row is read through the adapter, so the list must hold at least one message; an
		// empty one would ask for index -1.
		return ((Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText();
	}

	@Test
	public void membersChatMentionAndSeeRenameAndMemberLines() throws Exception
	{
		String appUid = TestBackend.register("grp-ga@example.com", "ga", "secret1");
		TestBackend.register("grp-gb@example.com", "gb", "secret1");
		TestBackend.Peer carol = TestBackend.registerPeer("grp-gc@example.com", "gc", "secret1");
		TestBackend.Peer bob = new TestBackend.Peer("grp-gb@example.com", "secret1");
		String bobUid = bob.user.getUser_uid(), carolUid = carol.user.getUser_uid();
		ArrayList<GroupMemberEntity> members = new ArrayList<>();
		// The member list holds the app's user and carol; bob's uid and nickname go to
		// submitCreateGroup as the creating user.
		for (String[] u : new String[][]{{appUid, "ga"}, {carolUid, "gc"}})
		{
			GroupMemberEntity m = new GroupMemberEntity();
			m.setUser_uid(u[0]);
			m.setNickname(u[1]);
			members.add(m);
		}
		// The REST call's return value is a JSON string, parsed into the GroupEntity whose id and
		// name the screen is opened with.
		GroupEntity group = HttpRestHelper.parseGroupEntity((String) HttpRestHelper.submitCreateGroup(bobUid, "gb", members).getReturnValue());
		String gid = group.getG_id();
		login("grp-ga@example.com");
		// Waits until the app's groups provider knows the group, before its chat screen is built.
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(gid) != null);

		GroupChattingActivity chat = Robolectric.buildActivity(GroupChattingActivity.class,
				ActivityIntents.createGroupChattingIntent(RuntimeEnvironment.getApplication(), gid, group.getG_name())).setup().get();
		// typing "@" opens the member chooser; bob is picked
		EditText edit = chat.findViewById(R.id.multi_chatting_list_view_msgEdit);
		// Inserting "@" is enough for the chat to start TargetChooseActivity for a result, which
		// is then built by hand.
		edit.getText().insert(0, "@");
		Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(TargetChooseActivity.class, choose).setup().get();
		RecyclerView rows = chooser.findViewById(R.id.target_choose_list_listView);
		TestBackend.waitFor(() -> rows.getChildCount() >= 2);
		// Only laid-out children are searched, hence the wait for at least two rows; the row
		// showing "gb" is clicked.
		for (int i = 0; i < rows.getChildCount(); i++)
			if ("gb".equals(((TextView) rows.getChildAt(i).findViewById(R.id.target_choose_list_item_nameView)).getText().toString()))
				rows.getChildAt(i).findViewById(R.id.target_choose_list_item_contentLL).performClick();
		chooser.findViewById(R.id.widget_title_right_btn).performClick();
		// Robolectric does not pass results between activities it builds separately, so the
		// chooser's result is handed to the chat here.
		shadowOf(chat).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		edit.append("lunch?");
		assertEquals("@gb lunch?", edit.getText().toString());
		chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
		for (TestBackend.Peer member : new TestBackend.Peer[]{bob, carol})
		{
			// Both bob and carol must receive a type-45 message for the group, carrying the text
			// and an at field that includes bob's uid.
			JsonObject body = JsonParser.parseString(member.nextMessage(45)[1]).getAsJsonObject();
			assertEquals(gid, body.get("t").getAsString());
			assertEquals("@gb lunch?", body.get("m").getAsString());
			assertTrue(body.get("at").toString().contains(bobUid));
		}

		// carol's message reaches the open chat
		ListView list = chat.findViewById(R.id.multi_chatting_list_view_listView);
		// carol's type-44 message must become the last row of the open chat.
		carol.im.send(groupMessage(carolUid, gid, "gc", "yes!"), "0", true, null, 44);
		TestBackend.waitFor(() -> "yes!".equals(lastText(list)));

		// bob renames the group and removes carol: the title follows, the lines appear
		bob.restCall(() -> HttpRestHelper.updateGroupName("Lunch club", gid, bobUid, "gb"));
		TextView title = chat.findViewById(R.id.multi_chatting_list_view_titileView);
		TestBackend.waitFor(() -> "Lunch club".equals(title.getText().toString()));
		// The rename must change the title and add a line that names the new group name.
		assertTrue(lastText(list).contains("Lunch club"));
		// A single member row of group id, carol's uid and her nickname; the same row is first
		// removed, then invited back.
		ArrayList<Object> row = new ArrayList<>(Arrays.asList(gid, carolUid, "gc"));
		bob.restCall(() -> HttpRestHelper.submitRemoveGroupMembers(bobUid, "gb", gid, new ArrayList<>(Arrays.asList(row))));
		TestBackend.waitFor(() -> lastText(list).contains("removed"));
		bob.restCall(() -> HttpRestHelper.submitInviteGroupMembers("0", bobUid, "gb", gid, new ArrayList<>(Arrays.asList(row))));
		TestBackend.waitFor(() -> lastText(list).contains("invited"));
	}

	@Test
	public void worldChannelReachesEveryoneOnlineAndCanBeMuted() throws Exception
	{
		TestBackend.register("wc-a@example.com", "wa", "secret1");
		TestBackend.Peer bob = TestBackend.registerPeer("wc-b@example.com", "wb", "secret1");
		login("wc-a@example.com");
		// The world channel is opened as a group with id "-1"; the app's message must reach bob as
		// type 45 with t set to "-1".
		GroupChattingActivity chat = Robolectric.buildActivity(GroupChattingActivity.class,
				ActivityIntents.createGroupChattingIntent(RuntimeEnvironment.getApplication(), "-1", "World")).setup().get();
		((EditText) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText("hello world");
		chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
		JsonObject body = JsonParser.parseString(bob.nextMessage(45)[1]).getAsJsonObject();
		assertEquals("-1", body.get("t").getAsString());
		assertEquals("hello world", body.get("m").getAsString());

		ListView list = chat.findViewById(R.id.multi_chatting_list_view_listView);
		bob.im.send(groupMessage(bob.user.getUser_uid(), "-1", "wb", "hi from bob"), "0", true, null, 44);
		TestBackend.waitFor(() -> "hi from bob".equals(lastText(list)));

		// Sound is on for the channel until the silence button is tapped, which turns it off in
		// SharedPrefs.
		assertTrue(SharedPrefs.isGroupSoundEnabled(chat, "-1"));
		chat.findViewById(R.id.multi_chatting_list_view_silenceBtn).performClick();
		assertFalse(SharedPrefs.isGroupSoundEnabled(chat, "-1"));
	}
}
