package com.selsatec.chat.logic.sns_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import backend.TestBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.LoginInfo2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.intent.ActivityIntents;

/** A friend's page and the chat info: the remark saved on the server and shown; deleting the friend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class FriendPageTest
{
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = TestBackend.start();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	private static Intent next(Activity from)
	{
		Intent[] next = new Intent[1];
		TestBackend.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void remarkSavedAndShownThenFriendDeleted() throws Exception
	{
		TestBackend.register("fp-fay@example.com", "fay", "secret1");
		TestBackend.register("fp-gus@example.com", "gus", "secret1");
		TestBackend.Peer fay = new TestBackend.Peer("fp-fay@example.com", "secret1");
		TestBackend.register("fp-ida@example.com", "ida", "secret1");
		TestBackend.Peer gus = new TestBackend.Peer("fp-gus@example.com", "secret1");
		TestBackend.Peer ida = new TestBackend.Peer("fp-ida@example.com", "secret1");
		TestBackend.befriend(gus, fay);
		TestBackend.befriend(ida, fay);
		fay.im.logout();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp("fp-fay@example.com", "secret1")).setup().get();
		String gusUid = gus.user.getUser_uid();
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(gusUid) != null);
		UserEntity cached = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(gusUid);

		FriendInfoActivity page = Robolectric.buildActivity(FriendInfoActivity.class, ActivityIntents.createFriendInfoIntent(home, cached)).setup().get();
		page.findViewById(R.id.sns_friend_list_form_item_setRemarkBtn).performClick();
		Intent editIntent = next(page);
		FriendRemarkEditActivity edit = Robolectric.buildActivity(FriendRemarkEditActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.sns_friend_remark_edit_form_remarkView)).setText("Uncle Gus");
		edit.getTitleBar().getRightGeneralButton().performClick();
		TestBackend.waitFor(edit::isFinishing);
		shadowOf(page).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Uncle Gus", ((TextView) page.findViewById(R.id.sns_friend_info_form_nickNameView)).getText().toString());
		assertTrue(((String) HttpRestHelper.queryFriendList(fay.user.getUser_uid()).getReturnValue()).contains("\"friendRemark\":\"Uncle Gus\""));
		ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, ActivityIntents.createChatInfoIntent(home, gusUid, "gus")).setup().get();
		assertEquals("Uncle Gus", ((TextView) info.findViewById(R.id.sns_chat_info_activity_nickNameView)).getText().toString());

		page.showPopMenu();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.sns_friend_info_popmenu_dialog_btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(gusUid) == null);

		// ida deletes fay on her side: fay's friends tab drops her when it reloads
		HttpRestHelper.submitLogin(login("fp-ida@example.com"));
		HttpRestHelper.deleteFriend(ida.user.getUser_uid(), fay.user.getUser_uid());
		HttpRestHelper.submitLogin(login("fp-fay@example.com"));
		((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.main_bottom_nav_friends);
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().getFriendCount() == 0);
		// gus's side on the server
		HttpRestHelper.submitLogin(login("fp-gus@example.com"));
		assertEquals("[]", HttpRestHelper.queryFriendList(gusUid).getReturnValue());
	}

	private static LoginInfo2 login(String mail)
	{
		LoginInfo2 login = new LoginInfo2();
		login.setLoginName(mail);
		login.setLoginPsw("secret1");
		return login;
	}
}
