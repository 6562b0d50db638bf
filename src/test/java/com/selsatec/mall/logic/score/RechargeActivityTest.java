package com.selsatec.mall.logic.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Test
    public void pointsCostOneCentEachAndBuyingStaysClosed() {
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Nobody is logged in, so the screen first sends the user to the login screen.
        assertEquals("com.selsatec.chat.logic.main.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((EditText) activity.findViewById(R.id.recharge_score_count_text)).setText("250");
        assertEquals("2.50", ((TextView) activity.findViewById(R.id.recharge_score_pay_amount)).getText().toString());

        activity.findViewById(R.id.recharge_buy_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
