package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selsatec.chat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Runtime permission requests. The missing permissions are asked for through a headless fragment
 * (so the calling activity needs no onRequestPermissionsResult); then either the granted observer
 * is told (arg null) or the denied observer gets the List<String> of refused permissions.
 */
public class PermissionHelper {
	private static final String TAG = PermissionHelper.class.getSimpleName();
	private static final String FRAGMENT_TAG = "__permission_request__";

	/** Asks for every dangerous permission the app's manifest declares. */
	public static void requestPermissions(Activity activity, Observer granted, Observer denied) {
		requestPermissions(activity, granted, denied, false);
	}

	/**
	 * As above; with showSettingsTip a refusal is also told to the user by the helper (a toast
	 * pointing to the system settings) before the denied observer runs. Callers that show their own
	 * message on refusal pass false.
	 */
	public static void requestPermissions(Activity activity, Observer granted, Observer denied, boolean showSettingsTip) {
		// The toast comes before the caller's denied observer. Without showSettingsTip the
		// observer is used unchanged.
		Observer onDenied = !showSettingsTip ? denied : (o, arg) -> {
			Toast.makeText(activity, R.string.rb_permission_setting_content, Toast.LENGTH_LONG).show();
			notify(denied, arg);
		};
		// The list may be empty; then granted is told at once.
		request(activity, getDeclaredDangerousPermissions(activity), granted, onDenied);
	}

	/** Microphone, for voice messages and voice calls. */
	public static void requestAudioPermission(Activity activity, Observer granted, Observer denied) {
		request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, granted, denied);
	}

	/** Camera and microphone, for photos, video recording and calls. */
	public static void requestMediaPermission(Activity activity, Observer granted, Observer denied) {
		request(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, granted, denied);
	}

	static String[] getDeclaredDangerousPermissions(Context context) {
		List<String> result = new ArrayList<>();
		try {
			PackageManager pm = context.getPackageManager();
			// GET_PERMISSIONS is needed for requestedPermissions to be filled.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String p : info.requestedPermissions) {
					try {
						PermissionInfo pi = pm.getPermissionInfo(p, 0);
						// Only the base level is compared, so flag bits in protectionLevel cannot
						// hide a dangerous permission.
						if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS)
							result.add(p);
					} catch (PackageManager.NameNotFoundException ignored) {
						// not a platform permission
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}
		return result.toArray(new String[0]);
	}

	private static void request(Activity activity, String[] permissions, Observer granted, Observer denied) {
		List<String> missing = new ArrayList<>();
		for (String p : permissions) {
			// Only permissions not yet granted are asked for. If none are missing, no fragment is
			// added.
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
				missing.add(p);
		}
		if (missing.isEmpty()) {
			notify(granted, null);
			return;
		}
		// activity must be a FragmentActivity or the cast below throws. commitNow brings the
		// fragment up before request() returns.
		RequestFragment fragment = new RequestFragment();
		// Set before the fragment is added so that onCreate sees them. A fragment recreated by the
		// system has them null.
		fragment.permissions = missing.toArray(new String[0]);
		fragment.granted = granted;
		fragment.denied = denied;
		((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
				.add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
	}

	/**
	 * update() is called with a null Observable. A null observer is skipped.
	 */
	private static void notify(Observer observer, Object arg) {
		if (observer != null)
			observer.update(null, arg);
	}

	/** Launches the system request once and reports the answer, then removes itself. */
	public static class RequestFragment extends Fragment {
		String[] permissions;
		Observer granted;
		Observer denied;

		/**
		 * Registered at construction, since the Activity Result API requires it before the
		 * fragment is created.
		 */
		private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
				new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (permissions == null) {
				// recreated by the system without a pending request
				getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			launcher.launch(permissions);
		}

		private void onResult(Map<String, Boolean> result) {
			if (permissions == null)
				return; // recreated instance: nobody is waiting for this answer
			List<String> refused = new ArrayList<>();
			for (String p : permissions) {
				// A permission missing from the result map counts as refused.
				if (!Boolean.TRUE.equals(result.get(p)))
					refused.add(p);
			}
			// Removed before the observers run. isAdded guards a fragment that is already
			// detached.
			if (isAdded())
				getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			// granted receives null; denied receives the list of refused permissions.
			if (refused.isEmpty())
				PermissionHelper.notify(granted, null);
			else
				PermissionHelper.notify(denied, refused);
		}
	}
}
