/*
 * Tests the user's own QR card, reached from the profile, under native graphics so that bitmaps
 * hold real pixels for CodeUtils to encode and decode. The card's image is decoded back to the
 * add-user link for the uid. Saving writes through the content resolver into an output stream
 * registered for an album URI. Scanning goes from the card's popup menu to the scan screen, picks
 * an album picture whose bytes are a generated QR code, and hands the result back to the card,
 * which opens the friend screen. A group card is passed straight to handleScanResult and opens the
 * join-group screen.
 */
package com.selsatec.chat.logic.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.king.zxing.util.CodeUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.more.MyTabTest;
import com.selsatec.chat.logic.more.UserActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selsatec.chat.logic.sns_group.JoinGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The own QR card (from the profile): its content, saving it, and scanning a card picked from the album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class, shadows = QrCodeTest.AlbumPicture.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest extends BackendServerTestBase
{
	/** The album's pictures are decoded from their bytes (Robolectric's own MediaStore gives a blank bitmap). */
	@Implements(MediaStore.Images.Media.class)
	public static class AlbumPicture
	{
		/**
		 * Replaces MediaStore's getBitmap for this class: it decodes whatever stream the test
		 * registered for the URI, so the scan screen sees the PNG written below. decodeStream
		 * returns null for bytes that are not an image, and try-with-resources closes the stream.
		 */
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException
		{
			try (InputStream in = resolver.openInputStream(uri))
			{
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	private static void clickInLatestPopup(int button)
	{
		// Popup menus are PopupWindows, so the latest one's content view holds the buttons; this
		// only works right after the menu has been shown.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void ownCardNamesTheUserSavesAndScansAnAlbumPicture() throws Exception
	{
		String uid = TestBackend.register("h1-qr@example.com", "qri", "secret1");
		String otherUid = TestBackend.register("h1-qr-other@example.com", "oth", "secret1");
		MainActivity home = MyTabTest.openMyTab("h1-qr@example.com");
		home.findViewById(R.id.main_more_settings_currentUserBtn).performClick();
		UserActivity profile = Robolectric.buildActivity(UserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		profile.findViewById(R.id.user_info_other_qrcodeBtn).performClick();
		QRCodeGenerateActivity card = Robolectric.buildActivity(QRCodeGenerateActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();

		Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_generate_activity_qrIv)).getDrawable()).getBitmap();
		String content = CodeUtils.parseQRCode(code);
		// The card's content must be the add-user prefix followed by the uid from registration.
		assertEquals("52im_rainbowchat://add_user/" + uid, content);

		// the device's album: its first picture
		ByteArrayOutputStream album = new ByteArrayOutputStream();
		// The save is expected to write to the first media URI; registering an output stream there
		// captures the bytes.
		shadowOf(card.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), album);
		card.showMenu();
		clickInLatestPopup(R.id.qrcode_generator_activity_popmenu_dialog_btn_save);
		assertEquals(card.getString(R.string.qrcode_generate_activity_qr_save_sucess),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.common_toast_text)).getText().toString());
		// A non-empty stream proves that bytes were written; the image content itself is not
		// checked.
		assertTrue(album.size() > 0);

		card.showMenu();
		clickInLatestPopup(R.id.qrcode_generator_activity_popmenu_dialog_btn_scan);
		Intent toScan = shadowOf(card).getNextStartedActivity();
		TestBackend.grantRequestedPermissions(); // the scan screen opens with the camera allowed
		QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, toScan).setup().get();
		scan.findViewById(R.id.ivRight).performClick();
		clickInLatestPopup(R.id.qrcode_scan_activity_popmenu_dialog_btn_selectFromPhoto);
		Intent pick = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400-pixel code for the other user, with null as the third argument, is compressed to
		// PNG so that the shadow above can decode it back.
		CodeUtils.createQRCode("52im_rainbowchat://add_user/" + otherUid, 400, null).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(scan.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// Delivering the pick with the URI as data makes the scan screen load that picture, and it
		// finishes once it has read the code.
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		TestBackend.waitFor(scan::isFinishing);

		// Results are routed by hand: the scan's result intent answers the card's own scan
		// request, and the card must then open the friend screen.
		shadowOf(card).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		assertEquals(FriendInfoActivity.class.getName(), TestBackend.nextStartedActivity(card).getComponent().getClassName());

		// a group card opens the join-group screen
		String groupCard = utils.QrSchemeUtils.buildGroupQrContent("77", uid);
		// The join screen receives the group id and uid joined by an underscore as "__qrv__"; for
		// group "77" that is "77_" followed by the uid.
		QRCodeScanActivity.handleScanResult(card, groupCard);
		Intent join = shadowOf(card).getNextStartedActivity();
		assertEquals(JoinGroupActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("77_" + uid, join.getStringExtra("__qrv__"));
	}
}
