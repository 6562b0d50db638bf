/*
 * Shows the shopping cart held by the mall context. Each cart detail row is joined with its device
 * record for picture, name, description and sex label, and offers plus, minus and delete controls.
 * The activity fetches nothing itself: requestData returns null, auto-load is off and the adapter
 * reads the cart's item list directly. Every notifyDataSetChanged on the adapter also redraws the
 * cart total and switches between the goods and empty layouts, and onResume calls it so changes
 * made on other screens show on return. The settle button opens the settlement screen and back
 * finishes the activity.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import helper.PriceFormatter;
import app.intent2.ShopIntents;
import app.intent2.ViewUtils;
import com.selsatec.android.widget.ConfirmCallback;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.Device;
import com.selvanor.mall.shop.dto.SODetail;
import util.StringUtils;

import java.util.ArrayList;

public class ShopCarActivity extends DataLoadableActivity {

	private TextView amountCurrencyView = null;// 金额
	private TextView amountView = null;// 金额
	private Button settlementButton = null;// 结算

	private ListView cartListView;// 购物车列表
	private CartAdapter cartAdapter;
	private ViewGroup noGoodsLayout = null;
	private ViewGroup goodsLayout = null;
	
	private Button deleteAllButton=null;//删除全部
	
	private View backButton=null;//返回
	
	/**
	 * The base class's loading path has nothing to fetch here; cart data comes straight from the
	 * mall context.
	 */
	@Override
	protected DataFromServer requestData(String... params) {
		return null;
	}

	@Override
	protected void onDataLoaded(Object data) {
	}

	protected void showAmount(double newAmt) {
		// String.valueOf of the double, e.g. 25.0 is shown as "25.0".
		amountView.setText(String.valueOf(newAmt));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds rows and redraws the total and layouts when the user comes back from another
		// screen.
		cartAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners() {
		settlementButton.setOnClickListener(new View.OnClickListener() {// 结算
					@Override
					public void onClick(View v) {
						startActivity(ShopIntents
								.createSettlementIntent(ShopCarActivity.this));
					}
				});
		backButton.setOnClickListener(new View.OnClickListener() {// 返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.common_mall_shop_layout_shop_car);
		// All views are bound before the adapter is created, because its notifyDataSetChanged
		// below already uses deleteAllButton, noGoodsLayout, goodsLayout and amountView.
		deleteAllButton = (Button)this.findViewById(R.id.common_mall_shopcar_delbtn);
		backButton=this.findViewById(R.id.common_mall_shop_car_back);
		amountCurrencyView = (TextView) this.findViewById(R.id.common_mall_layout_shopcar_amountCurrentcyView);
		amountView = (TextView) this.findViewById(R.id.common_mall_layout_shopcar_amountView);
		settlementButton = (Button) this.findViewById(R.id.common_mall_layout_shopcar_settlementBtn);
		
		cartListView = (ListView) this.findViewById(R.id.common_mall_layout_shopcar_listView);
		noGoodsLayout = (ViewGroup) this
				.findViewById(R.id.common_mall_shop_layout_shop_car_noGoodsLL);
		goodsLayout = (ViewGroup) this
				.findViewById(R.id.common_mall_shop_layout_shop_car_goodsLL);

		cartAdapter = new CartAdapter(this);
		cartListView.setAdapter(cartAdapter);

		cartAdapter.notifyDataSetChanged();
		// Turns off the base class's automatic load, since requestData has nothing to return.
		setAutoLoad(false);

		// 初始化金额
		amountCurrencyView.setText(ViewUtils.CURRENCY_SYMBOL);
		showAmount(MallContext.getContextProvider(this).getMallContext().getShopCart()
				.getTotalAmount());
	}

	// 购物车适配器
	private class CartAdapter extends ArrayListAdapter {
		protected int defaultPosition = -1;// 唯一选择器的默认选择
		/**
		 * Row last touched by a quantity button; QuantityListener reads the item at this index.
		 */
		private int selectedPosition;

		public CartAdapter(Activity activity) {
			super(activity, R.layout.common_mall_shop_layout_shop_car_list_item);
		}

		@Override
		protected ArrayList createListData() {
			// Rows are the cart's items as returned by the mall context's shop cart.
			return MallContext.getContextProvider(activity).getMallContext().getShopCart().getItems();
		}

		@SuppressWarnings("deprecation ")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A null convertView means a freshly inflated row, the only case where button
			// listeners are created.
			boolean isNew = (convertView == null);
			SODetail sod = (SODetail) listData.get(position);

			View view = (isNew) ? layoutInflater.inflate(this.layoutResId, null)
					: convertView;
			ImageView pictureView = (ImageView) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodPicView);
			TextView goodNameView = (TextView) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodNameView);
			TextView goodDescView = (TextView) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodDescView);
			EditText quantityEdit = (EditText) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_quantityEdit);
			TextView priceUnitView = (TextView) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_priceCurrencyView);
			TextView priceView = (TextView) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_priceView);
			TextView amtUnitView = (TextView) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_amountCurrencyView);
			TextView amountView = (TextView) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_amountView);
			TextView color_desc = (TextView) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_colorDescView);

			View addButton = (View) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_quantityPlusBtn);// 加号
			View reduceButton = (View) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_quantityReduceBtn);// 减号
			Button delButton = (Button) view
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_delBtn);
			
			TextView forSex=view.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_forSexView);

			// Listeners are kept in each button's tag; on every bind, new or reused, their
			// position is updated below so a reused row acts on its current item.
			if (isNew) {
				QuantityListener reduceListener = new QuantityListener(quantityEdit, -1);
				reduceButton.setOnClickListener(reduceListener);
				reduceButton.setTag(reduceListener);
		
				QuantityListener addListener = new QuantityListener(quantityEdit, +1);
				addButton.setOnClickListener(addListener);
				addButton.setTag(addListener);
				
				DeleteListener deleteListener = new DeleteListener();
				delButton.setOnClickListener(deleteListener);
				delButton.setTag(deleteListener);
			}
			// Device details come from the shop service by the detail's device id and supply
			// picture, name, description and sex label.
			Device good = MallContext.getContextProvider(activity).getMallContext()
					.getShopService().findDevice(sod.getDevice_id());

			pictureView.setImageResource(ViewUtils.getDeviceImageResource(good
					.getDevice_short_name()));
			goodNameView.setText(good.getDevice_short_name());
			goodDescView.setText(good.getDevice_desc());
			// Quantity, price and amount are taken as stored on the detail and shown as text
			// directly.
			quantityEdit.setText(sod.getPurchase_quantity());
			String currentUnit=ViewUtils.CURRENCY_SYMBOL;
			priceUnitView.setText(currentUnit);
			priceView.setText(sod.getPurchase_price());
			amtUnitView.setText(currentUnit);
			amountView.setText(sod.getPurchase_amount());
			color_desc.setText(sod.getColor_desc());
			// The device's sex code is mapped through the sex label list for display.
			forSex.setText(""+PriceFormatter.getSexLabels(ShopCarActivity.this).getValue(good.getFor_sex()));

			// Positions are set on every bind because a reused row's listeners still hold the
			// position of the item it showed before.
			QuantityListener tmp = (QuantityListener) reduceButton.getTag();
			tmp.setPosition(position);
			tmp = (QuantityListener) addButton.getTag();
			tmp.setPosition(position);
			DeleteListener delTmp = (DeleteListener) delButton.getTag();
			delTmp.setPosition(position);

			return view;
		}

		public void notifyDataSetChanged() {
			// Besides refreshing the rows, every call redraws the cart total and toggles the goods
			// and empty layouts by item count.
			super.notifyDataSetChanged();
			// 刷新购物车总金额
			showAmount(MallContext.getContextProvider(activity).getMallContext().getShopCart()
					.getTotalAmount());
			if (getCount() > 0) {
				deleteAllButton.setVisibility(View.VISIBLE);
				noGoodsLayout.setVisibility(View.GONE);
				goodsLayout.setVisibility(View.VISIBLE);
				// The delete-all listener is set again on each refresh with the same behavior.
				deleteAllButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WidgetUtils.showConfirmDialog(layoutInflater.getContext(),
								ShopCarActivity.this.getResourceString(R.string.common_mall_shop_shop_car_sure_delete_all),
								new ConfirmCallback() {
									@Override
									public void onConfirm(Object tmp) {
										// Removes from the last index toward 0 so indices not yet
										// visited stay valid as the list shrinks; e.g. with 3
										// items it removes 2, 1, then 0.
										for (int i = listData.size() - 1; i > -1; i--) {
											removeItem(i);
										}
									}
								});
						
					}
				});
				
			} else {
				deleteAllButton.setVisibility(View.GONE);
				noGoodsLayout.setVisibility(View.VISIBLE);
				goodsLayout.setVisibility(View.GONE);
			}
		}

		private class QuantityListener implements View.OnClickListener {

			/**
			 * Step added per click: +1 for the plus button, -1 for the minus button, set through
			 * the constructor.
			 */
			private int quantity = +1;
			private int position = 0;
			private EditText quantityEdit;

			public QuantityListener(EditText quantityEdit, int qut) {
				this.quantity = qut;
				this.quantityEdit = quantityEdit;
			}

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				selectedPosition = position;

				String qut = quantityEdit.getText().toString();
				// Empty or unparsable quantity text falls back to the default 0 passed here.
				int count = StringUtils.parseIntOrDefault(qut, 0);
				count = count + quantity;
				// Quantity may not drop below 1: e.g. 1 with minus gives 0, which shows the error
				// toast and leaves the item unchanged.
				if (count > 0) {
					SODetail sodetail = (SODetail) listData.get(selectedPosition);
					// Only the quantity string is changed here; notifyDataSetChanged then rebinds
					// the row and redraws the cart total.
					sodetail.setPurchase_quantity(String.valueOf(count));
					
					// 刷新
					notifyDataSetChanged();
				} else {
					WidgetUtils.showToast(
							layoutInflater.getContext(),
							getResourceString(R.string.common_mall_shop_shop_car_good_list_count_validate),
							WidgetUtils.ToastType.ERROR);
				}
			}
		}

		private class DeleteListener implements View.OnClickListener {
			int position = 0;

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// The item is removed only after the user confirms; position is the one set at the
				// row's last bind.
				WidgetUtils.showConfirmDialog(layoutInflater.getContext(),
						getResourceString(R.string.common_mall_shop_shop_car_sure_delete),
						new ConfirmCallback() {

							@Override
							public void onConfirm(Object tmp) {
								removeItem(position);
							}
						});
			}
		}
	}

}
