/*
 * Drives the About screen end to end under Robolectric. A registered user logs in and opens the My
 * tab, then reaches About through the intent that the main screen queued. Terms open in the shared
 * web activity, whose progress bar and error panel are driven by calling the shadow WebView's
 * chrome and web clients directly. The other pages are checked only by their URL extra, and mail
 * and share by the chooser intents they start. Each step takes the next started activity from the
 * shadow of the activity that clicked, so the clicks must keep this order.
 */
package com.selsatec.chat.logic.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.android.widget.CommonWebActivity2;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.sns_friend.InviteFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.FileLimits;

/** About, opened from the My tab: its pages in the app's web page, mail and share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class AboutTest extends BackendServerTestBase
{
	@Test
	public void pagesOpenInTheWebPageMailAndShareOpenTheirIntents()
	{
		TestBackend.register("h1-about@example.com", "abo", "secret1");
		MainActivity home = MyTabTest.openMyTab("h1-about@example.com");
		home.findViewById(R.id.main_more_settings_aboutBtn).performClick();
		// Building About from the queued intent gives the screen the same extras that real
		// navigation passes.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

		about.findViewById(R.id.main_about_terms_conditions).performClick();
		CommonWebActivity2 web = Robolectric.buildActivity(CommonWebActivity2.class, shadowOf(about).getNextStartedActivity()).setup().get();
		WebView view = web.findViewById(R.id.common_web_view2_webview);
		assertEquals(FileLimits.agreementUrl, shadowOf(view).getLastLoadedUrl());
		View progress = web.findViewById(R.id.common_web_view_activity_progressbar);
		View error = web.findViewById(R.id.common_web_view_activity_errorLL);
		// A progress of 40 is short of completion, so the bar must still be visible; 100 must hide
		// it.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// An error shows the error panel, and a later onPageStarted for the same URL must hide it
		// again, so a retry clears a stale error.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "unreachable", FileLimits.agreementUrl);
		assertEquals(View.VISIBLE, error.getVisibility());
		shadowOf(view).getWebViewClient().onPageStarted(view, FileLimits.agreementUrl, null);
		assertEquals(View.GONE, error.getVisibility());

		about.findViewById(R.id.main_about_privacy_policy).performClick();
		// Privacy and website are checked only through the "__url__" extra of the started intent;
		// their web activity is not built.
		assertEquals(FileLimits.privacyUrl, shadowOf(about).getNextStartedActivity().getStringExtra("__url__"));
		about.findViewById(R.id.main_about_official_website).performClick();
		assertEquals(FileLimits.websiteUrl, shadowOf(about).getNextStartedActivity().getStringExtra("__url__"));

		about.findViewById(R.id.main_about_mail).performClick();
		// Mail goes through an InviteFriendActivity that starts the chooser itself, so the chooser
		// is read from that activity's shadow and not from About's.
		InviteFriendActivity mail = Robolectric.buildActivity(InviteFriendActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		Intent mailChooser = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mailChooser.getAction());
		assertEquals(Intent.ACTION_SEND, mailChooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

		about.findViewById(R.id.main_about_twitter).performClick();
		// Share starts its chooser straight from About, and the wrapped intent must carry plain
		// text.
		Intent share = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("text/plain", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
	}
}
