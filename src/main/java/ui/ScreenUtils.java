package ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: a see-through status bar, dark status bar icons, and room for the status
 * bar above a toolbar drawn under it.
 */
public class ScreenUtils {

	/** Height of the status bar in px (0 when unknown). */
	public static int getSystemBarHeight(Context context) {
		// Looked up by name among framework resources; a missing name gives id 0, hence height 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Lets the content draw under a transparent status bar (or turns that off). */
	public static void setStatusBarTranslucent(Activity activity, boolean translucent) {
		Window window = activity.getWindow();
		View decor = window.getDecorView();
		// Current flags are read first so unrelated bits, such as light status bar icons, survive.
		int flags = decor.getSystemUiVisibility();
		if (translucent) {
			// Translucent status must be cleared and system bar backgrounds enabled, or
			// setStatusBarColor has no effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// setStatusBarColor exists only from API 21 on.
			window.setStatusBarColor(Color.TRANSPARENT);
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		} else {
			// Turning off clears only the layout flags; the window flags and transparent color
			// stay.
			flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		decor.setSystemUiVisibility(flags);
	}

	/** Dark status bar icons for a light background (light = true), or light icons. */
	public static void setStatusBarLightMode(Activity activity, boolean light) {
		// The light status bar flag exists only from API 23; below that this does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		decor.setSystemUiVisibility(flags);
	}

	/**
	 * Draws under a status bar shaded black at the given alpha (0..1) and pads the top of the
	 * view (a toolbar) by the status bar height.
	 */
	public static void applyStatusBarPadding(Activity activity, View view, float alpha) {
		setStatusBarTranslucent(activity, true);
		// Must follow setStatusBarTranslucent, which sets the color to transparent; alpha 0.2
		// gives round(51), 0x33000000.
		activity.getWindow().setStatusBarColor(Color.argb(Math.round(alpha * 255), 0, 0, 0));
		if (view != null) {
			// Added to the existing top padding, so each call pads again.
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getSystemBarHeight(activity),
					view.getPaddingRight(), view.getPaddingBottom());
		}
	}
}
