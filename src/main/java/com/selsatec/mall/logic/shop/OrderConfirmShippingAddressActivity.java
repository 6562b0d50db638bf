/*
 * Collects a consignee's shipping details in a form and returns them to the calling activity.
 * parseIntent reads optional preset details. initViews binds the fields, prefills the email from
 * MallContext, and loads the country list into the spinner in the background; once that list is
 * applied, fillForm copies the preset details in. The confirm button runs validateInput, and only
 * when every check passes does buildConsigneeInfo turn the fields into an SOConsigneeInfo, which
 * is sent back with RESULT_OK before the activity finishes.
 */
package com.selsatec.mall.logic.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityIntentBuilder;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ValueSpinnerAdapter;
import com.selsatec.android.widget.WidgetUtils;
import app.common.ArrayUtil;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.SOConsigneeInfo;

import helper.PriceFormatter;
import app.intent2.ShopIntents;
import app.intent2.ViewUtils;

public class OrderConfirmShippingAddressActivity extends DataLoadableActivity
{
	/**
	 * Details passed in by the caller, or null when there are none; only fillForm reads them.
	 */
	private SOConsigneeInfo presetInfo = null;

	private EditText nameInput;

	private EditText appenderInput;

	private EditText emailInput;

	private EditText phoneInput;

	private EditText surnameInput;

	private EditText cityInput;

	private EditText addressInput;

	private EditText codeInput;

	private Spinner countrySpinner;

	private Button confirmButton;

	/**
	 * Replaced with a new object on each call to buildConsigneeInfo.
	 */
	private SOConsigneeInfo resultInfo = null;

	
	/**
	 * Whitespace-only input counts as empty: "  " trims to "" and returns true. A null Editable
	 * also counts as empty.
	 */
	private final boolean isFieldEmpty(EditText widget)
	{
		return (widget.getText() == null)||("".equals(widget.getText().toString().trim()));
	}
	
	/**
	 * Checks run in a fixed order (surname, name, city, address, code, email, phone) and stop at
	 * the first failure, so the user sees one toast at a time. The country spinner and the
	 * appender field are not checked. The email format check comes last, once the email is known
	 * to be non-empty.
	 */
	private boolean validateInput()
	{
		if(isFieldEmpty(surnameInput))
		{
			Toast.makeText(this
				, R.string.common_mall_consignee_info_address_suname_validate
				, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(isFieldEmpty(nameInput))
		{
			Toast.makeText(this
				, R.string.common_mall_consignee_info_address_name_validate
				, Toast.LENGTH_LONG).show();
			return false;
		}
			
		if(isFieldEmpty(cityInput))
		{
			Toast.makeText(this
				, R.string.common_mall_consignee_info_address_city_validate
				, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(isFieldEmpty(addressInput))
		{
			Toast.makeText(this
				, R.string.common_mall_consignee_info_address_addr_validate
				, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(isFieldEmpty(codeInput))
		{
			Toast.makeText(this
				, R.string.common_mall_consignee_info_address_code_validate
				, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(isFieldEmpty(emailInput))
		{
			Toast.makeText(this
				, R.string.common_mall_consignee_info_address_mail_validate_isnull
				, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(isFieldEmpty(phoneInput))
		{	
			Toast.makeText(this
				, R.string.common_mall_consignee_info_address_phone_validate
				, Toast.LENGTH_LONG).show();
			return false;
		}

		// Uses the untrimmed text, so any leading or trailing spaces reach ArrayUtil.isValidEmail
		// as typed.
		if(!ArrayUtil.isValidEmail(emailInput.getText().toString()))
		{
			Toast.makeText(this
				, R.string.common_mall_consignee_info_address_mail_validate_isok
				, Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}
	
	private SOConsigneeInfo buildConsigneeInfo()
	{
		// A fresh object on each confirm, so no values from an earlier call carry over.
		resultInfo = new SOConsigneeInfo();
		// Values are stored as typed, without trimming.
		resultInfo.setConsignee_surname(surnameInput.getText().toString());
		resultInfo.setConsignee_name(nameInput.getText().toString());
		// The country is the adapter's selected value, not the spinner's displayed text, so it
		// uses the same kind of value that fillForm selects from the preset.
		resultInfo.setCountry_of_consignee(
			((ValueSpinnerAdapter)countrySpinner.getAdapter()).getSelectedValue().toString());
		resultInfo.setCity_of_consignee(cityInput.getText().toString());
		resultInfo.setAddr_of_consignee(addressInput.getText().toString());
		resultInfo.setMail_of_consignee(emailInput.getText().toString());
		resultInfo.setCode_of_consignee(codeInput.getText().toString());
		resultInfo.setPhone_of_consignee(phoneInput.getText().toString());
		resultInfo.setAppender(appenderInput.getText().toString());

		return resultInfo;
	}

	private void fillForm()
	{
		// With no preset the form keeps what initViews set, including the prefilled email.
		if(presetInfo != null)
		{
			surnameInput.setText(presetInfo.getConsignee_surname());
			nameInput.setText(presetInfo.getConsignee_name());
			((ValueSpinnerAdapter)countrySpinner.getAdapter()).setSelectedValue(presetInfo.getCountry_of_consignee());
			cityInput.setText(presetInfo.getCity_of_consignee());
			addressInput.setText(presetInfo.getAddr_of_consignee());
			// Overwrites the email prefilled in initViews, so a preset address takes precedence.
			emailInput.setText(presetInfo.getMail_of_consignee());
			codeInput.setText(presetInfo.getCode_of_consignee());
			phoneInput.setText(presetInfo.getPhone_of_consignee());
			appenderInput.setText(presetInfo.getAppender());
		}
	}
	
	@Override
	protected DataFromServer requestData(String... params)
	{
		return null;
	}

	@Override
	protected void onDataLoaded(Object result)
	{

	}

	@Override
	protected void parseIntent()
	{
		presetInfo = ShopIntents.getConsigneeInfo(getIntent());
	}

	@Override
	protected void initListeners()
	{
		this.confirmButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(validateInput())
					{
						Intent data = new Intent();
						// The caller reads the result under this exact key, with the
						// SOConsigneeInfo carried as an extra.
						data.putExtra("__consignee$info$dto__", buildConsigneeInfo());
						OrderConfirmShippingAddressActivity.this.setResult(RESULT_OK, data);
						finish();
					}
				}
			});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.titleBarId = R.id.common_mall_shop_layout_shipping_address_titleBar;
		setContentView(R.layout.common_mall_shop_layout_shipping_address);

		setTitle(R.string.common_mall_consignee_info_title);

		this.surnameInput = (EditText)findViewById(
			R.id.common_mall_shop_layout_shipping_address_suname);
		this.nameInput = (EditText)findViewById(
			R.id.common_mall_shop_layout_shipping_address_name);
		this.cityInput = (EditText)findViewById(
			R.id.common_mall_shop_layout_shipping_address_city);
		this.addressInput = (EditText)findViewById(
			R.id.common_mall_shop_layout_shipping_address_address);
		this.codeInput = (EditText)findViewById(
			R.id.common_mall_shop_layout_shipping_address_code);
		this.emailInput = (EditText)findViewById(
			R.id.common_mall_shop_layout_shipping_address_email);
		this.phoneInput = (EditText)findViewById(
			R.id.common_mall_shop_layout_shipping_address_phone);
		this.appenderInput = (EditText)findViewById(
			R.id.common_mall_shop_layout_shipping_address_appender);
		this.countrySpinner = PriceFormatter.findSpinner(
			this, R.id.common_mall_shop_layout_shipping_address_country);
		this.confirmButton = (Button)findViewById(
			R.id.common_mall_shop_layout_shipping_address_sureBtn);

		// This prefill runs before the asynchronous country load; when a preset exists, fillForm
		// later replaces it.
		this.emailInput.setText(MallContext.getContextProvider(this).getMallContext().getUserEmail());
				
		// loads the country list into the spinner, then fills the form with the preset data
		new WidgetUtils.SpinnerLoadTask(this, countrySpinner)
		{
			@Override
			protected ActivityIntentBuilder loadData()
			{
				return PriceFormatter.loadCountries(OrderConfirmShippingAddressActivity.this);
			}
		
			@Override
			protected void applyData(ActivityIntentBuilder result)
			{
				// super.applyData puts the loaded countries into the spinner first; fillForm must
				// come after it so the preset country can be selected.
				super.applyData(result);
				fillForm();
			}

			@Override
			protected void onPostExecute(Object result)
			{
				// Passes the background result straight to applyData, cast back to the builder
				// type that loadData returned.
				applyData((ActivityIntentBuilder)result);
			}
		
		}.execute();
	}
}
