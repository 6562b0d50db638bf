/*
 * Drives a group's info screen against the test backend, acting as lou. Three groups are created
 * on the server first. In two of them lou is the owner, and the third belongs to mia. lou then
 * renames, sets the notice and sets a nickname in one group. That group's members are changed and
 * its ownership is transferred to ned. lou then joins mia's group from a shared card and quits it,
 * and dismisses the other group. Each change is checked three ways: on the screen, on the server,
 * and in the records that the other members' peers receive. Helpers share one pattern: click a
 * button, take the started intent, build the screen, then hand its result back to the info screen.
 */
package com.selsatec.chat.logic.sns_group;

import static backend.TestBackend.editInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.qrcode.QRCodeGenerateActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import app.intent.ActivityIntents;

/** A group's info screen and members: edits, member changes, owner transfer, quit, dismiss; QR card; joining from a card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class GroupInfoTest extends BackendServerTestBase
{
	/** Creates a group on the server as the user HttpRestHelper is logged in as. */
	private static String createGroup(TestBackend.Peer owner, TestBackend.Peer... members)
	{
		// The rows list only the given members. The owner is passed to the create call separately.
		ArrayList<GroupMemberEntity> rows = new ArrayList<>();
		for (TestBackend.Peer p : members)
		{
			GroupMemberEntity m = new GroupMemberEntity();
			m.setUser_uid(p.user.getUser_uid());
			m.setNickname(p.user.getNickname());
			rows.add(m);
		}
		// The server's reply is a JSON group, and only its gid is kept.
		return HttpRestHelper.parseGroupEntity((String) HttpRestHelper.submitCreateGroup(owner.user.getUser_uid(), owner.user.getNickname(), rows)
				.getReturnValue()).getG_id();
	}

	private static GroupInfoActivity openInfo(MainActivity home, String gid)
	{
		// Groups reach the app's cache asynchronously after login. The info screen is opened only
		// from the cached entity.
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(gid) != null);
		GroupEntity g = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(gid);
		return Robolectric.buildActivity(GroupInfoActivity.class, ActivityIntents.createGroupInfoIntent(home, g)).setup().get();
	}

	private static void confirm(Activity activity, int button)
	{
		// The button must open a confirm dialog. The latest alert dialog is taken to be that one,
		// and it is accepted.
		activity.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the member screen the button starts, ticks the rows with the given names, submits; returns its result to info. */
	private static void pickMembers(Activity info, int button, String... names)
	{
		info.findViewById(button).performClick();
		Intent intent = TestBackend.nextStartedActivity(info);
		GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
		ListView list = members.findViewById(R.id.groupchat_groupmember_list_listView);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Each row is built fresh from the adapter rather than laid out. A name matches if it is
		// any of the given names.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.groupchat_groupmember_list_item_nameView)).getText().toString();
			if (java.util.Arrays.asList(names).contains(name))
				row.findViewById(R.id.groupchat_groupmember_list_item_contentLL).performClick();
		}
		// The title bar's right button submits the ticked rows.
		members.getTitleBar().getRightGeneralButton().performClick();
		TestBackend.waitFor(members::isFinishing);
		// The member screen's result goes back to the info screen, which acts on the chosen
		// members.
		shadowOf(info).receiveResult(intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
	}

	@Test
	public void ownerEditsMembersTransfersThenJoinsQuitsAndDismisses() throws Exception
	{
		for (String name : new String[]{"lou", "mia", "ned"})
			TestBackend.register("gi-" + name + "@example.com", name, "secret1");
		// These three peers log in only after all three accounts are registered.
		TestBackend.Peer ned = new TestBackend.Peer("gi-ned@example.com", "secret1");
		TestBackend.Peer lou = new TestBackend.Peer("gi-lou@example.com", "secret1");
		// Being lou's friend puts ned among the people lou can invite later.
		TestBackend.befriend(ned, lou);
		TestBackend.Peer mia = new TestBackend.Peer("gi-mia@example.com", "secret1");
		// lou has no part in this group, owned by mia with ned in it. lou joins it later from a
		// card.
		String carded = createGroup(mia, ned);
		lou.im.logout();
		// lou's REST login makes lou the creator and owner of the next two groups.
		TestBackend.restLogin("gi-lou@example.com", "secret1");
		String owned = createGroup(lou, mia);
		String dismissed = createGroup(lou, mia);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("gi-lou@example.com", "secret1")).setup().get();

		GroupInfoActivity info = openInfo(home, owned);
		editInDialog(info, R.id.groupchat_groupinfo_groupNameBtn, R.id.groupchat_groupinfo_edit_gnameView, "Hikers");
		TestBackend.waitFor(() -> "Hikers".equals(((TextView) info.findViewById(R.id.groupchat_groupinfo_groupName_text)).getText().toString()));
		// The rename reaches the other member. mia's peer gets a record whose body holds the new
		// name.
		TestBackend.waitFor(() -> mia.received.stream().anyMatch(m -> "51".equals(m[2]) && m[1].contains("Hikers")));
		editInDialog(info, R.id.groupchat_groupinfo_notice_LL, R.id.groupchat_groupinfo_edit_noticeView, "Meet at nine");
		TestBackend.waitFor(() -> "Meet at nine".equals(((TextView) info.findViewById(R.id.groupchat_groupinfo_noticeView)).getText().toString()));
		// A further dialog is still showing after the notice edit, and its negative button closes
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		editInDialog(info, R.id.groupchat_groupinfo_nickNameInGroupBtn, R.id.groupchat_groupinfo_edit_nickname_in_groupView, "Captain");
		TestBackend.waitFor(() -> "Captain".equals(((TextView) info.findViewById(R.id.groupchat_groupinfo_nickNameInGroup_text)).getText().toString()));
		// All three edits are read back from the server. The query is made with lou's uid, so the
		// nickname in the group is lou's own.
		GroupEntity onServer = HttpRestHelper.parseGroupEntity((String) HttpRestHelper.queryGroupInfo(owned, lou.user.getUser_uid()).getReturnValue());
		assertEquals("Hikers", onServer.getG_name());
		assertEquals("Meet at nine", onServer.getG_notice());
		assertEquals("Captain", onServer.getNickname_ingroup());

		// Submitting mia on the members screen sends mia a record of its own type code.
		pickMembers(info, R.id.groupchat_groupinfo_membersBtn, "mia");
		TestBackend.waitFor(() -> mia.received.stream().anyMatch(m -> "48".equals(m[2])));
		pickMembers(info, R.id.groupchat_groupinfo_inviteBtn, "ned");
		TestBackend.waitFor(() -> ned.received.stream().anyMatch(m -> "46".equals(m[2]) && m[1].contains(owned)));
		// The group started as lou and mia. mia then left and ned was invited, so the count label
		// reads 2, followed by 人.
		assertEquals("2人", ((TextView) info.findViewById(R.id.groupchat_groupinfo_members_count)).getText().toString());
		pickMembers(info, R.id.groupchat_groupinfo_invite_transferBtn, "ned");
		// After ownership passes to ned, the member buttons row is still visible to lou.
		assertEquals(View.VISIBLE, info.findViewById(R.id.groupchat_groupinfo_memberBtns_ll).getVisibility());
		// The server now names ned as the group's owner.
		assertEquals(ned.user.getUser_uid(), HttpRestHelper.parseGroupEntity((String) HttpRestHelper.queryGroupInfo(owned, null).getReturnValue()).getG_owner_user_uid());

		info.findViewById(R.id.groupchat_groupinfo_qrcodeBtn).performClick();
		Intent qr = TestBackend.nextStartedActivity(info);
		assertEquals(QRCodeGenerateActivity.class.getName(), qr.getComponent().getClassName());
		// The QR screen is only built from its intent. The test checks only that it starts.
		Robolectric.buildActivity(QRCodeGenerateActivity.class, qr).setup();

		// the group card another member shares in a chat: "<gid>_<sharer uid>"
		JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class,
				ActivityIntents.createJoinGroupIntent(home, carded + "_" + mia.user.getUser_uid(), 1)).setup().get();
		// The join screen is ready once the loaded group's name view shows "ned".
		TestBackend.waitFor(() -> "ned".equals(((TextView) join.findViewById(R.id.groupchat_join_group_nameView)).getText().toString()));
		join.findViewById(R.id.groupchat_join_group_okBtn).performClick();
		assertEquals(GroupChattingActivity.class.getName(), TestBackend.nextStartedActivity(join).getComponent().getClassName());
		// Joining tells the owner: mia's peer receives a record naming lou.
		TestBackend.waitFor(() -> mia.received.stream().anyMatch(m -> "47".equals(m[2]) && m[1].contains("lou")));

		GroupInfoActivity cardedInfo = openInfo(home, carded);
		// lou is a plain member of the carded group, so lou quits it. The info screen finishes
		// with result code 2002 and the group leaves the cache.
		confirm(cardedInfo, R.id.groupchat_groupinfo_invite_exitGroupBtn);
		TestBackend.waitFor(cardedInfo::isFinishing);
		assertEquals(2002, shadowOf(cardedInfo).getResultCode());
		assertNull(MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(carded));

		GroupInfoActivity dismissedInfo = openInfo(home, dismissed);
		// lou owns the dismissed group. Dismissing it finishes the screen with 2001, and mia is
		// told with a record that holds the gid.
		confirm(dismissedInfo, R.id.groupchat_groupinfo_invite_dismissBtn);
		TestBackend.waitFor(dismissedInfo::isFinishing);
		assertEquals(2001, shadowOf(dismissedInfo).getResultCode());
		TestBackend.waitFor(() -> mia.received.stream().anyMatch(m -> "49".equals(m[2]) && m[1].contains(dismissed)));
	}
}
