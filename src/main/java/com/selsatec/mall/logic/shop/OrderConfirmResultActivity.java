/*
 * Shows an order handed in by the launching intent and lets the user pay for it or open the order
 * list. initViews reads the SO extra, shows its id, currency symbol and total, and starts a
 * payment service. The pay button launches the pay intent for that order with request code 0, and
 * onActivityResult reports the outcome and hides the pay button after a success. onDestroy stops
 * PayPalService when the screen goes away.
 */
package com.selsatec.mall.logic.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selsatec.mall.CommonPaymentActivity;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.SO;
import com.paypal.android.sdk.payments.PayPalService;

import util.ScoreIntents;
import app.intent2.ShopIntents;

public class OrderConfirmResultActivity extends DataLoadableActivity
{
	private TextView orderIdView;

	private TextView currencyView;

	private TextView amountView;

	private TextView noteView;
	
	private Button payButton;
	
	private Button checkButton;

	/**
	 * Assigned once in initViews from the intent and read by the pay click listener, so it stays
	 * null until initViews has run.
	 */
	private SO order = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any result other than RESULT_OK, including a
		// cancelled payment, shows the failure toast and leaves the pay button visible for another
		// try.
		if(resultCode == RESULT_OK)
		{
			Toast.makeText(this, R.string.common_mall_shop_order_confirm_result_pay_success, Toast.LENGTH_LONG).show();
			// With the button gone, this screen offers no way to start a second payment for the
			// same order.
			payButton.setVisibility(View.GONE);
		}
		else
		{
			Toast.makeText(this, R.string.common_mall_shop_order_confirm_result_pay_faliure, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy()
	{
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

	@Override
	protected void initListeners()
	{
		payButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivityForResult(
						ShopIntents.createPayIntent(
							OrderConfirmResultActivity.this
							, order
							, null
							, CommonPaymentActivity.DEVICE_TYPE
						)
						, 0
					);
				}
			});
		
		checkButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the order list without finishing this screen, so Back returns here.
					Intent it = new Intent(OrderConfirmResultActivity.this, OrderManageActivity.class);
					startActivity(it);
				}
			});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.titleBarId = R.id.common_score_layout_confirm_result_titleBar;
		setContentView(R.layout.common_mall_shop_layout_order_confirm_result);

		setTitle(R.string.common_mall_shop_order_confirm_result_title);

		orderIdView = (TextView)findViewById(
			R.id.common_mall_shop_order_confirm_result_order_id);
		currencyView = (TextView)findViewById(
			R.id.common_mall_shop_order_confirm_result_order_currency);
		amountView = (TextView)findViewById(
			R.id.common_mall_shop_order_confirm_result_order_amount);
		noteView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_result_note);
		payButton = (Button)findViewById(
			R.id.common_mall_shop_order_confirm_result_to_pay);
		checkButton = (Button)findViewById(
			R.id.common_mall_shop_order_confirm_result_to_check);
		
		// The tip resource goes through Html.fromHtml, so any markup in it is rendered instead of
		// shown as raw text.
		noteView.setText(Html.fromHtml(getResourceString(R.string.common_mall_shop_order_confirm_result_tip)));

		// Precondition: the starting intent carries a serializable SO under the key "SO"; without
		// it order is null and the next line throws a NullPointerException.
		this.order = (SO)getIntent().getSerializableExtra("SO");
		orderIdView.setText(this.order.getOrder_id());
		// Currency code "0" shows "$"; every other code shows the symbol in the second literal.
		currencyView.setText(
			this.order.getOrder_currency().equals("0") ? "$" : "\uffe5");
		amountView.setText(this.order.getOrder_total());
		
		// Started here; onDestroy stops PayPalService when the activity is destroyed.
		startService(ScoreIntents.createPayPalServiceIntent(this));
	}

	@Override
	protected void onDataLoaded(Object result)
	{
		
	}

	@Override
	protected DataFromServer requestData(String... params)
	{
		return null;
	}
}
