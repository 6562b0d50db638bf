/*
 * Lists the current user's orders and lets the user pay for or comment on single orders, open the
 * shopping cart, or go back. Each onResume refreshes the cart badge from the shared cart and
 * reloads the orders with LoadOrdersTask, whose result replaces the adapter's data. OrderAdapter
 * then renders one row per SO and switches between the list and an empty view. Row buttons open
 * the pay or comment screen for their order, and returning from those screens triggers onResume,
 * which reloads the list. initViews starts a payment service and onDestroy stops PayPalService.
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
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.chat.R;
import com.selsatec.mall.CommonPaymentActivity;
import com.selsatec.mall.MallContext;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.SO;
import com.selvanor.mall.shop.dto.SODetail;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.Iterator;

import helper.PriceFormatter;
import util.ScoreIntents;
import app.intent2.ShopIntents;

public class OrderManageActivity extends DataLoadableActivity
{

	private View backButton = null;

	private Button shopcarButton = null;

	private TextView shopcarCountView = null;

	private ListView orderListView;

	private ViewGroup emptyView = null;
	
	private OrderAdapter adapter;

	/**
	 * Refreshed from the cart on every onResume before it is shown in the badge.
	 */
	private static int shopcarCount = 0;

	/**
	 * Set by either row listener just before it launches the pay or comment screen.
	 */
	private static SO selectedOrder;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only shows a toast; the list is reloaded by onResume when this activity returns to the
		// front. The request code is not checked, so a cancelled payment also shows the failure
		// toast.
		if(resultCode == RESULT_OK)
		{
			Toast.makeText(this, R.string.common_mall_shop_order_confirm_result_pay_success, Toast.LENGTH_LONG).show();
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
	
	private class OrderAdapter extends	ArrayListAdapter
	{

		protected int selectedPosition = -1;

		public OrderAdapter(Activity context)
		{
			super(context, R.layout.common_mall_shop_layout_order_manage_good_list_item);
		}
		
		/**
		 * Returns true for an order with no details, because the loop never runs; a single
		 * unevaluated detail makes it return false.
		 */
		private final boolean allEvaluated(SO order)
		{
			Iterator<SODetail> soDetails = order.getSoDetails().iterator();
			
			while(soDetails.hasNext())
			{
				if(soDetails.next().isEvaludated() == false)
				{
					return false;
				}
			}
			
			return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Only freshly inflated rows get listeners. A recycled row keeps the listener objects
			// stored in its button tags, and those are repointed to the current position at the
			// end of this method. For example, a row built for position 0 and reused for position
			// 12 then acts on order 12.
			boolean freshView = (convertView == null);
			SO order = (SO)this.listData.get(position);
			if(freshView)
			{
				convertView = layoutInflater.inflate(this.layoutResId, null);
			}

			TextView orderNoText = (TextView)convertView
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_order_no);
			TextView orderIdText = (TextView)convertView
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_order_id);
			TextView orderDateText = (TextView)convertView
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_order_date);
			TextView priceCurrencyText = (TextView)convertView
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goodPriceCurrency);
			TextView priceValueText = (TextView)convertView
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goodPrice);
			TextView statusText = (TextView)convertView
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_status);
			Button payButton = (Button)convertView
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goPayBtn);
			Button commentButton = (Button)convertView
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goCommentBtn);
			// These listeners are used only when freshView is true; for a recycled row they are
			// discarded.
			PayClickListener payClick = new PayClickListener();
			CommentClickListener commentClick = new CommentClickListener();
			if(freshView)
			{
				payButton.setOnClickListener(payClick);
				payButton.setTag(payClick);
				commentButton.setOnClickListener(commentClick);
				commentButton.setTag(commentClick);
			}
			// Rows are numbered from 1, so position 0 shows "1.".
			orderNoText.setText((position + 1) + ".");
			orderIdText.setText(order.getOrder_id());
			orderDateText.setText(order.getCreate_time());
			// Currency code "0" shows "$"; every other code shows the symbol in the second
			// literal.
			priceCurrencyText.setText(order.getOrder_currency().equals("0") ? "$" : "\uffe5");
			priceValueText.setText(order.getOrder_total());
			
			// Only status "0" shows the pay button. Visibility is set in both branches so a
			// recycled row never keeps the previous order's state.
			if("0".equals(order.getOrder_status()))
			{
				payButton.setVisibility(View.VISIBLE);
			}
			else
			{
				payButton.setVisibility(View.GONE);
			}
			

			// The comment button needs status "3" plus at least one detail not yet evaluated.
			// Status "3" with all details evaluated hides it.
			if("3".equals(order.getOrder_status())
				&& (allEvaluated(order) == false))
			{
				commentButton.setVisibility(View.VISIBLE);
			}
			else
			{
				commentButton.setVisibility(View.GONE);
			}
			
			// The displayed status is looked up by its raw code in the adapter from
			// PriceFormatter.
			statusText.setText(String.valueOf(PriceFormatter.transferStatusAdapter(OrderManageActivity.this).getValue(order.getOrder_status())));

			
			((PayClickListener)payButton.getTag()).setPosition(position);
			((CommentClickListener)commentButton.getTag()).setPosition(position);
			
			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			// Runs after every data change, so an empty result shows emptyView in place of the
			// list.
			if(this.getCount() <= 0)
			{
				emptyView.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
				orderListView.setVisibility(View.VISIBLE);
			}
		}
		
		private class PayClickListener implements View.OnClickListener
		{
			int position = 0;

			public PayClickListener()
			{
				super();
			}

			public void setPosition(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				// Reads the order when the click happens, so it reflects the adapter's current
				// data.
				selectedOrder = (SO)adapter.listData.get(position);
				startActivityForResult(
					ShopIntents.createPayIntent(
						OrderManageActivity.this
						, selectedOrder
						, null
						, CommonPaymentActivity.DEVICE_TYPE
					)
					, 0
				);
			}

		}
		
		private class CommentClickListener implements View.OnClickListener
		{
			int position = 0;

			public CommentClickListener()
			{
				super();
			}

			public void setPosition(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				selectedOrder = (SO)adapter.getItem(position);
				startActivity(ShopIntents.createCommentIntent(OrderManageActivity.this, selectedOrder));
			}

		}
	}

	protected class LoadOrdersTask extends DataLoadingAsyncTask
	{
		public LoadOrdersTask()
		{
			super(OrderManageActivity.this
				, OrderManageActivity.this
					.getResourceString(
						R.string.common_mall_main_entrance_loading_data));
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			// execute(new String[0]) passes the String array itself as params, so this cast holds;
			// the request runs off the main thread.
			return loadOrders((String[])params);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecuteImpl(Object data)
		{
			// Replaces the whole list instead of appending, so each reload shows only the latest
			// result.
			adapter.setListData((ArrayList<SO>)data);
			adapter.notifyDataSetChanged();
		}

		protected DataFromServer loadOrders(String... params)
		{
			// Sends one request with processor 8002, job dispatch 1 and action 8, carrying the
			// current user's id as its data.
			return MallContext.getContextProvider(OrderManageActivity.this)
				.getMallContext().getHttpService()
				.sendRequest(
					DataFromClient
					.n()
					.setProcessorId(
						8002
						).setJobDispatchId(
							1
						).setActionId(
							8
						).setNewData(
							MallContext.getContextProvider(
								OrderManageActivity.this).getMallContext().getUserId()));
		}
	}

	@Override
	protected void onResume()
	{
		shopcarCount = MallContext.getContextProvider(this).getMallContext().getShopCart().getTotalQuantity();
		
		// A zero count hides the badge; otherwise it shows the number, e.g. 3 items show "3".
		if(shopcarCount == 0)
		{
			shopcarCountView.setVisibility(View.GONE);
		}
		else
		{
			shopcarCountView.setVisibility(View.VISIBLE);
			shopcarCountView.setText(shopcarCount + "");
		}
		
		// Reloading on every resume picks up changes made on the pay, comment or cart screens.
		new LoadOrdersTask().execute(new String[0]);
		super.onResume();
	}

	@Override
	protected void initListeners()
	{
		this.shopcarButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(ShopIntents.createShopCarIntent(OrderManageActivity.this));
				}
			});

		this.backButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.common_mall_shop_layout_order_manage);
		orderListView = (ListView)findViewById(
			R.id.common_mall_shop_layout_order_manage_good_listView);
		adapter = new OrderAdapter(this);
		// The adapter must be attached here, before onResume starts LoadOrdersTask, because
		// onPostExecuteImpl writes into it.
		orderListView.setAdapter(adapter);

		this.shopcarButton = (Button)findViewById(
			R.id.common_mall_shop_layout_order_manage_good_shopcar);
		this.shopcarCountView = (TextView)findViewById(
			R.id.common_mall_shop_layout_order_manage_good_shopcar_count);
		this.backButton = (View)findViewById(
			R.id.common_mall_shop_layout_order_manage_good_backBtn);
		// notifyDataSetChanged toggles this view, so it must be found before the first load
		// finishes.
		this.emptyView = (ViewGroup)findViewById(
			R.id.common_mall_shop_layout_order_manage_good_listView_noOrdersLL);
		
		// Started here; onDestroy stops PayPalService when the activity is destroyed.
		startService(ScoreIntents.createPayPalServiceIntent(this));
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
	
}
