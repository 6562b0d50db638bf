// Stand-in for the PayPal Android SDK's PayPalService (the real SDK cannot be had here).
// It only keeps the configuration it was started with; no network, no billing.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service
{
	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
