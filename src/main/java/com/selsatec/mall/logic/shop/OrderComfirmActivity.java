/*
 * Order confirmation screen that collects goods, consignee and shipping choices in panels, checks
 * them on submit, and sends the built order to the server. initViews wires the fare and goods
 * panels to report changes to totalCalculator. The submit click runs the checks in order and
 * starts SubmitOrderTask, which builds the SO and posts it; on a non-null reply it clears the cart
 * and opens the result screen. Address selection returns through onActivityResult, which is
 * forwarded to the address panel.
 */
package com.selsatec.mall.logic.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.SO;

public class OrderComfirmActivity extends DataLoadableActivity {
	private SO order;
	private Button submitButton = null;
	private ConsigneeView addressPanel = null;
	private OrderConfirmTransferView fareSelector = null;
	private OrderConfirmGoodsView goodListPanel = null;
	private OrderAmountView totalCalculator = null;

	/**
	 * Copies current panel values into a new SO; with the default transfer info, for example, the
	 * fare becomes "35.0" from String.valueOf(35.0), and the order total is whatever text
	 * totalCalculator currently shows.
	 */
	private SO buildOrder() {
		SO theOrder = new SO();

		theOrder.setOrder_status("0");
		theOrder.setOrder_currency("0");

		theOrder.setSoDetails(goodListPanel.getGoods());
		theOrder.setSoConsigneeInfo(addressPanel.getConsignee());

		theOrder.setPay_type("0");
		theOrder.setFor_user_uid(MallContext.getContextProvider(this).getMallContext()
				.getUserId());
		theOrder.setOrder_type("1"); 

		theOrder.setTransfer_id(fareSelector.getTransferInfo().getAccount());
		theOrder.setFare_amount(String.valueOf(fareSelector.getTransferInfo()
				.getFareAmount()));
		theOrder.setOrder_amount(String.valueOf(goodListPanel.getTotalPrice()));
		theOrder.setOrder_total(totalCalculator.getTotalText());

		return theOrder;
	}

	@Override
	protected void initListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			// Checks run in order and stop at the first failure: login, then at least one good,
			// then a complete address (which opens the address picker instead of a toast), then a
			// valid fare.
			public void onClick(View view) {
				if (!MallContext.getContextProvider(OrderComfirmActivity.this).getMallContext()
						.isLoggedIn()) {
					MallContext.getContextProvider(OrderComfirmActivity.this).getMallContext().goToLogin(
							OrderComfirmActivity.this);
					return;
				}

				if (!goodListPanel.hasGoods()) {
					WidgetUtils.showToast(OrderComfirmActivity.this,
							R.string.common_mall_shop_order_confirm_good_list_validate,
							WidgetUtils.ToastType.INFO);
					return;
				}

				if (!addressPanel.isComplete()) {
					addressPanel.getSelectButton().performClick();
					return;
				}

				if (!fareSelector.isValid()) {
					WidgetUtils.showToast(OrderComfirmActivity.this,
							R.string.common_mall_shop_order_confirm_transfer_fare_validate,
							WidgetUtils.ToastType.INFO);
					return;
				}

				SubmitOrderTask task = new SubmitOrderTask();
				task.execute(new String[0]);
			}
		});
	}

	@Override
	protected void initViews(Bundle params) {
		titleBarId = R.id.common_mall_shop_layout_order_confirm_titleBar;
		setContentView(R.layout.common_mall_shop_layout_order_confirm);

		submitButton = (Button) findViewById(R.id.common_mall_shop_layout_order_confirm_genSOBtn);

		setTitle(R.string.common_mall_shop_order_confirm_title);

		// Loading is switched off, and requestData returns null while onDataLoaded does nothing,
		// so the submit task is the only request this screen makes.
		setAutoLoad(false);

		// Created before the two panels because their overridden callbacks call it, possibly as
		// soon as setTransferInfo runs.
		totalCalculator = new OrderAmountView(this);
		addressPanel = new ConsigneeView(this);
		
		fareSelector = new OrderConfirmTransferView(this) {
			@Override
			protected void onFareChanged(double newFare) {
				totalCalculator.setTransferFare(newFare);
			}
		};
		// Default transfer: account "1" with a fare of 35.0, which buildOrder copies into the
		// order.
		fareSelector.setTransferInfo(new OrderConfirmTransferView.TransferInfo("1",
				"UPS DHL FedEx", 35.0));

		goodListPanel = new OrderConfirmGoodsView(this) {
			@Override
			protected void onPriceChanged(double newPrice) {
				totalCalculator.setGoodsAmount(newPrice);
			}
		};
	}

	@Override
	protected DataFromServer requestData(String... params) {
		return null;
	}

	@Override
	protected void onDataLoaded(Object result) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The address panel handles the result of the picker it opened through its select button.
		addressPanel.handleActivityResult(requestCode, resultCode, data);
	}

	protected class SubmitOrderTask extends DataLoadingAsyncTask {
		public SubmitOrderTask() {
			super(OrderComfirmActivity.this,
					OrderComfirmActivity.this.getResourceString(R.string.common_mall_shop_order_confirm_submit_data));
		}

		protected Object doInBackground(Object[] params) {
			return submitOrder((String[]) params);
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			int messageId = -1;

			// A non-null result is taken as the stored SO; the cart is cleared only on this path,
			// and this screen closes after opening the result screen with the order under "SO".
			if (result != null) {
				SO serverOrder = (SO) result;
				messageId = R.string.common_mall_shop_order_confirm_submit_success;

				MallContext.getContextProvider(context).getMallContext().getShopCart().clear();

				Intent intent = new Intent(OrderComfirmActivity.this,
						OrderConfirmResultActivity.class);
				intent.putExtra("SO", serverOrder);

				startActivity(intent);
				finish();
			} else {
				messageId = R.string.common_mall_shop_order_confirm_submit_failure;
			}

			// Shown on both paths, with either the success text or the failure text.
			Toast.makeText(OrderComfirmActivity.this, messageId, Toast.LENGTH_LONG).show();
		}

		protected DataFromServer submitOrder(String... params) {
			// The order is built here, called from doInBackground, so it captures panel values at
			// submit time; the request uses processor 8002, dispatch 1, action 0.
			order = buildOrder();

			DataFromClient dto = DataFromClient.n().setProcessorId(8002)
					.setJobDispatchId(1).setActionId(0).setNewData(order);

			return MallContext.getContextProvider(context).getMallContext().getHttpService()
					.sendRequest(dto);
		}
	}
}
