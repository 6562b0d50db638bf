/*
 * Keeps the order amount panel: goods amount, shipping fare and total, each with a currency label
 * set once to the shared currency symbol. Callers set the goods amount and fare through the
 * setters. One text watcher on both value views recomputes the total whenever either text changes,
 * so the total follows the last values set without an explicit refresh call. getTotalText reads
 * back the formatted total.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.intent2.ViewUtils;
import com.selsatec.chat.R;
import util.StringUtils;

/**
 * 订单金额统计
 *
 */
public class OrderAmountView {

	private Activity activity;

	private TextView goodsAmountCurrencyView = null;// 商品总金额-单位
	private TextView goodsAmountView = null;// 商品总金额-值
	private TextView transferFareCurrencyView = null;// 运费-单位
	private TextView transferFareView = null;// 运费-值
	private TextView totalAmountCurrencyView = null;// 支付总计-单位
	private TextView totalAmountView = null;// 支付总计-值

	public OrderAmountView(Activity activity) {
		this.activity = activity;

		bindViews();
		bindWatchers();
	}

	private void bindWatchers() {
		// One watcher shared by both value views; afterTextChanged fires on each setText, so
		// setting both amounts recomputes the total twice.
		TextWatcher totalWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateTotal();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};
		this.goodsAmountView.addTextChangedListener(totalWatcher);
		this.transferFareView.addTextChangedListener(totalWatcher);
	}

	private void bindViews() {
		this.goodsAmountCurrencyView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_goodsAmountCurrencyView);
		this.goodsAmountView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_goodsAmountView);
		this.transferFareCurrencyView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_transferFareCurrencyView);
		this.transferFareView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_transferFareView);
		this.totalAmountCurrencyView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_totalAmountCurrencyView);
		this.totalAmountView = (TextView) this.activity.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_totalAmountView);
		
		this.goodsAmountCurrencyView.setText(ViewUtils.CURRENCY_SYMBOL);
		this.transferFareCurrencyView.setText(ViewUtils.CURRENCY_SYMBOL);
		this.totalAmountCurrencyView.setText(ViewUtils.CURRENCY_SYMBOL);
	}

	private void updateTotal() {
		double goodsAmount = StringUtils.parseDouble(this.goodsAmountView
				.getText().toString());
		double totalFare = StringUtils.parseDouble(this.transferFareView
				.getText().toString());
		// Example: goods text "12.5" and fare text "3.0" give 15.5, written back with two decimal
		// places by formatDecimal.
		double total = goodsAmount + totalFare;
		this.totalAmountView.setText(StringUtils.formatDecimal(total, 2, false));
	}

	public String getTotalText() {
		return this.totalAmountView.getText().toString();
	}

	public void setGoodsAmount(double amount) {
		// String.valueOf writes the double's plain form, e.g. 12.5 becomes "12.5", which
		// updateTotal parses back; the text change triggers the total update.
		this.goodsAmountView.setText(String.valueOf(amount));
	}

	public void setTransferFare(double fare) {
		this.transferFareView.setText(String.valueOf(fare));
	}
}
