/*
 * Exercises LoginActivity against the test backend: an empty password and a wrong one are refused
 * without leaving the form, a right login turns on auto-login so a later launch through the splash
 * reaches the main screen, a second login of the same account from elsewhere sends the app back to
 * the login screen, and Back asks before closing. fill builds a fresh login screen, types the mail
 * and password and presses submit, returning the screen so each test can inspect errors, toasts
 * and started activities.
 */
package com.selsatec.chat.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.more.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.intent.SharedPrefs;

/** The login form: refusals stay on the form, a right login opens the main screen and is kept for the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class LoginTest extends BackendServerTestBase
{
	private static LoginActivity fill(String mail, String password)
	{
		// A new activity is built on each call, so one test step's form state never carries into
		// the next.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_form_uidEdit)).setText(mail);
		((EditText) login.findViewById(R.id.login_form_passwordEdit)).setText(password);
		// The click only starts the login; callers that need the server's answer wait for its
		// effects themselves.
		login.findViewById(R.id.login_form_submigBtn).performClick();
		return login;
	}

	@Test
	public void emptyOrWrongPasswordShowsTheErrorAndStays()
	{
		TestBackend.register("h1-login@example.com", "lin", "secret1");
		// An empty password is stopped on the form before anything is sent, so the field's error
		// is there at once with no waiting.
		LoginActivity empty = fill("h1-login@example.com", "");
		assertEquals(empty.getString(R.string.login_form_validate_login_psw_length_less_six),
				((EditText) empty.findViewById(R.id.login_form_passwordEdit)).getError().toString());
		assertNull(shadowOf(empty).getNextStartedActivity());

		LoginActivity wrong = fill("h1-login@example.com", "wrong-one");
		// A wrong password does reach the server, so the test waits for the refusal toast before
		// checking that nothing started, the screen stays open and no login info was saved.
		TestBackend.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertFalse(wrong.isFinishing());
		assertNull(SharedPrefs.getLoginInfo(wrong));
	}

	@Test
	public void rightLoginIsSavedAndTheNextStartLogsInByItself() throws Exception
	{
		TestBackend.register("h1-login@example.com", "lin", "secret1");
		assertEquals(MainActivity.class.getName(), TestBackend.loginApp("h1-login@example.com", "secret1").getComponent().getClassName());
		YourApplication app = (YourApplication) RuntimeEnvironment.getApplication();
		assertTrue(SharedPrefs.getLoginInfo(app).isAutoLogin());

		PackageManager pm = app.getPackageManager();
		// Permissions are granted and the guide is marked as seen, so the splash neither asks for
		// permissions nor opens the guide.
		TestBackend.grantRequestedPermissions();
		HelpActivity.ViewPagerAdapter.markFirstRunDone(app);
		LaunchScreenActivity splash = Robolectric.buildActivity(LaunchScreenActivity.class, pm.getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// The main looper's clock moves on three seconds so that delayed work posted by the splash
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), TestBackend.nextStartedActivity(splash).getComponent().getClassName());
	}

	@Test
	public void kickOutByALoginElsewhereEndsTheSessionOnTheLoginScreen()
	{
		TestBackend.register("h1-kick@example.com", "kik", "secret1");
		LoginActivity login = fill("h1-kick@example.com", "secret1");
		// The main screen's intent is taken off the queue so that the next one read is the one
		// caused by the second login.
		TestBackend.nextStartedActivity(login);
		// A second Peer built with the same credentials logs the account in outside the app.
		TestBackend.Peer elsewhere = new TestBackend.Peer("h1-kick@example.com", "secret1");
		assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedActivity(login).getComponent().getClassName());
		// Being kicked out also turns auto-login off, so a later start would show the form again.
		assertFalse(SharedPrefs.getLoginInfo(login).isAutoLogin());
		assertTrue(elsewhere.im.isLoggedIn());
	}

	@Test
	public void backLeavesTheApp()
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		// The positive button confirms leaving; idling lets any work the click queued run before
		// the finishing check.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}
}
