/*
 * Shows a splash view that fades in over two seconds, then asks for runtime permissions through
 * PermissionHelper and only routes the user once they are granted. The route depends on the
 * "isFirstIn" flag in the "first_pref" preferences. A stored false leads to auto-login or the
 * login screen, and anything else leads to the screen built by createHelpIntent. Auto-login runs a
 * LoginTask with the saved name and password, entering the main screen on success or opening the
 * login screen on failure. If permissions are denied, a non-cancelable dialog explains why and
 * closes the activity.
 */
package com.selsatec.chat.logic.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.common.ArrayUtil;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.main.loginimpl.LoginInfoToSave;
import com.selvanor.framework.dto.LoginInfo2;

import ui.ScreenUtils;

import app.util.AppRestarter;

import java.util.List;
import java.util.Observer;

import permission.PermissionHelper;

import app.intent.ActivityIntents;
import app.intent.SharedPrefs;

public class LaunchScreenActivity extends BaseActivity {
	/**
	 * Name of the preferences file read by checkFirstLaunch; it is public and not final, so other
	 * code can read or reassign it.
	 */
	public static String PREFS_NAME = "first_pref";

	private void openMainScreen() {
		Intent intent = ActivityIntents.createHelpIntent(this, 1, false);
		startActivity(intent);

		// The splash is closed so Back from the next screen does not return here.
		this.finish();
	}

	private void startSplashAnimation(View splashView) {
		// Opacity rises from 0.2 to 1.0 over 2000 ms, and routing only starts when the fade ends,
		// so the splash always shows for at least that long.
		AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
		aa.setDuration(2000);
		splashView.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				PermissionHelper.requestPermissions(LaunchScreenActivity.this,
						(Observer)(o1,o2)->
						{
							checkFirstLaunch();
						}, (Observer)(o1,o2)->
						{
							// The denial observer receives the denied permission names as its
							// second argument, and they are formatted into the dialog message.
							List<String> deniedPermissions = (List<String>) o2;
							String deniedPermissionDescs = ArrayUtil.formatPermissionDeniedMessage(LaunchScreenActivity.this, R.string.rb_permission_fail_to_exite, ArrayUtil.getAppName(LaunchScreenActivity.this), deniedPermissions);
							// The dialog cannot be cancelled and its only button finishes the
							// activity, so the app goes no further without the permissions.
							new AlertDialogs.AlertDialogBuilder(LaunchScreenActivity.this).setCancelable(false).setTitle(getResourceString(R.string.common_permission_alert)).setMessage(deniedPermissionDescs).setPositiveButton(getResourceString(R.string.general_got_it),
											(DialogInterface dialog, int which) ->  LaunchScreenActivity.this.finish()).show();
						}
						, false);
			}

			public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationStart(Animation arg0) {}
		});
	}

	private void checkFirstLaunch() {
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		// Only an explicitly stored false takes the returning-user path; a missing key or a stored
		// true counts as a first launch and opens the screen from openMainScreen.
		if (settings.contains("isFirstIn") && !settings.getBoolean("isFirstIn", true)) {
			autoLoginOrGoToLogin();
		} else {

			openMainScreen();
		}
	}

	private void autoLoginOrGoToLogin(){
		LoginInfoToSave newLoginInfoSaved = SharedPrefs.getLoginInfo(this);
		if(newLoginInfoSaved!=null){
			String newLoginName = newLoginInfoSaved.getLoginName();
			String newLoginPsw = newLoginInfoSaved.getLoginPsw();
			// Auto-login needs a non-null name, a non-null password and the auto-login flag; if
			// any one is missing, control falls through to the plain login screen below.
			if (newLoginName != null && newLoginPsw != null && newLoginInfoSaved.isAutoLogin()) {
				// On failure the user lands on the login screen and the splash is closed.
				final Observer loginFailObserver = (o, arg)->
				{
					startActivity(ActivityIntents.createLoginIntentAfterLogout(LaunchScreenActivity.this));
					finish();
				};
				final Observer loginSuccessObserver = (o, arg)->
				{
					AppRestarter.enterMainScreen(LaunchScreenActivity.this);
				};

				LoginInfo2 loginInfo2 = AppRestarter.createLoginInfo(this, newLoginName, newLoginPsw);
				new LoginTask(this, loginInfo2, loginFailObserver, loginSuccessObserver).execute();
				// Returning here skips the fallback below, so the splash stays up until LoginTask
				// calls one of the two observers.
				return;
			}
		}

		startActivity(ActivityIntents.createLoginIntentAfterLogout(this));
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Started again from the launcher while the app is already running: close this duplicate
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
		MyApplication.defaultState = 1;

		ScreenUtils.setStatusBarTranslucent(this, true);
		ScreenUtils.setStatusBarLightMode(this, true);

		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.main_splash_activity_v9_light,
				null);
		// The same inflated root is both the content view and the view that fades in.
		setContentView(view);
		startSplashAnimation(view);
	}
}
