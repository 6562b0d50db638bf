package app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

/**
 * Small app-wide helpers: arrays, resource text, keyboard, clipboard, e-mail check and a few
 * file/media conveniences.
 */
public class ArrayUtil {
	private static final String TAG = ArrayUtil.class.getSimpleName();

	public static boolean contains(String[] array, String value) {
		if (array == null)
			return false;
		for (String s : array) {
			// A null value matches a null element.
			if (value == null ? s == null : value.equals(s))
				return true;
		}
		return false;
	}

	/** The string resource with its {0}, {1} ... placeholders filled (java.text.MessageFormat). */
	public static String getFormattedString(Context context, int resId, Object... args) {
		// MessageFormat treats single quotes as escapes, so an apostrophe in the resource must be
		// doubled to show.
		return MessageFormat.format(context.getResources().getString(resId), args);
	}

	/**
	 * Text for the "permissions refused" dialog: the resource is formatted with the app name and
	 * the refused permissions' short names, e.g. "CAMERA, RECORD_AUDIO".
	 */
	public static String formatPermissionDeniedMessage(Context context, int resId, String appName, List<String> deniedPermissions) {
		StringBuilder sb = new StringBuilder();
		if (deniedPermissions != null) {
			for (String p : deniedPermissions) {
				if (sb.length() > 0)
					sb.append(", ");
				// Keeps the part after the last dot, so android.permission.CAMERA gives CAMERA. A
				// name without a dot stays whole.
				sb.append(p.substring(p.lastIndexOf('.') + 1));
			}
		}
		return getFormattedString(context, resId, appName, sb.toString());
	}

	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}

	/** A string meta-data value of the application's manifest entry, or null. */
	public static String getConfigString(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta == null ? null : meta.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Seconds as "mm:ss", e.g. 65 gives "01:05". */
	public static String formatSeconds(long seconds) {
		// Minutes are not capped at 59, so 3725 gives "62:05". Negative input yields negative
		// fields.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static long getFileSize(String filePath) {
		// A missing file also gives 0, as File.length does.
		return filePath == null ? 0 : new File(filePath).length();
	}

	public static boolean isValidEmail(String text) {
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing without a view, because its window token is needed.
		if (imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void copyToClipboard(Context context, CharSequence text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null)
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** Lets the user pick another app to open the URL with. */
	public static void openWithOtherApp(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(Intent.createChooser(intent, null));
	}

	/** Inserts the bitmap into the device's picture album; true when stored. */
	public static boolean saveBitmapToAlbum(Activity activity, Bitmap bitmap) {
		try {
			// The title comes from the current time in ms. insertImage returns null when the store
			// does not take the image.
			String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
					"IMG_" + System.currentTimeMillis(), null);
			return uri != null;
		} catch (Exception e) {
			Log.w(TAG, e);
			return false;
		}
	}

	/** First frame of a video file, or null when it cannot be read. */
	public static Bitmap decodeBitmap(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			return retriever.getFrameAtTime();
		} catch (Exception e) {
			Log.w(TAG, e);
			return null;
		} finally {
			// release is wrapped so that an exception from it cannot replace the returned frame or
			// null.
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}
}
