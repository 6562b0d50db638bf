/*
 * Drives the location picker on its own: a GPS fix is placed in the shadow location manager before
 * the activity is built, so the screen finds it when it starts. The test then checks that the list
 * holds the user's position and nearby places, and that the title bar's right button returns the
 * chosen place as an OK result and closes the screen.
 */
package com.selsatec.chat.logic.chat_root.sendlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GetLocationActivityTest {
	/** My position, the places near it, and sending the picked one back to the chat (J9). */
	@Test
	public void listsPlacesNearMyFixAndReturnsThePickedOne() {
		// The fix is set before the activity starts so it is already in place when the screen
		// first asks for the position; its time is set to now, like a real fix.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9163);
		fix.setLongitude(116.3972);
		fix.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);

		ActivityController<GetLocationActivity> controller = Robolectric.buildActivity(GetLocationActivity.class);
		// The theme is set on the unstarted activity because setup runs onCreate, and AppCompat
		// views need an AppCompat theme when they are inflated.
		controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
		GetLocationActivity activity = controller.setup().get();
		// Idling the main looper runs queued work, such as filling the list, before the adapter is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = activity.findViewById(R.id.chatting_get_location_activity_data_recyclerview);
		// my position first, then 故宫博物院, 天安门广场 and 王府井步行街 within 10 km
		assertTrue(list.getAdapter().getItemCount() >= 4);
		assertTrue(activity.getTitleBar().getRightGeneralButton().isEnabled());

		// No row is tapped first, so the returned latitude matching the fix shows that the user's
		// own position is what gets sent by default.
		activity.getTitleBar().getRightGeneralButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		LocationMeta meta = (LocationMeta) shadowOf(activity).getResultIntent().getSerializableExtra("selected_location");
		assertEquals(39.9163, meta.getLatitude(), 1e-9);
		assertTrue(activity.isFinishing());
	}
}
