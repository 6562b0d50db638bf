/*
 * Shows a placed order's header fields and its lines, and lets the user open a review screen for
 * lines that may be reviewed. parseIntent takes the SO from the intent, and initViews fills the
 * header from it and attaches an empty SODetailAdapter. requestData then asks the server for the
 * lines by order id, and onDataLoaded puts them in the adapter. A review button click remembers
 * the line's index and starts the review screen with request code 999; a RESULT_OK for that code
 * marks the line as evaluated and refreshes the list.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.SO;
import com.selvanor.mall.shop.dto.SODetail;

import java.text.MessageFormat;
import java.util.ArrayList;

import helper.PriceFormatter;
import app.intent2.ShopIntents;
import app.intent2.ViewUtils;

public class OrderConfirmDetailActivity extends DataLoadableActivity {
	private SO order = null;
	
	private TextView orderIdView = null;
	private TextView sumView = null;
	private TextView statusView = null;
	private TextView currencyView = null;
	private TextView totalView = null;
	private TextView addressView = null;
	private TextView consigneeNameView = null;
	private TextView createTimeView = null;
	private TextView transferView = null;
	private ListView detailList = null;
	
	/**
	 * The line whose review button was clicked last, set in DetailClickListener.
	 */
	private SODetail selectedDetail = null;
	
	private SODetailAdapter detailAdapter = null;
	
	/**
	 * Index into the adapter's list of the line whose comment screen was opened last; it is read
	 * back when the result arrives.
	 */
	private int clickedIndex = 0;

	/**
	 * Sums the purchase quantities of every line in the intent's order, parsing each as an
	 * integer, so "2" and "3" give 5; a null order gives 0, and a non-numeric quantity makes
	 * parseInt throw.
	 */
	private int getTotalQuantity() {
		int quantity = 0;

		if (order != null) {
			ArrayList<SODetail> details = order.getSoDetails();
			for (SODetail detail : details) {
				quantity += Integer.parseInt(detail.getPurchase_quantity());
			}
		}
		return quantity;
	}

	@Override
	protected void parseIntent() {
		order = ShopIntents.extractSO(getIntent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result of the review screen started with 999 is handled, and only on RESULT_OK;
		// other results leave the list as it is.
		if(requestCode == 999 && resultCode == RESULT_OK){
			System.out.println("============BACK");
			((SODetail) detailAdapter.getItem(clickedIndex)).setIs_evaluate("1");
			// Redraws after the remembered line's evaluate flag is set to "1", so that row is
			// bound again with the new flag.
			detailAdapter.notifyDataSetChanged();
			
			Toast.makeText(this, R.string.common_mall_shop_order_confirm_detail_comment_success, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void initViews(Bundle arg0) {
		titleBarId = R.id.common_mall_shop_layout_order_confirm_detail_titleBar;

		setContentView(R.layout.common_mall_shop_layout_order_confirm_detail);

		orderIdView = (TextView) findViewById(R.id.common_mall_shop_layout_order_confirm_detail_order_id);
		sumView = (TextView) findViewById(R.id.common_mall_shop_layout_order_confirm_detail_sum);
		statusView = (TextView) findViewById(R.id.common_mall_shop_layout_order_confirm_detail_status);
		currencyView = (TextView) findViewById(R.id.common_mall_shop_layout_order_confirm_detail_currency);
		totalView = (TextView) findViewById(R.id.common_mall_shop_layout_order_confirm_detail_total);
		addressView = (TextView) findViewById(R.id.common_mall_shop_order_confirm_detail_consignee_address);
		consigneeNameView = (TextView) findViewById(R.id.common_mall_shop_order_confirm_detail_consignee_name);
		createTimeView = (TextView) findViewById(R.id.common_mall_shop_order_confirm_detail_create_time);
		transferView = (TextView) findViewById(R.id.common_mall_shop_order_confirm_detail_transfer_info);
		detailList = (ListView) findViewById(R.id.common_mall_shop_layout_order_confirm_detail_listview);
		
		detailAdapter = new SODetailAdapter(this);
		detailList.setAdapter(detailAdapter);
		// Sized now while the adapter is still empty, and again in onDataLoaded once the rows are
		// known.
		ViewUtils.setListViewHeightBasedOnChildren(detailList);

		setTitle(R.string.common_mall_shop_order_confirm_detail_title);

		orderIdView.setText(order.getOrder_id());

		sumView.setText(MessageFormat.format(
				getResourceString(R.string.common_mall_shop_order_confirm_detail_sum),
				getTotalQuantity()));
		// The PriceFormatter adapters turn the status and currency codes into display text.
		statusView.setText(String.valueOf(PriceFormatter
						.transferStatusAdapter(this).getValue(
								order.getOrder_status())));
		currencyView.setText(String.valueOf(PriceFormatter
				.currencyAdapter().getValue(order.getOrder_currency())));
		totalView.setText(order.getOrder_total());
		addressView.setText(order.getSoConsigneeInfo().getAddr_of_consignee());
		consigneeNameView
				.setText(order.getSoConsigneeInfo().getConsignee_name());
		createTimeView.setText(order.getCreate_time());
		// Transfer id "1" is shown as "UPS"; any other value shows the fixed fallback text.
		transferView.setText(order.getTransfer_id().equals("1") ? "UPS" : "Unknow Transfer");
	}

	@Override
	protected DataFromServer requestData(String... params) {
		// Action 22 on processor 8002 with the order id as payload; onDataLoaded casts the reply
		// to the ArrayList of lines.
		DataFromClient dto = DataFromClient.n().setProcessorId(8002)
				.setJobDispatchId(1).setActionId(22)
				.setNewData(order.getOrder_id());
		return MallContext.getContextProvider(this).getMallContext()
				.getHttpService().sendRequest(dto);
	}

	@Override
	protected void onDataLoaded(Object result) {
		// Replaces the adapter's data as a whole; the height is recomputed afterwards because the
		// row count changed.
		detailAdapter.setListData((ArrayList) result);
		detailAdapter.notifyDataSetChanged();
		ViewUtils.setListViewHeightBasedOnChildren(detailList);
	}
	
	/**
	 * Binds each SODetail to a row; the currency shown is the order's, not the line's.
	 */
	@SuppressWarnings("rawtypes")
	private class SODetailAdapter extends ArrayListAdapter {
		protected int selectedPosition = -1;
		
		public SODetailAdapter(Activity context) {
			super(context, R.layout.common_mall_shop_layout_order_confirm_detail_list_item);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			boolean newView = (convertView == null);

			SODetail detail = (SODetail) listData.get(position);

			if (newView) {
				convertView = layoutInflater.inflate(layoutResId, null);
			}

			TextView nameView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_comment_product_name);
			TextView currencyView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_comment_good_currency);
			TextView priceView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_comment_good_price);
			TextView countView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_comment_count);
			Button commentButton = (Button) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_detail_to_comment);

			// A listener is made only for a freshly inflated row and stored in the button's tag,
			// so a recycled row keeps its one listener.
			if (newView) {
				DetailClickListener listener = new DetailClickListener();
				commentButton.setOnClickListener(listener);
				commentButton.setTag(listener);
			}

			nameView.setText(detail.getDevice_id());
			currencyView.setText(String.valueOf(PriceFormatter
					.currencyAdapter()
					.getValue(order.getOrder_currency())));
			priceView.setText(detail.getPurchase_price());
			countView.setText(MessageFormat
					.format(OrderConfirmDetailActivity.this.getResourceString(R.string.common_mall_shop_order_confirm_comment_count),
							detail.getPurchase_quantity()));

			// The review button shows only when the order status is "3" and the line is not yet
			// evaluated; otherwise it is removed from the layout.
			if ("3".equals(order
					.getOrder_status())
					&& !detail.isEvaludated()) {
				commentButton.setVisibility(View.VISIBLE);
			} else {
				commentButton.setVisibility(View.GONE);
			}
			// Updated on every bind, because a recycled row's listener still holds the position of
			// the item that row showed before.
			DetailClickListener listener = (DetailClickListener) commentButton.getTag();
			listener.setPosition(position);

			return convertView;
		}

		/**
		 * Opens the review screen for the row it was last bound to.
		 */
		private class DetailClickListener implements View.OnClickListener {
			int position = 0;

			public void setPosition(int position) {
				this.position = position;
			}

			public void onClick(View v) {
				// Both fields are set before the screen starts, because onActivityResult later
				// uses clickedIndex to find the line to mark.
				selectedDetail = (SODetail) getItem(position);
				clickedIndex = position;
				
				Intent commentIntent = ShopIntents.orderCommentIntent(OrderConfirmDetailActivity.this, selectedDetail);

				// Request code 999 is the one onActivityResult checks for.
				startActivityForResult(commentIntent, 999);
			}
		}
	}
}
