/*
 * Feeds fixes through Robolectric's shadow location manager and runs the main looper so the
 * tracker's callbacks fire. It then checks the callback count, the city the tracker reports, and
 * the fix read back with Gson from shared preferences. A second fix is sent afterwards to confirm
 * the count stays at one.
 */
package location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.location.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
	/**
	 * Builds a GPS-provider fix at the given coordinates, stamped with the current time.
	 */
	private static Location fix(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The first fix is kept and saved for the place search, then tracking stops (GetLocationActivity / SearchLocationActivity). */
	@Test
	public void firstFixIsSavedAndStopsTracking() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager locationManager = activity.getSystemService(LocationManager.class);
		shadowOf(locationManager).simulateLocation(fix(39.9163, 116.3972));
		// A one-element array lets the anonymous subclass count callbacks, since a captured local
		// variable must be effectively final.
		final int[] received = {0};
		LocationTracker tracker = new LocationTracker(activity, true) {
			@Override
			protected void onLocationError(String errorMessage) {
				// Any reported error fails the test at once.
				fail(errorMessage);
			}

			@Override
			protected void onLocationReceived() {
				received[0]++;
			}
		};

		tracker.start();
		// Runs the tasks queued on the main looper, so callbacks posted there happen before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received[0]);
		assertEquals("北京市", tracker.getLastLocation().getCity());
		AMapLocation saved = new Gson().fromJson(SharedPrefs.getString3(activity, "locationInfo"), AMapLocation.class);
		assertEquals(116.3972, saved.getLongitude(), 1e-9);

		// A fix at different coordinates must leave the count at 1, because tracking is expected
		// to have stopped after the first fix.
		shadowOf(locationManager).simulateLocation(fix(31.2397, 121.4997));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received[0]);
	}
}
