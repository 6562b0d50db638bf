/*
 * Checks the own profile screen against the test backend. Before the screen opens, one photo and
 * two voice files are posted straight to the backend's upload URLs with OkHttp, so the counts the
 * screen fetches must read 1 and 2. Each edit goes through a dialog and is awaited by polling the
 * page text, because saving is a server round trip. The password change is checked by the toast it
 * shows. A final REST login with the new password proves the change and returns the stored user,
 * whose fields must match the edits.
 */
package com.selsatec.chat.logic.more;

import static backend.TestBackend.editInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.FileLimits;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The own profile opened from the My tab: edits are saved on the server and shown; the counts come from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class UserActivityTest extends BackendServerTestBase
{
	/**
	 * Posts a multipart form with user_uid, file_name and a three-byte body under "file". The
	 * bytes are arbitrary because only the counts are checked later. The response is closed unread
	 * and its status is not checked; only the counts show whether an upload worked.
	 */
	private static void upload(String url, String uid, String fileName) throws Exception
	{
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("user_uid", uid)
				.addFormDataPart("file_name", fileName)
				.addFormDataPart("file", fileName, RequestBody.create(new byte[]{1, 2, 3}, MediaType.get("application/octet-stream"))).build();
		new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().close();
	}

	/** Returns the toast that answers. */
	private static String changePassword(UserActivity page, String oldPassword, String newPassword)
	{
		// Counting the toasts first makes the wait below stop at a new toast, not at one left from
		// an earlier step.
		int toasts = ShadowToast.shownToastCount();
		page.findViewById(R.id.user_info_update_psw_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.user_info_update_user_psw_old_psw)).setText(oldPassword);
		((EditText) dialog.findViewById(R.id.user_info_update_user_psw_new_psw)).setText(newPassword);
		((EditText) dialog.findViewById(R.id.user_info_update_user_psw_repeat_new_psw)).setText(newPassword);
		// All three fields are filled before confirming, with the repeat equal to the new
		// password, so only the old password decides the answer.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// The toast uses a custom view, so its text is read from common_toast_text and not from
		// the toast's own text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.common_toast_text)).getText().toString();
	}

	private static String text(UserActivity page, int id)
	{
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void profileEditsAreSavedOnTheServerAndShown() throws Exception
	{
		String uid = TestBackend.register("h1-profile@example.com", "pro", "secret1");
		upload(FileLimits.photoUploadUrl, uid, "p1.jpg");
		upload(FileLimits.myVoiceUploadUrl, uid, "v1.amr");
		upload(FileLimits.myVoiceUploadUrl, uid, "v2.amr");

		MainActivity home = MyTabTest.openMyTab("h1-profile@example.com");
		home.findViewById(R.id.main_more_settings_currentUserBtn).performClick();
		UserActivity page = Robolectric.buildActivity(UserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(uid, text(page, R.id.user_info_uid_text));
		// The counts load asynchronously after setup, so they are polled for.
		TestBackend.waitFor(() -> "1".equals(text(page, R.id.user_info_photos_count)) && "2".equals(text(page, R.id.user_info_voices_count)));

		editInDialog(page, R.id.user_info_nick_nameBtn, R.id.user_info_update_user_nicknameView, "newnick");
		TestBackend.waitFor(() -> "newnick".equals(text(page, R.id.user_info_name_text)));
		page.findViewById(R.id.user_info_sexBtn).performClick();
		AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) gender.findViewById(R.id.user_info_update_gender_female)).setChecked(true);
		gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> page.getString(R.string.user_info_sex_female).equals(text(page, R.id.user_info_sex_text)));
		editInDialog(page, R.id.user_info_what_s_up_btn, R.id.user_info_update_whatsupView, "busy");
		TestBackend.waitFor(() -> "busy".equals(text(page, R.id.user_info_update_whatsup_text)));
		editInDialog(page, R.id.user_info_other_captionBtn, R.id.user_info_update_othercaptionView, "about me");
		TestBackend.waitFor(() -> "about me".equals(text(page, R.id.user_info_update_othercaption_text)));

		// A wrong old password must be refused without changing anything, so the next call with
		// "secret1" still succeeds.
		assertEquals(page.getString(R.string.user_info_update_user_psw_old_psw_false), changePassword(page, "not-mine", "secret2"));
		assertEquals(page.getString(R.string.user_info_update_success), changePassword(page, "secret1", "secret2"));

		// A login with "secret2" only succeeds if the change reached the server.
		DataFromServer reply = TestBackend.restLogin("h1-profile@example.com", "secret2");
		assertTrue(reply.isSuccess());
		// The login's return value is a JSON string that is parsed into the stored user.
		UserEntity saved = HttpRestHelper.parseUserEntity((String) reply.getReturnValue());
		assertEquals("newnick", saved.getNickname());
		assertEquals("0", saved.getUser_sex());
		assertEquals("busy", saved.getWhatsUp());
		assertEquals("about me", saved.getUserDesc());
	}
}
