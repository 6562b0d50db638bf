/*
 * Tests registration and the forgotten-password flow, both started from the login form. submit
 * fills all four fields, ticks the licence box, submits, and reads the inline error on one chosen
 * field, so each bad form is checked by the field that should carry its error. A valid form starts
 * the success screen. Results are then chained back by hand through the register form to the login
 * form, which must end up holding the new uid and password. The forgotten-password test only
 * checks the dialog shown after the request.
 */
package com.selsatec.chat.logic.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register and forgotten password, opened from the login form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class RegisterTest extends BackendServerTestBase
{
	private static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills the form and submits it; returns the error shown on the given field. */
	private static String submit(RegisterActivity form, String mail, String password, String confirm, int errorField)
	{
		// The nickname is always the same, so only mail and passwords decide the outcome.
		type(form, R.id.resigter_form_nicknameEdit, "reg");
		type(form, R.id.register_form_emailEdit, mail);
		type(form, R.id.register_form_passwordEdit, password);
		type(form, R.id.register_form_conformPswEdit, confirm);
		((CheckBox) form.findViewById(R.id.register_form_agreeLisenseCb)).setChecked(true);
		form.findViewById(R.id.register_form_submitBtn).performClick();
		// getError returns the inline error set on the field, or null when there is none, so a
		// field that passes gives null.
		CharSequence error = ((TextView) form.findViewById(errorField)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void registerRefusesBadFormsThenRegistersAndFillsTheLogin()
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_form_registerBtn).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

		assertEquals(form.getString(R.string.general_invild), submit(form, "not-a-mail", "secret1", "secret1", R.id.register_form_emailEdit));
		assertEquals(form.getString(R.string.register_form_valid_psw), submit(form, "h1-reg@example.com", "   ", "   ", R.id.register_form_passwordEdit));
		assertEquals(form.getString(R.string.register_form_valid_psw_not_same), submit(form, "h1-reg@example.com", "secret1", "secret2", R.id.register_form_conformPswEdit));
		// None of the three refused submissions may have started an activity.
		assertEquals(null, shadowOf(form).getNextStartedActivity());

		// Here the error field is irrelevant and the return value is ignored; only the started
		// activity matters.
		submit(form, "h1-reg@example.com", "secret1", "secret1", R.id.register_form_emailEdit);
		Intent next = TestBackend.nextStartedActivity(form);
		RegisterSuccessActivity done = Robolectric.buildActivity(RegisterSuccessActivity.class, next).setup().get();
		String uid = ((TextView) done.findViewById(R.id.register_sucess_uid_text)).getText().toString();
		// The uid shown must be all digits.
		assertTrue(uid.matches("\\d+"));
		assertEquals("h1-reg@example.com", ((TextView) done.findViewById(R.id.register_sucess_email_text)).getText().toString());

		done.findViewById(R.id.register_success_go_btn).performClick();
		// Robolectric does not route results between separately built activities, so the success
		// screen's result is handed to the form, and the form's result to the login screen.
		shadowOf(form).receiveResult(next, Activity.RESULT_OK, shadowOf(done).getResultIntent());
		assertTrue(form.isFinishing());
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		// The login form must be filled from that chained result with the new uid and the typed
		// password.
		assertEquals(uid, ((EditText) login.findViewById(R.id.login_form_uidEdit)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.login_form_passwordEdit)).getText().toString());
	}

	@Test
	public void forgottenPasswordSendsTheMailAndShowsTheSentDialog()
	{
		TestBackend.register("h1-forgot@example.com", "fog", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_form_forgotPswBtn).performClick();
		ForgetPassWordActivity forgot = Robolectric.buildActivity(ForgetPassWordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(forgot, R.id.forget_password_edit_text, "h1-forgot@example.com");
		forgot.findViewById(R.id.forget_password_next_btn).performClick();
		// The dialog appears only after the server replies, so the test polls for any dialog; this
		// relies on no earlier dialog in this test.
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(forgot.getString(R.string.forget_password_send_request_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
