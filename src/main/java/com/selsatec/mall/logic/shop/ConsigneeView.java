/*
 * Drives the consignee panel of an activity's layout. The constructor looks up the panel's views,
 * shows only the empty-state text and wires the select button, which sends a logged-out user to
 * login and otherwise starts the consignee screen with request code 990 and the current consignee.
 * The owning activity must forward its onActivityResult to handleActivityResult, which reveals the
 * detail views and stores the returned consignee. setConsignee then fills name and address at
 * once, and the country and city line after country names are loaded in the background. isComplete
 * reports whether all eight required fields hold non-blank text.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import helper.PriceFormatter;
import app.intent2.ShopIntents;
import com.selsatec.android.widget.ActivityIntentBuilder;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.mall.shop.dto.SOConsigneeInfo;

/**
 * 收货信息展示、选择面板
 *
 */
public class ConsigneeView {

	private Activity activity;

	private SOConsigneeInfo consignee = null;// 收货信息
	private TextView emptyView = null;// "未填写收货信息"
	private TextView nameView = null;// 收货人
	private TextView countryCityView = null;// 国际城市
	private TextView addressView = null;// 收货地址
	private Button selectButton = null;// 选择收货信息
	private ViewGroup consigneeLayout = null;// 收货信息显示
	
	public ConsigneeView(Activity activity) {
		// The activity's content view must already be set, since bindViews finds the panel's views
		// through it.
		this.activity = activity;
		
		bindViews();
		bindClick();
	}

	private boolean isNotBlank(String str) {
		// Whitespace-only strings count as blank, e.g. "  " trims to length 0.
		return (str != null && str.trim().length() > 0);
	}
	
	private void bindClick() {
		this.selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!MallContext.getContextProvider(activity).getMallContext().isLoggedIn()) {
					MallContext.getContextProvider(activity).getMallContext().goToLogin(activity);
				}
				else {
					// Request code 990 is checked again in handleActivityResult, so both places
					// must use the same value.
					activity.startActivityForResult(
							ShopIntents.createConsigneeIntent(activity, consignee),
							990);
				}
			}
		});
	}
	
	private void bindViews() {
		this.emptyView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_shipping_info_null);
		this.nameView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_nameView);
		this.countryCityView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_countryAndCityView);
		this.addressView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_addrView);
		this.consigneeLayout = (ViewGroup) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_LL);
		this.selectButton =  (Button)this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_btn);
		
		
		// Until a consignee comes back, only the empty-state text is visible.
		this.emptyView.setVisibility(View.VISIBLE);
		this.nameView.setVisibility(View.GONE);
		this.countryCityView.setVisibility(View.GONE);
		this.addressView.setVisibility(View.GONE);
	}

	private void refreshView() {
		if(this.consignee != null) {
			// Surname first, then the given name, separated by one space.
			this.nameView.setText(this.consignee.getConsignee_surname() + " " + this.consignee.getConsignee_name());
			this.addressView.setText(this.consignee.getAddr_of_consignee());
			
			// Country names are loaded off the UI thread; the country and city text is set in
			// onPostExecute on the UI thread, and left unchanged when the load returns null.
			new AsyncTask() {

				@Override
				protected ActivityIntentBuilder doInBackground(Object... params) {
					return PriceFormatter.loadCountries(activity);
				}
				
				protected void showCountryCity(ActivityIntentBuilder countries) {
					if(countries != null) {
						// The consignee's country code is mapped to a display name, then joined
						// with the city by a comma and a space.
						countryCityView.setText(countries.getCountryName(
								consignee.getCountry_of_consignee())
								+", "+ consignee.getCity_of_consignee());
					}
				}
				
				@Override
				protected void onPostExecute(Object result) {
					ActivityIntentBuilder countries = (ActivityIntentBuilder)result;
					showCountryCity(countries);
				}
				
			}.execute();
		}
	}
	
	public SOConsigneeInfo getConsignee() {
		return this.consignee;
	}
	
	public Button getSelectButton() {
		return this.selectButton;
	}
	
	public boolean isComplete() {
		// Short-circuits on a null consignee; each of the eight fields must hold some
		// non-whitespace text.
		return this.consignee != null
				&& isNotBlank(consignee.getConsignee_surname())
				&& isNotBlank(consignee.getConsignee_name())
				&& isNotBlank(consignee.getCity_of_consignee())
				&& isNotBlank(consignee.getAddr_of_consignee())
				&& isNotBlank(consignee.getCode_of_consignee())
				&& isNotBlank(consignee.getMail_of_consignee())
				&& isNotBlank(consignee.getPhone_of_consignee())
				&& isNotBlank(consignee.getCountry_of_consignee());
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes or a cancelled result leave the views and the stored consignee
		// untouched.
		if(requestCode == 990 && resultCode == Activity.RESULT_OK) {
			this.emptyView.setVisibility(View.GONE);
			this.nameView.setVisibility(View.VISIBLE);
			this.countryCityView.setVisibility(View.VISIBLE);
			this.addressView.setVisibility(View.VISIBLE);
		
			// The extra key must match the one used when the result intent is built.
			this.setConsignee((SOConsigneeInfo)data.getExtras()
					.getSerializable("__consignee$info$dto__"));
		}
	}
	
	public void setConsignee(SOConsigneeInfo consignee) {
		// refreshView does nothing for null, so passing null keeps whatever texts were shown
		// before.
		this.consignee = consignee;
		this.refreshView();
	}
}
