/*
 * Walks the app's start-up from the launcher intent with the test backend behind it. A first run
 * with permissions granted goes from the splash to the guide and, from the guide's last page, to
 * login; a later run with the guide marked done and no saved login goes straight to login. A login
 * opens MainActivity, whose bottom bar and pager must stay in step on all five tabs. When the
 * splash's permission request is denied, a dialog that Back cannot dismiss names the camera
 * permission, and its button finishes the splash.
 */
package com.selsatec.chat.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.more.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

/** The app's first screens as a user meets them: splash, guide, login, the main tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class ShellStartTest extends BackendServerTestBase
{
	@Test
	public void firstRunGoesThroughGuideToLogin() throws Exception
	{
		YourApplication app = (YourApplication) RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Permissions are granted before the splash is built, so its check passes and no request
		// dialog interrupts the flow.
		TestBackend.grantRequestedPermissions();
		// The launch intent comes from the package manager so the splash starts the way it would
		// from the home screen.
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());

		Activity splash = Robolectric.buildActivity(LaunchScreenActivity.class, launch).setup().get();
		// Moving the looper's clock three seconds runs the splash's delayed steps; since nothing
		// marks the guide as seen, the splash opens the guide.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		Intent help = shadowOf(splash).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

		HelpActivity guide = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		// The pager jumps straight to its last page, count minus one, where the start button is
		// clicked; false skips the smooth scroll so no animation has to run.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginOpensMainWithFiveTabs() throws Exception
	{
		TestBackend.register("dan@example.com", "dan", "secret1");
		Intent main = TestBackend.loginApp("dan@example.com", "secret1");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
		ViewPager pager = home.findViewById(R.id.contentViewPager);
		int[] tabs = {R.id.main_bottom_nav_alarms, R.id.main_bottom_nav_friends, R.id.main_bottom_nav_groups,
				R.id.main_bottom_nav_mall, R.id.main_bottom_nav_my};
		// Pages are visited from 4 down to 0 because a ViewPager starts on page 0, so beginning
		// there would prove nothing on the first pass.
		for (int page : new int[]{4, 3, 2, 1, 0})
		{
			nav.setSelectedItemId(tabs[page]);
			// Idling lets the pager take up the page change the selection triggers before it is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
		}
	}

	@Test
	public void deniedPermissionsShowADialogWhoseButtonClosesTheApp()
	{
		// the device's platform permission table: camera and microphone are dangerous ones
		for (String name : new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO})
		{
			// Each permission is registered as dangerous, which makes it a runtime permission the
			// splash must request.
			PermissionInfo info = new PermissionInfo();
			info.name = name;
			info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
		}
		// Unlike the other start tests, nothing is granted here, so the splash asks for its
		// permissions.
		LaunchScreenActivity splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		// Every requested permission is answered as denied, with one entry per requested
		// permission and in the same order.
		int[] denied = new int[asked.requestedPermissions.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// The denial goes straight to the activity's callback, as the framework would deliver it
		// after the user refused.
		splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the camera permission's name is checked in the message.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("CAMERA"));
		dialog.onBackPressed(); // Back does not close it: its button is the only way on
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's button closes the app by finishing the splash.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterRunWithoutSavedLoginOpensLogin() throws Exception
	{
		YourApplication app = (YourApplication) RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		TestBackend.grantRequestedPermissions();
		// With the guide marked done and no login saved, the splash should skip both the guide and
		// the main screen.
		HelpActivity.ViewPagerAdapter.markFirstRunDone(app);

		Activity splash = Robolectric.buildActivity(LaunchScreenActivity.class, pm.getLaunchIntentForPackage(app.getPackageName())).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
