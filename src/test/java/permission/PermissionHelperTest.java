package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

	/** A refusal in the system dialog reaches the denied observer with the refused names, never the granted one. */
	@Test
	public void refusedPermissionGoesToDeniedObserver() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<Object> granted = new ArrayList<>();
		List<Object> denied = new ArrayList<>();

		PermissionHelper.requestAudioPermission(activity, (o, arg) -> granted.add("ok"), (o, arg) -> denied.add(arg));

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, granted.size());
		assertEquals(Collections.singletonList(Collections.singletonList(Manifest.permission.RECORD_AUDIO)), denied);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("__permission_request__"));
	}
}
