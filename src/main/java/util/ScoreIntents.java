/*
 * Builds the two intents used for PayPal payments: one starts the SDK's PayPalService and the
 * other opens its PaymentActivity for a single sale. Both carry a configuration from config, so
 * the service and the payment screen get the same environment.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

/**
 * PayPal支付服务及支付界面的Intent。
 */
public abstract class ScoreIntents
{
	private static PayPalConfiguration config()
	{
		return new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK);
	}

	/** 启动PayPal支付服务 */
	public static Intent createPayPalServiceIntent(Context context)
	{
		return new Intent(context, PayPalService.class).putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config());
	}

	/**
	 * PayPal付款界面。
	 * @param amount 金额（如"12.50"）
	 * @param currency 货币代码（如"USD"）
	 * @param description 付款项目说明
	 */
	public static Intent payPalPaymentIntent(Activity activity, String amount, String currency, String description)
	{
		// new BigDecimal throws NumberFormatException for text such as "" or "12,50"; "12.50"
		// keeps its two decimals.
		PayPalPayment payment = new PayPalPayment(new BigDecimal(amount), currency, description, PayPalPayment.PAYMENT_INTENT_SALE);
		return new Intent(activity, PaymentActivity.class).putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config())
				.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
	}
}
