/*
 * Checks which of three map apps is installed and launches one of them with a driving route,
 * building that app's own deep-link URI from the start and end coordinates and names.
 * NavigationDialog is the bottom popup for picking the app, and its three buttons share one click
 * listener.
 */
package location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selsatec.chat.R;

/**
 * 调用第三方地图应用（腾讯、百度、高德）进行路线导航。应用未安装时startActivity抛出ActivityNotFoundException。
 */
public class NavigationUtils {
	private static final String PKG_TENCENT = "com.tencent.map";
	private static final String PKG_BAIDU = "com.baidu.BaiduMap";
	private static final String PKG_GAODE = "com.autonavi.minimap";

	/**
	 * 选择导航应用的底部弹出框，三个按钮的点击都交给listener。
	 */
	public static class NavigationDialog extends PopupWindow {
		/**
		 * The last argument makes the popup focusable, and it fills the screen width.
		 */
		public NavigationDialog(Activity activity, View.OnClickListener listener) {
			super(activity.getLayoutInflater().inflate(R.layout.chatting_location_goto_3rdnavi_choice_dialog, null),
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			View content = getContentView();
			content.findViewById(R.id.chatting_location_goto_3rdnavi_choice_dialog_btn_tencent).setOnClickListener(listener);
			content.findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_baidu).setOnClickListener(listener);
			content.findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode).setOnClickListener(listener);
			// The background drawable together with setOutsideTouchable lets a touch outside the
			// popup dismiss it.
			setBackgroundDrawable(new ColorDrawable(0xB0000000));
			setOutsideTouchable(true);
		}
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0 fetch only basic info, because only existence matters; NameNotFoundException
			// means the app is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isTencentInstalled(Context context) {
		return isInstalled(context, PKG_TENCENT);
	}

	public static boolean isBaiduInstalled(Context context) {
		return isInstalled(context, PKG_BAIDU);
	}

	public static boolean isGaodeInstalled(Context context) {
		return isInstalled(context, PKG_GAODE);
	}

	private static void open(Context context, String packageName, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// setPackage restricts the intent to that one app, so when it is missing startActivity
		// throws rather than offering another handler.
		intent.setPackage(packageName);
		// NEW_TASK lets a non-Activity Context start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String name(String name) {
		// Null names become empty, and names are percent-encoded so that spaces or & can't break
		// the query string.
		return Uri.encode(name == null ? "" : name);
	}

	public static void navigateToTencent(Context context, double fromLat, double fromLon, String fromName,
										 double toLat, double toLon, String toName) {
		// Each coordinate pair is written as latitude,longitude using Java's default double
		// formatting.
		open(context, PKG_TENCENT, "qqmap://map/routeplan?type=drive&from=" + name(fromName) + "&fromcoord=" + fromLat + "," + fromLon
				+ "&to=" + name(toName) + "&tocoord=" + toLat + "," + toLon + "&referer=" + context.getPackageName());
	}

	public static void navigateToBaidu(Context context, double fromLat, double fromLon, String fromName,
									   double toLat, double toLon, String toName) {
		// The whole latlng:…|name:… value is encoded once, which also escapes the | separator.
		// coord_type=gcj02 declares the coordinates to be in that system, so callers must pass
		// them that way.
		open(context, PKG_BAIDU, "baidumap://map/direction?origin=" + name("latlng:" + fromLat + "," + fromLon + "|name:" + (fromName == null ? "" : fromName))
				+ "&destination=" + name("latlng:" + toLat + "," + toLon + "|name:" + (toName == null ? "" : toName))
				+ "&coord_type=gcj02&mode=driving&src=" + context.getPackageName());
	}

	public static void navigateToGaode(Context context, double fromLat, double fromLon, String fromName,
									   double toLat, double toLon, String toName) {
		// Here latitude and longitude go in separate parameters for the start and the end.
		open(context, PKG_GAODE, "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
				+ "&slat=" + fromLat + "&slon=" + fromLon + "&sname=" + name(fromName)
				+ "&dlat=" + toLat + "&dlon=" + toLon + "&dname=" + name(toName) + "&dev=0&t=0");
	}
}
