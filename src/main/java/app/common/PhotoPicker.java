package app.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Lets the user pick an image from the album; the result comes to onActivityResult with the
 * image's Uri as data.
 */
public class PhotoPicker {

	public static void pickFromAlbum(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// The caller matches requestCode in onActivityResult. The returned data may be null when
		// the user backs out.
		activity.startActivityForResult(intent, requestCode);
	}
}
