/*
 * Tests the My tab of the main screen against the test backend. The header must show the logged-in
 * user, the sound switch is kept per user, and the version button compares the app's code with the
 * server's latest code. Help must close without side effects, and logout must end both the HTTP
 * session and the IM connection. openMyTab is public and is reused by the About, profile and QR
 * tests, which must register their mail with the password "secret1" first. The version test
 * changes the static BackendServer.latestVersionCode and restores it in finally, so later tests
 * see the old value.
 */
package com.selsatec.chat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.LoginActivity;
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

import java.io.File;

import app.im.CommandClient;
import app.intent.SharedPrefs;
import app.util.AppRestarter;

/** The My tab: the user, the sound switch, the version check, help and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class MyTabTest extends BackendServerTestBase
{
	/** Registers this class's user (once on the server) and opens its My tab. */
	private static MainActivity openMine()
	{
		// Every test in this class logs in with this same mail.
		TestBackend.register("h1-my@example.com", "myname", "secret1");
		return openMyTab("h1-my@example.com");
	}

	/** Logs in through the login screen and opens the My tab of the main screen. */
	public static MainActivity openMyTab(String mail)
	{
		// loginApp builds the intent that starts the main screen already logged in, with the
		// password fixed to "secret1".
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp(mail, "secret1")).setup().get();
		((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.main_bottom_nav_my);
		// Selecting the navigation item posts work to the main looper, and idling runs it so the
		// pager has switched before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Page 4 of the content pager must be the My tab; if the item maps elsewhere, this fails
		// here and not in a later lookup.
		assertEquals(4, ((ViewPager) home.findViewById(R.id.contentViewPager)).getCurrentItem());
		return home;
	}

	/** Clicks the button and waits for a new alert dialog. */
	private static AlertDialog clickForDialog(MainActivity home, int button)
	{
		// The dialog from before the click is remembered, so an earlier dialog is not mistaken for
		// the answer. The wait polls because the answer may only arrive after a server reply.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		home.findViewById(button).performClick();
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void myTabShowsTheUserKeepsSoundPerUserAndChecksTheVersion() throws Exception
	{
		MainActivity home = openMine();
		UserEntity me = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		assertEquals("myname", ((TextView) home.findViewById(R.id.main_more_settings_currentUserInfoView)).getText().toString());
		assertEquals("Chat ID: " + me.getUser_uid(), ((TextView) home.findViewById(R.id.main_more_settings_kchatIdView)).getText().toString());

		// Sound starts enabled, and this button turns it off. Switching the local user to a
		// different uid must read enabled again, which shows the flag is stored per uid. The real
		// user is then put back for the rest of the test.
		assertTrue(((CheckBox) home.findViewById(R.id.sms_block_info_switch)).isChecked());
		home.findViewById(R.id.main_more_settings_recordLoginNameBtn).performClick();
		assertFalse(SharedPrefs.isAppSoundEnabled(home));
		UserEntity other = new UserEntity();
		other.setUser_uid("h1-other-uid");
		MyApplication.getInstance().getAppComponent().setLocalUserInfo(other);
		assertTrue(SharedPrefs.isAppSoundEnabled(home));
		MyApplication.getInstance().getAppComponent().setLocalUserInfo(me);

		// The server's value is saved so that the finally block can restore it.
		int latest = BackendServer.latestVersionCode;
		try
		{
			// Equal codes must give the "is latest" message, while a server code one higher gives
			// the update dialog.
			BackendServer.latestVersionCode = AppRestarter.getAppVersionCode();
			assertEquals(home.getString(R.string.main_more_version_check_is_latest),
					shadowOf(clickForDialog(home, R.id.main_more_settings_currentVersionBtn)).getMessage().toString());
			BackendServer.latestVersionCode = AppRestarter.getAppVersionCode() + 1;
			AlertDialog update = clickForDialog(home, R.id.main_more_settings_currentVersionBtn);
			assertEquals(home.getString(R.string.login_form_have_latest_version), shadowOf(update).getTitle().toString());
			// "update now" downloads the stand-in's file and opens the installer on it
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The installer is opened with ACTION_VIEW, and the download is cached as
			// apk/update_<code>.apk; for a server code of 8 that is apk/update_8.apk. Its length
			// must match the literal's length.
			assertEquals(Intent.ACTION_VIEW, TestBackend.nextStartedActivity(home).getAction());
			assertEquals("stand-in apk".length(), new File(home.getCacheDir(), "apk/update_" + BackendServer.latestVersionCode + ".apk").length());
		}
		finally
		{
			// Restoring the code keeps the other tests from seeing a newer server version.
			BackendServer.latestVersionCode = latest;
		}
	}

	@Test
	public void helpFromMyJustCloses()
	{
		MainActivity home = openMine();
		home.findViewById(R.id.main_more_settings_helpBtn).performClick();
		HelpActivity guide = Robolectric.buildActivity(HelpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		// Passing false skips smooth scrolling, so the last page is current at once, and idling
		// lets the pager's listeners run.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		// Opened from My, the guide just finishes: it starts nothing and leaves the first-run flag
		// unwritten.
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).contains("isFirstIn"));
	}

	@Test
	public void logoutLeavesServerAndImAndReturnsToLogin()
	{
		MainActivity home = openMine();
		// This precondition proves that the IM connection is up, so the later wait really observes
		// a logout.
		assertTrue(CommandClient.getClient().isLoggedIn());
		clickForDialog(home, R.id.main_more_settings_exitSystemBtn).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Auto login must be cleared so that the next launch stops at the login form.
		assertFalse(SharedPrefs.getLoginInfo(home).isAutoLogin());
		// The IM logout finishes asynchronously, so it is polled for rather than asserted.
		TestBackend.waitFor(() -> !CommandClient.getClient().isLoggedIn());
		// the server has dropped the session: the old token no longer works
		TestBackend.waitFor(() -> !HttpRestHelper.submitUpdateWhatsUp("after logout", "").isSuccess());
		// The cached local user must be cleared as well.
		assertNull(MyApplication.getInstance().getAppComponent().getLocalUserInfo());
	}
}
