// Stand-in for the PayPal Android SDK's PaymentActivity (billing). No payment can be made here:
// it answers RESULT_CANCELED (unpaid) unless a test's own call has set a confirmation with
// setNextConfirmation; that confirmation is used once and then cleared.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity
{
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	public static final int RESULT_EXTRAS_INVALID = 2;

	private static PaymentConfirmation nextConfirmation = null;

	/** For tests only: the confirmation the next payment screen returns. */
	public static synchronized void setNextConfirmation(PaymentConfirmation confirmation)
	{
		nextConfirmation = confirmation;
	}

	private static synchronized PaymentConfirmation takeConfirmation()
	{
		PaymentConfirmation c = nextConfirmation;
		nextConfirmation = null;
		return c;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only a missing payment is rejected here; PayPal also rejects an invalid payment or
		// configuration.
		if (getIntent().getParcelableExtra(EXTRA_PAYMENT) == null)
		{
			setResult(RESULT_EXTRAS_INVALID);
		}
		else
		{
			PaymentConfirmation confirmation = takeConfirmation();
			if (confirmation == null)
				setResult(RESULT_CANCELED);
			else
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, confirmation));
		}
		finish();
	}
}
