/*
 * Shows one product passed in the intent: its name, price, crossed-out reference price, sale and
 * basic info lists, a picture gallery per color and a cart badge. parseIntent reads the Device and
 * turns its info text into list rows. initViews binds the views, fills them straight from the
 * Device with auto-loading turned off, and finally builds ColorPanel, which loads the colors in
 * the background and then drives the picture gallery and dot indicator. The buy and add-to-cart
 * buttons need a color selected in ColorPanel, and buying also needs login before it opens
 * settlement. The cart badge count is read from the shop cart on resume and raised locally on each
 * add.
 */
package com.selsatec.mall.logic.shop;

import helper.PriceFormatter;
import app.intent2.ShopIntents;
import app.intent2.ViewUtils;
import util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import common.ResultChecker;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.AsyncImageLoader;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.shop.dto.Color;
import com.selvanor.mall.shop.dto.Device;
import com.selvanor.mall.shop.dto.Pic;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodDetailActivity extends DataLoadableActivity {
	private static final String TAG = GoodDetailActivity.class
			.getSimpleName();
	private TextView nameView = null;
	private TextView priceView = null;
	private TextView currencyView = null;
	private TextView refPriceView = null;
	private ListView saleInfoList = null;
	private ListView basicInfoList = null;
	/**
	 * The same list object is handed to ColorAdapter, so addColors only appends to it and notifies
	 * the adapter.
	 */
	private List colorList = new ArrayList();
	private List saleInfoItems = null;
	private List basicInfoItems = null;
	private Button purchaseButton = null;
	private Button addToCartButton = null;
	private Button cartButton = null;
	private TextView cartCountView = null;
	private TextView titleView = null;
	private View backButton = null;
	/**
	 * Static, so it is shared by every instance of this activity; onResume resets it from the shop
	 * cart total.
	 */
	private static int cartCount;
	private Device device = null;
	@SuppressWarnings("unchecked")
	private List buildInfoItems(String rawText) {
		List result = new ArrayList();
		if (StringUtils.isEmpty(rawText, true))
			return result;
		String[] lines = rawText.split("[||]");
		for (int i = 0; i < lines.length; i++) {
			if (!StringUtils.isEmpty(lines[i], true)) {
				Map map = new HashMap();
				map.put("SHOW_TEXT", "· " + lines[i]);
				result.add(map);
			}
		}
		return result;

	}

	@Override
	protected void parseIntent() {
		device = ShopIntents.getDeviceFromIntent(getIntent());

		// These must be built before initViews, which hands both lists to its SimpleAdapters.
		saleInfoItems = buildInfoItems(device.getDevice_sale_info());
		basicInfoItems = buildInfoItems(device.getDevice_basic_info());
	}

	private int addToCart(int count) {
		// Uses the color chosen in ColorPanel, so callers check checkColorSelected first; the
		// returned value is what the toast shows as the count.
		return MallContext
				.getContextProvider(this)
				.getMallContext()
				.getShopCart()
				.addItem(this, device.getDevice_id(),
						colorPanel.getSelectedColor().getColor_id(),
						colorPanel.getSelectedColor().getColor_desc(), count);
	}

	private boolean checkColorSelected() {
		if (colorPanel.getSelectedColor() == null) {
			WidgetUtils.showToast(
					this,
					getResourceString(R.string.common_mall_shop_good_detail_select_color_toast),
					WidgetUtils.ToastType.INFO);
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		// The badge is hidden when the cart total is 0 and otherwise shows the total, so a cart of
		// 3 items shows "3".
		cartCount =  MallContext.getContextProvider(this).getMallContext()
					.getShopCart().getTotalQuantity();
			if ( cartCount== 0)
			{
				cartCountView.setVisibility(View.GONE);
			}
			else
			{
				cartCountView.setVisibility(View.VISIBLE);
				cartCountView.setText("" +  cartCount);
			}
		
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initListeners() {
		purchaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buying needs login first and then a color; one unit is added to the cart and the
				// settlement screen opens.
				if (!MallContext.getContextProvider(GoodDetailActivity.this).getMallContext().isLoggedIn()) {
					MallContext.getContextProvider(GoodDetailActivity.this).getMallContext().goToLogin(GoodDetailActivity.this);
					return;
				}
				if (checkColorSelected()) {
					addToCart(1);
					startActivity(ShopIntents
							.createSettlementIntent(GoodDetailActivity.this));
				}
			}
		});

		addToCartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkColorSelected()) {
					int count = addToCart(1);
					// The badge is raised locally by one instead of rereading the cart; onResume
					// rereads the cart total.
					if(cartCountView.getVisibility() != View.VISIBLE)
					{
						cartCountView.setVisibility(View.VISIBLE);
					}
					cartCountView.setText("" + (++cartCount));
					WidgetUtils
							.showToast(
									GoodDetailActivity.this,
									MessageFormat
											.format(getResourceString(R.string.common_mall_shop_good_detail_add_shop_car_toast),
													device.getDevice_short_name(),
													count),
									WidgetUtils.ToastType.OK);
				}
			}
		});

		cartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(ShopIntents.createShopCarIntent(GoodDetailActivity.this));
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.common_mall_shop_layout_good_detail);
		nameView = (TextView) findViewById(R.id.common_mall_shop_layout_good_detail_goodNameView);
		priceView = (TextView) findViewById(R.id.common_mall_shop_layout_good_detail_goodPriceView);
		currencyView = (TextView) findViewById(R.id.common_mall_shop_layout_good_detail_goodCurrencyTypeView);
		refPriceView = (TextView) findViewById(R.id.common_mall_shop_layout_good_detail_refPriceView);
		purchaseButton = (Button) this
				.findViewById(R.id.common_mall_shop_layout_good_detail_purchaseBtn);
		addToCartButton = (Button) this
				.findViewById(R.id.common_mall_shop_layout_good_detail_addToShopcarBtn);
		cartButton = (Button) this
				.findViewById(R.id.common_mall_shop_layout_good_detail_shopcar);
		cartCountView = (TextView) findViewById(R.id.common_mall_shop_layout_good_detail_shopcar_count);
		titleView = (TextView) findViewById(R.id.common_mall_shop_layout_good_detail_title);
		backButton = findViewById(R.id.common_mall_shop_layout_good_detail_back);
		saleInfoList = (ListView) findViewById(R.id.common_mall_shop_good_detail_sale_info_listView);
		basicInfoList = (ListView) findViewById(R.id.common_mall_shop_good_detail_basic_info_listView);
		// Both info lists are disabled so their rows do not take taps. The height calls below come
		// after setAdapter, so the lists already hold their rows.
		basicInfoList.setEnabled(false);
		saleInfoList.setEnabled(false);
		saleInfoList
				.setAdapter(new SimpleAdapter(
						this,
						saleInfoItems,
						R.layout.common_mall_shop_good_detail_sale_info_list_item,
						new String[] { "SHOW_TEXT" },
						new int[] { R.id.common_mall_shop_good_detail_sale_info_item_text }));
		basicInfoList
				.setAdapter(new SimpleAdapter(
						this,
						basicInfoItems,
						R.layout.common_mall_shop_good_detail_basic_info_list_item,
						new String[] { "SHOW_TEXT" },
						new int[] { R.id.common_mall_shop_good_detail_basic_info_item_text }));
		ViewUtils.setListViewHeightBasedOnChildren(basicInfoList);
		ViewUtils.setListViewHeightBasedOnChildren(saleInfoList);
		{
			String title1Text = getResourceString(R.string.common_mall_shop_good_detail_title1);
			String title2Text = getResourceString(R.string.common_mall_shop_good_detail_title2);
			// A null device falls back to the second title text; otherwise the first title text is
			// formatted with the short name.
			titleView.setText(device != null ? MessageFormat.format(title1Text,
					device.getDevice_short_name()) : title2Text);
		}
		// Nothing is loaded from the server: auto-loading is off, requestData returns null, and
		// the Device from the intent is shown directly.
		setAutoLoad(false);
		onDataLoaded(device);
		// ColorPanel is built last because its constructor looks up views and starts the color
		// load; addToCart and checkColorSelected dereference it.
		colorPanel = new ColorPanel();
	}

	@Override
	protected DataFromServer requestData(String... args) {
		return null;
	}

	@Override
	protected void onDataLoaded(Object data) {
		// Anything that is not a Device, including null, is logged and shown in a warning toast,
		// and the views are left unchanged.
		if (data == null || !(data instanceof Device)) {
			Log.w(TAG, "dateToView=" + data);
			WidgetUtils
					.showToast(this, "dateToView=" + data, WidgetUtils.ToastType.WARN);
			return;
		}
		Device device = (Device) data;
		nameView.setText(device.getDevice_short_name());
		priceView.setText(device.getSale_price());
		currencyView.setText(""
				+ PriceFormatter.currencyAdapter().getValue(
						device.getSale_currency_type()));
		// The reference price reuses the currency text set just above, so these two calls must
		// stay in this order.
		refPriceView.setText(""
				+ currencyView.getText()
				+ device.getReference_price());
		// setFlags replaces the paint flags with strike-through plus anti-aliasing, which crosses
		// out the reference price.
		refPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

	}

	/**
	 * Owns the color grid, picture gallery and dot indicator; selectedColor is the color whose
	 * pictures are shown and which the cart buttons use.
	 */
	private class ColorPanel {
		private GridView colorGrid = null;
		private ColorAdapter colorAdapter = null;
		private Gallery picGallery = null;
		private IndicationDotList dotList = null;
		private PicAdapter picAdapter = null;
		private int picIndex = 0;
		private Color selectedColor = null;
		private int selectedColorIndex = 0;

		/**
		 * Order matters: the views must exist before listeners are bound, and loadColors starts an
		 * async task whose result fills the grid later.
		 */
		public ColorPanel() {
			initViews();
			bindColorListeners();
			loadColors();
		}

		

		/**
		 * The dot count follows the number of pictures in the list passed in.
		 */
		private void updateIndicator(ArrayList list) {
			dotList.setCount(list.size());
		}

		private void bindColorListeners() {
			colorGrid
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
						public void onItemClick(AdapterView parent, View v,
								int p, long id) {
							// Tapping the current color does nothing. Otherwise the old cell is
							// reset and the tapped one highlighted, and the Color stored as the
							// tag of the cell's radio view becomes the selection and has its
							// pictures shown.
							if (selectedColorIndex != p) {
								// getChildAt uses the visible-child index, so the adapter position is
								// offset by the first visible position. An off-screen cell is skipped.
								View oldCell = parent.getChildAt(selectedColorIndex
										- parent.getFirstVisiblePosition());
								if (oldCell != null) oldCell
										.setBackgroundDrawable(
												GoodDetailActivity.this
														.getResources()
														.getDrawable(
																R.drawable.common_good_detail_color_nor));
								v.setBackgroundDrawable(GoodDetailActivity.this
										.getResources()
										.getDrawable(
												R.drawable.common_good_detail_color_selected));
								selectedColorIndex = p;
								Color c = (Color) ((TextView) v
										.findViewById(R.id.common_mall_shop_layout_good_detail_girdview_item_radio))
										.getTag();
								showPics(c.getPicsOfColor());
								selectedColor = c;
							}
						}
					});
			picGallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					

						public void onItemClick(AdapterView parent, View v,
								int p, long id) {
							// Opens the full picture view with the selected color's pictures and
							// the tapped position.
							Intent intent = new Intent(GoodDetailActivity.this,
									GoodDetailPicShowerActivity.class);
							intent.putExtra("PicOfColor",
									selectedColor.getPicsOfColor());
							intent.putExtra("position", p);
							startActivity(intent);
						}
					});
			picGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						

						public void onItemSelected(AdapterView parent, View v,
								int p, long id) {
							// Keeps the dot indicator and picIndex on the gallery's current
							// picture.
							dotList.setIndex(p);
							picIndex = p;
						}

						public void onNothingSelected(AdapterView parent) {
						}
					});

		
		}

		private void initViews() {
			picGallery = (Gallery) GoodDetailActivity.this
					.findViewById(R.id.common_mall_shop_layout_good_detail_goodPicsGalery);
			dotList = (IndicationDotList) GoodDetailActivity.this
					.findViewById(R.id.common_mall_shop_layout_good_detail_index_indication);
			colorGrid = (GridView) GoodDetailActivity.this
					.findViewById(R.id.common_mall_shop_layout_good_detail_goodColorsGV);
			colorAdapter = new ColorAdapter(
					GoodDetailActivity.this,
					colorList,
					R.layout.common_mall_shop_layout_good_detail_girdview_item);
			colorGrid.setAdapter(colorAdapter);
			colorGrid.requestFocus();
			picAdapter = new PicAdapter(GoodDetailActivity.this);
			picGallery.setAdapter(picAdapter);
		}

		@SuppressWarnings("unchecked")
		private void addColors(ArrayList list) {
			// Appends to the activity's color list, then preselects the element at
			// selectedColorIndex of the incoming list. That index is 0 until a color is tapped, so
			// the first color's pictures show at once.
			GoodDetailActivity.this.colorList.addAll(list);
			colorAdapter.notifyDataSetChanged();
			if (list.size() > 0) {
				showPics(((Color) list.get(selectedColorIndex)).getPicsOfColor());
				selectedColor = (Color) list.get(selectedColorIndex);
			}
		}

		private void showPics(ArrayList pics) {
			// A null picture list leaves the gallery as it was. Otherwise the gallery opens on the
			// middle picture: 5 pictures select index 5 / 2 = 2, and 4 pictures also select index
			// 2.
			if (pics != null) {
				picIndex = 0;
				picAdapter.setListData(pics);
				picAdapter.notifyDataSetChanged();
				updateIndicator(pics);
				if (pics.size() > 0) {
					picGallery.setSelection(pics.size() / 2);
				}
			}
		}

		public Color getSelectedColor()
		{
			return selectedColor;
		}
		
		public void loadColors() {
			// Passes the device id as params[0]; the overridden onColorsLoaded hands the colors to
			// addColors.
			new ColorLoadTask(GoodDetailActivity.this) {
				@SuppressWarnings("unchecked")
				@Override
				protected void onColorsLoaded(ArrayList colors) {
					addColors(colors);
				}

			}.execute(device.getDevice_id());
		}
	}

	private ColorPanel colorPanel = null;

	/**
	 * Static, so it works through the activity passed in rather than an outer instance; subclasses
	 * receive the color list through onColorsLoaded.
	 */
	private static abstract class ColorLoadTask extends AsyncTask {
		private Activity activity;

		public ColorLoadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			// Runs on the AsyncTask background thread and sends processor 8003, dispatch 2, action
			// 7 with the device id.
			return MallContext
					.getContextProvider(activity)
					.getMallContext()
					.getHttpService()
					.sendRequest(DataFromClient.n().setProcessorId(8003)
							.setJobDispatchId(2)
							.setActionId(7)
							// 加载颜色
							.setNewData(params[0]));
		}

		protected abstract void onColorsLoaded(ArrayList colors);

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((DataFromServer) result);
		}

		/**
		 * Called from onPostExecute on the main thread, so onColorsLoaded may touch views. A null
		 * reply or a failed check only logs, and a null return value skips the callback.
		 */
		protected void handleResult(DataFromServer result) {
			// 对查询的结果进行处理
			if (result != null && ResultChecker.isSuccess(result, activity)) {
				Log.d(TAG, "--成功");
				ArrayList list = (ArrayList) result.getReturnValue();
				if (list != null)
					onColorsLoaded(list);
			} else {
				Log.d(TAG, "--失败");
			}
		}
	}

	private static class PicAdapter extends ArrayListAdapter {
		private AsyncImageLoader imageLoader = null;

		public PicAdapter(Activity activity) {
			super(activity, R.layout.common_mall_shop_layout_good_detail_pic_item);
			imageLoader = new AsyncImageLoader(MallContext.getContextProvider(activity)
					.getMallContext().getRootPath());
		}

		private int selectedPos = -1;

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only new ones are inflated.
			boolean isNew = convertView == null;
			try {
				Pic pic = (Pic) listData.get(position);
				if (isNew)
					convertView = layoutInflater.inflate(layoutResId, null);
				// 关联Item中的内容
				ImageView v = (ImageView) convertView
						.findViewById(R.id.common_mall_shop_layout_good_detail_pic_item_imageView);
				// The image path is the MallContext temp dir plus the picture path. A bitmap
				// returned at once is set directly; otherwise the default picture shows until the
				// listener sets the loaded bitmap and refreshes the adapter.
				final Bitmap bitmap = imageLoader.loadImage(
						v,
						MallContext.getContextProvider(getContext()).getMallContext()
								.getTempDir()
								+ pic.getPic_path(),
						null, new AsyncImageLoader.AsyncImageListener() {
							@Override
							public void onImageLoaded(ImageView imageView,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
								notifyDataSetChanged();
							}
						});
				if (bitmap != null)
					v.setImageBitmap(bitmap);
				else
					// 图片尚未装载时显示默认图片
					v.setImageResource(R.drawable.common_mall_default_pic);
				return convertView;
			} catch (OutOfMemoryError e) {
				Log.w(GoodDetailActivity.class.getSimpleName(),
						"商品图片显示内存不足,建议退出程序并重新进入.", e);
				Toast.makeText(getContext(), "商品图片显示内存不足,建议退出程序并重新进入.",
						Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}
	}


	private static class IndicatorImageView extends AppCompatImageView {
		public IndicatorImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initIndicator();
		}

		private void initIndicator() {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Sets 5 pixels of padding on each side and a wrap-content size, and starts with the
			// unselected white dot.
			setPadding(5, 5, 5, 5);
			setLayoutParams(params);
			setIndicatorSelected(false);
		}

		public void setIndicatorSelected(boolean selected) {
			if (selected) {
				setImageResource(R.drawable.common_mall_guide_dot_black);
			} else {
				setImageResource(R.drawable.common_mall_guide_dot_white);
			}
		}
	}
}
