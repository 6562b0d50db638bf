package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: fit scale, scaling, decoding a resource and saving as JPEG.
 */
public class BitmapCacheHelper {
	private static final String TAG = BitmapCacheHelper.class.getSimpleName();

	/** Scale that fits the bitmap into maxWidth x maxHeight (a value of 1 or more means it already fits). */
	public static float calculateScale(Bitmap bitmap, float maxWidth, float maxHeight) {
		// Takes the smaller of the two ratios. For example, 400x200 into 200x200 gives 0.5.
		return Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
	}

	/** The bitmap scaled by the factor (at least 1x1 px), or null for a null bitmap. */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale, boolean filter) {
		if (bitmap == null)
			return null;
		// Rounded and kept at least 1 because createScaledBitmap rejects zero sizes. For example,
		// 3 px at scale 0.1 gives 1.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, filter);
	}

	/** Writes the bitmap to the file as JPEG of the given quality (0-100); true when written. */
	public static boolean saveBitmap(Bitmap bitmap, int quality, File file) {
		if (bitmap == null || file == null)
			return false;
		// The stream is closed even when compress throws, but a failed write may leave a partial
		// file behind.
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			Log.w(TAG, "saving bitmap to " + file + " failed", e);
			return false;
		}
	}

	public static Bitmap loadResourceBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
