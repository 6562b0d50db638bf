/*
 * Checks the friend page against the test backend. Three accounts are registered, and gus and ida
 * are each befriended with fay. The app then logs in as fay, and the test walks one chain of
 * screens: the friend page, the remark editor, the chat info, and the delete menu. After each step
 * it checks both the app's friend cache and the server's friend list. Every screen is built by
 * hand with Robolectric, so each result of a screen opened for a result is handed back explicitly.
 * The backend steps are run as each account in turn, by switching the REST login.
 */
package com.selsatec.chat.logic.sns_friend;

import static backend.TestBackend.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;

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
public class FriendPageTest extends BackendServerTestBase
{
	@Test
	public void remarkSavedAndShownThenFriendDeleted() throws Exception
	{
		// Each peer is a registered account with its own connection, which the test can drive or
		// inspect.
		TestBackend.Peer fay = TestBackend.registerPeer("fp-fay@example.com", "fay", "secret1");
		TestBackend.Peer gus = TestBackend.registerPeer("fp-gus@example.com", "gus", "secret1");
		TestBackend.Peer ida = TestBackend.registerPeer("fp-ida@example.com", "ida", "secret1");
		// gus and ida become fay's friends on the server before the app starts, so both are in the
		// list that fay's app loads.
		TestBackend.befriend(gus, fay);
		TestBackend.befriend(ida, fay);
		// fay's own peer connection is closed before the app logs in as her. gus and ida keep
		// theirs.
		fay.im.logout();
		String gusUid = gus.user.getUser_uid();
		// The helper returns the main screen only once gus's uid is listed. This means the cache
		// lookup on the next line finds him.
		MainActivity home = TestBackend.openMainScreenWithFriendListed("fp-fay@example.com", "secret1", gusUid);
		// The page is opened with this cached entity, not with the server's, so the remark shown
		// afterwards comes from the page updating its own view.
		UserEntity cached = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(gusUid);

		FriendInfoActivity page = Robolectric.buildActivity(FriendInfoActivity.class, ActivityIntents.createFriendInfoIntent(home, cached)).setup().get();
		// The register time is checked only for its format: a four-digit year, two-digit month and
		// day, then hours and minutes.
		assertTrue(((TextView) page.findViewById(R.id.sns_friend_info_form_registerTimeView)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The remark button starts the editor. That start is taken from the page's queue and built
		// as a separate activity.
		page.findViewById(R.id.sns_friend_list_form_item_setRemarkBtn).performClick();
		Intent editIntent = nextStartedActivity(page);
		FriendRemarkEditActivity edit = Robolectric.buildActivity(FriendRemarkEditActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.sns_friend_remark_edit_form_remarkView)).setText("Uncle Gus");
		edit.getTitleBar().getRightGeneralButton().performClick();
		// The save has not finished when the click returns, so the test polls until the editor
		// finishes itself.
		TestBackend.waitFor(edit::isFinishing);
		// Robolectric does not carry results between separately built activities. The editor's
		// result code and intent are handed to the page here, and the page then updates its
		// nickname view.
		shadowOf(page).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Uncle Gus", ((TextView) page.findViewById(R.id.sns_friend_info_form_nickNameView)).getText().toString());
		// The remark must also have reached the server. The server's friend list for fay carries
		// it as the JSON field friendRemark.
		assertTrue(((String) HttpRestHelper.queryFriendList(fay.user.getUser_uid()).getReturnValue()).contains("\"friendRemark\":\"Uncle Gus\""));
		// The chat info intent is given the plain name "gus". The screen must still show the
		// remark, so it reads the remark from elsewhere.
		ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, ActivityIntents.createChatInfoIntent(home, gusUid, "gus")).setup().get();
		assertEquals("Uncle Gus", ((TextView) info.findViewById(R.id.sns_chat_info_activity_nickNameView)).getText().toString());

		// The popup is found through the application shadow's latest popup window. The popup is
		// not reachable from the page's own views.
		page.showPopMenu();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.sns_friend_info_popmenu_dialog_btn_delete).performClick();
		// Delete asks for confirmation first, and the positive button carries out the delete.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete completes asynchronously. It is done once gus is gone from the app's friend
		// cache.
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(gusUid) == null);
		// After the delete the page starts another screen. Resolving that intent shows it leads
		// back to MainActivity.
		assertEquals(MainActivity.class.getName(), page.getPackageManager().resolveActivity(nextStartedActivity(page), 0).activityInfo.name);

		// ida deletes fay on her side: fay's friends tab drops her when it reloads
		TestBackend.restLogin("fp-ida@example.com", "secret1");
		// The delete runs as ida's REST session, which is why ida is logged in on the line before.
		// fay's session is restored straight after, for the tab reload.
		HttpRestHelper.deleteFriend(ida.user.getUser_uid(), fay.user.getUser_uid());
		TestBackend.restLogin("fp-fay@example.com", "secret1");
		((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.main_bottom_nav_friends);
		// gus was already removed, and ida's delete on the server removes her too. So the reload
		// leaves a count of zero.
		TestBackend.waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().getFriendCount() == 0);
		// gus's side on the server
		TestBackend.restLogin("fp-gus@example.com", "secret1");
		// Checked as gus: the earlier delete removed the friendship on his side too, so his list
		// is the empty JSON array.
		assertEquals("[]", HttpRestHelper.queryFriendList(gusUid).getReturnValue());
	}
}
