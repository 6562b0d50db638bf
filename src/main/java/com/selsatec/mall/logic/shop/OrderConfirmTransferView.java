/*
 * Shows the delivery option chosen for an order on the order-confirm screen. setTransferInfo
 * stores a TransferInfo, fills the name, currency symbol and fare views looked up in the
 * constructor, and reports the fare through the abstract onFareChanged. isValid tells the caller
 * whether the stored info has a non-blank account.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.widget.TextView;

import com.selsatec.chat.R;
import app.intent2.ViewUtils;

/**
 * 订单确定界面组件：随货配送
 */
public abstract class OrderConfirmTransferView
{
	private Activity activity = null;
	private TransferInfo transferInfo;
	private TextView nameView,currencyView,fareAmountView;
	
	public OrderConfirmTransferView(Activity activity)
	{
		this.transferInfo = null;
		this.nameView = null;
		this.currencyView = null;
		this.fareAmountView = null;
		this.activity = activity;
		// 1 初始化界面元素引用
		initViews();
		// 2 设置界面初始数据
		initData();
	}
	
	/**
	 * False for null, empty or whitespace-only text such as "  ".
	 */
	private boolean isNotBlank(String s){
		return s != null && s.trim().length() > 0 ;
	}
	
	private void initViews()
	{
		nameView = (TextView) activity.findViewById(R.id.common_mall_shop_layout_order_confirm_transfer_nameView);
		currencyView = (TextView) activity.findViewById(R.id.common_mall_shop_layout_order_confirm_transfer_fareAmountCurrencyView);
		fareAmountView = (TextView) activity.findViewById(R.id.common_mall_shop_layout_order_confirm_transfer_fareAmountView);
	}
	
	private void initData()
	{
	}
	
	private void refreshView() {

		// A null TransferInfo leaves the views showing their previous text and does not call
		// onFareChanged.
		if(transferInfo != null)
		{
			nameView.setText(transferInfo.getName());
			currencyView.setText(ViewUtils.CURRENCY_SYMBOL);
			// String.valueOf on a double prints 12.5 as "12.5" and 10 as "10.0".
			fareAmountView.setText(String.valueOf(transferInfo.getFareAmount()));
			
			onFareChanged(transferInfo.getFareAmount());
		}
	}

	public TransferInfo getTransferInfo()
	{
		return transferInfo;
	}
	
	public boolean isValid()
	{
		return transferInfo != null && isNotBlank(transferInfo.getAccount());
	}
	
	public void setTransferInfo(TransferInfo transferInfo)
	{
		this.transferInfo = transferInfo;
		refreshView();
	}
	
	/**
	 * Holds an account, a display name and a fare amount, set only through the constructor.
	 */
	static class TransferInfo{
		private String account;
		private String name;
		private double fareAmount;
		public TransferInfo(String a,String n, double f){
			this.account = a;
			this.name = n;
			this.fareAmount = f;
		}
		public double getFareAmount()
		{
			return this.fareAmount;
		}
		public String getAccount()
		{
			return this.account;
		}
		public String getName()
		{
			return this.name;
		}
	}

	protected abstract void onFareChanged(double fareAmount);
}
