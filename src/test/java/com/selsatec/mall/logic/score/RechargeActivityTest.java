/*
 * Opens the points recharge screen with no one logged in. The screen first starts the login
 * screen. Typing a points count prices it at one cent each. The buy button then shows a dialog
 * instead of starting a payment screen. The final wait lets the screen's background load end while
 * the server is still up.
 */
package com.selsatec.mall.logic.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServerTestBase;

import com.selsatec.chat.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends BackendServerTestBase {
    @Test
    public void pointsCostOneCentEachAndBuyingStaysClosed() throws Exception {
        // The activity is built without an intent.
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Nobody is logged in, so the screen first sends the user to the login screen.
        assertEquals("com.selsatec.chat.logic.main.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((EditText) activity.findViewById(R.id.recharge_score_count_text)).setText("250");
        // The price is the count times one cent: 250 points cost 2.50.
        assertEquals("2.50", ((TextView) activity.findViewById(R.id.recharge_score_pay_amount)).getText().toString());

        activity.findViewById(R.id.recharge_buy_btn).performClick();
        // Idling the main looper runs the work the click posted, so the dialog has been shown
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Buying starts no further screen. The only start, to login, was already taken from the
        // queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Let the history load started with the screen finish before the server stops.
        Thread.sleep(500);
        // This idle runs whatever the finished load posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
