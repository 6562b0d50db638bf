/*
 * Shows the shopping cart's order lines on the order-confirm screen, lets the user raise, lower or
 * delete each line, and reports the cart total through the abstract onPriceChanged. The
 * constructor binds a GoodsListAdapter, whose data comes from the cart's item list in MallContext,
 * to the screen's ListView and reports the starting total once. Each row's plus, minus and delete
 * buttons get listeners when the row is first inflated, and those listeners are told the row's
 * current position on every bind. A click that changes the cart ends in notifyDataSetChanged,
 * which redraws the list and reports the total again.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.ConfirmCallback;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.mall.shop.dto.Device;
import com.selvanor.mall.shop.dto.SODetail;
import app.intent2.ViewUtils;
import util.StringUtils;

import java.util.ArrayList;

/**
 * 订单确定界面组件：商品的显示与增减，调整当前总额
 * {@link #getTotalPrice()}
 * {@link #getGoods()}
 */
public abstract class OrderConfirmGoodsView
{
	private Activity activity = null;
	private ListView listView = null;
	private GoodsListAdapter adapter = null;
	
	/**
	 * onPriceChanged runs inside this constructor, so a subclass override executes before the
	 * subclass's own field initializers and constructor body. initViews comes first so the adapter
	 * already exists if that override calls getGoods or hasGoods.
	 */
	public OrderConfirmGoodsView(Activity activity)
	{
		this.activity = activity;
		// 1 初始化界面元素引用
		initViews();
		// 2 设置界面初始数据
		initData();
		// 3 初始化界面元素动作
		onPriceChanged(getTotalPrice());
		initListeners();
	}
	
	private void initViews()
	{
		this.listView = (ListView) activity.findViewById(R.id.common_mall_shop_layout_order_confirm_goods_listView);
		this.adapter = new GoodsListAdapter(activity);
		this.listView.setAdapter(adapter);
	}
	
	private void initData()
	{
	}
	
	private void initListeners()
	{
	}

	/**
	 * 当总商品价格改变时（商品明细变更时）回掉
	 */
	protected abstract void onPriceChanged(double totalPrice);

	/**
	 * 得到收据号总价格
	 */
	public double getTotalPrice()
	{
		// Read from the cart in MallContext on every call, not cached here;
		// ShoppingCart.getTotalAmount sums each line's stored purchase amount.
		return MallContext.getContextProvider(activity).getMallContext().getShopCart().getTotalAmount();
	}
	
	public ArrayList getGoods()
	{
		// Holds the SODetail lines that createListData supplied from the cart.
		return adapter.getListData();
	}
	
	/**
	 * 是否选择了商品
	 */
	public boolean hasGoods()
	{
		return getGoods().size() > 0;
	}
	
	/*
	 * 订单产品列表适配器
	 */
	private class GoodsListAdapter extends ArrayListAdapter
	{
		protected int emptyPosition = -1;
		/**
		 * Set by a quantity click to the clicked row's position just before that row's SODetail is
		 * changed.
		 */
		private int selectedPosition;
		public GoodsListAdapter(Activity activity)
		{
			super(activity, R.layout.common_mall_shop_layout_order_confirm_good_list_item);
		}
		
		@Override
		protected ArrayList createListData()
		{
			// Supplies the cart's own items list, since ShoppingCart.getItems returns its field
			// rather than a copy.
			return MallContext.getContextProvider(activity).getMallContext().getShopCart().getItems();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is non-null when the ListView recycles a row; inflation and listener
			// setup happen only for new rows, while the data binding below runs on every call.
			boolean newCreate = convertView == null;
			
			//初始化数据
			SODetail item = (SODetail)listData.get(position);
			
			// 初始化界面
			if(newCreate)
			{
				convertView = layoutInflater.inflate(layoutResId, null);
			}
			
			ImageView ivLogo = (ImageView)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodPicView);
			TextView tvGoodName = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodNameView);
			TextView tvForSex = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_forSexView);
			TextView tvGoodDesc = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodDescView);
			EditText etQuantity = (EditText)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_quantityEdit);
			TextView tvPriceCurrency = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodPriceCurrencyView);
			TextView tvPrice = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodPriceView);
			TextView tvColorDesc = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodColorDescView);
			View bPlus = convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_quantityPlusBtn);
			View bReduce = convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_quantityReduceBtn);
			Button bDelItem = (Button)convertView.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_delBtn);
			
			//监听
			if(newCreate)
			{
				// Each button keeps its listener as its tag, so a recycled row reuses the same
				// three listeners and only their position is reset at the end of getView. The two
				// quantity listeners share the row's EditText and differ only by +1 or -1.
				QuantityClickListener qcl = new QuantityClickListener(etQuantity, 1);
				bPlus.setOnClickListener(qcl);
				bPlus.setTag(qcl);
				
				qcl = new QuantityClickListener(etQuantity, -1);
				bReduce.setOnClickListener(qcl);
				bReduce.setTag(qcl);
				
				DeleteClickListener dcl = new DeleteClickListener();
				bDelItem.setOnClickListener(dcl);
				bDelItem.setTag(dcl);
			}
			
			//初始化数据
			Device gd = MallContext.getContextProvider(activity).getMallContext().getShopService().findDevice(item.getDevice_id());
			ivLogo.setImageResource(ViewUtils.getDeviceImageResource(gd.getDevice_short_name()));
			tvGoodName.setText(gd.getDevice_short_name());
			// A for_sex value of "1" shows the male label; any other value shows the female label.
			tvForSex.setText(gd.getFor_sex().equals("1")?R.string.common_general_male:R.string.common_general_female);
			tvGoodDesc.setText(gd.getDevice_desc());
			etQuantity.setText(item.getPurchase_quantity());
			tvPriceCurrency.setText(ViewUtils.CURRENCY_SYMBOL);
			tvPrice.setText(item.getPurchase_price());
			tvColorDesc.setText(item.getColor_desc());
			
			//初始化click监听器参数
			((QuantityClickListener)bReduce.getTag()).setPosition(position);
			((QuantityClickListener)bPlus.getTag()).setPosition(position);
			((DeleteClickListener)bDelItem.getTag()).setPosition(position);
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			
			// Every data change, including quantity edits and removals, re-reads the cart total
			// and passes it to the screen.
			onPriceChanged(getTotalPrice());
			
			initListeners();
		}
		
		/*
		 * 商品数量增减按钮统一的点击监听器
		 */
		private class QuantityClickListener implements View.OnClickListener
		{
			private EditText etQuantity = null;
			private int quantityDiff = 0;
			private int position = 0;
			
			public QuantityClickListener(EditText etQuantity, int quantityDiff)
			{
				this.quantityDiff = quantityDiff;
				this.etQuantity = etQuantity;
			}
			
			public void setPosition(int position)
			{
			    this.position = position;
			}
			
			@Override
			public void onClick(View view)
			{
			    selectedPosition = position;
			    // The starting quantity is the text in the row's EditText, not the SODetail, and
			    // unparsable text counts as 0. For example, text "1" with plus gives 2, but with
			    // minus it gives 0.
			    int currentQuantity = StringUtils.parseIntOrDefault(etQuantity.getText().toString(), 0);
			    currentQuantity += quantityDiff;
			    // Only a positive result is written back to the line and redrawn; zero or less
			    // leaves the line unchanged and shows an error toast, so these buttons never set a
			    // quantity below 1.
			    if(currentQuantity > 0)
			    {
					SODetail o = ((SODetail)listData.get(selectedPosition));
					o.setPurchase_quantity(String.valueOf(currentQuantity));
					notifyDataSetChanged();
			    }
			    else
			    {
			    	WidgetUtils.showToast(layoutInflater.getContext(),activity.getString(R.string.common_mall_shop_order_confirm_good_list_count_validate), WidgetUtils.ToastType.ERROR);
			    }
			}
		}

		/*
		 * 删除商品按钮的点击监听器
		 */
		private class DeleteClickListener implements View.OnClickListener {

			int position = 0;
			
			public void setPosition(int position){
			    this.position = position;
			}

			@Override
			public void onClick(View view) {
				
				// 弹出对话确认窗
				WidgetUtils.showConfirmDialog(layoutInflater.getContext(), activity.getString(R.string.common_mall_shop_shop_car_sure_delete), new ConfirmCallback() {

					@Override
					public void onConfirm(Object attachment) {
						// position is read when the user confirms, not when the button was
						// clicked, so the row bound to this listener at that moment is removed.
						removeItem(position);
					}
				});
			}

		}
	}
}
