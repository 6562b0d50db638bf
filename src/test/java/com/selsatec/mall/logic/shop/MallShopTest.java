/*
 * Runs the mall as a logged-in user, against the backend server's goods and orders. Every test
 * starts from productPage, which registers a fresh account and opens the mall tab. It waits for
 * the server's goods and pictures, then opens the first product. order goes on from there through
 * buy now, the address form and order creation. orders reopens the order list and waits for one
 * order to show a given status. pay goes through the payment screen and the payment SDK screen.
 * Screens are built one by one, and every result is handed back with receiveResult. Toasts and
 * dialogs are read from Robolectric's shadows.
 */
package com.selsatec.mall.logic.shop;

import static backend.TestBackend.openStartedActivity;
import static backend.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.mall.CommonPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall as a user runs it from the main screen's mall tab: goods, cart, order with address, order list, comment, payment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class MallShopTest extends BackendServerTestBase
{
	/**
	 * The view is found on either an activity or a view.
	 */
	private static String text(Object view, int id)
	{
		View v = view instanceof Activity ? ((Activity) view).findViewById(id) : ((View) view).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void click(ListView list, int position)
	{
		// A freshly built row view is passed to performItemClick. The position also serves as the
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Logs in, opens the mall tab and the first product's page once the server's goods are listed. */
	private static GoodDetailActivity productPage(String name)
	{
		// Each test uses its own account name, so each has its own cart and orders on the server.
		TestBackend.register(name + "@h6.example.com", name, "secret1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestBackend.loginApp(name + "@h6.example.com", "secret1")).setup().get();
		home.<BottomNavigationView>findViewById(R.id.bottomNavigationView).setSelectedItemId(R.id.main_bottom_nav_mall);
		ListView goods = home.findViewById(R.id.common_mall_main_layout_entrance_device_devicesGridView);
		// The server lists two goods, and the header pictures must have been replaced by the
		// server's before the tab counts as loaded.
		waitFor(() -> goods.getAdapter().getCount() == 2);
		waitFor(() -> pictureShown(home.findViewById(R.id.common_mall_main_layout_entrance_header_picsGalery), R.id.common_mall_main_layout_entrance_pic_item_imageView));
		assertEquals("Watch", text(goods.getAdapter().getView(0, null, goods), R.id.common_mall_main_layout_entrance_gridview_item_textView));
		click(goods, 0);
		GoodDetailActivity page = openStartedActivity(GoodDetailActivity.class, shadowOf(home).getNextStartedActivity());
		// The page is returned only once its two colours are loaded.
		waitFor(() -> page.<AdapterView<?>>findViewById(R.id.common_mall_shop_layout_good_detail_goodColorsGV).getAdapter().getCount() == 2);
		return page;
	}

	/** From a product page: buy now, fill the address form (checked field by field), submit; returns the order result screen. */
	private static OrderConfirmResultActivity order(GoodDetailActivity page)
	{
		page.findViewById(R.id.common_mall_shop_layout_good_detail_purchaseBtn).performClick();
		OrderComfirmActivity confirm = openStartedActivity(OrderComfirmActivity.class, shadowOf(page).getNextStartedActivity());
		// no address yet: submitting opens the address form
		confirm.findViewById(R.id.common_mall_shop_layout_order_confirm_genSOBtn).performClick();
		// A start made for a result is taken from the for-result queue, so its intent can be given
		// back later.
		ShadowActivity.IntentForResult formIntent = shadowOf(confirm).getNextStartedActivityForResult();
		shadowOf(confirm).getNextStartedActivity(); // the same start, in the plain queue
		OrderConfirmShippingAddressActivity form = openStartedActivity(OrderConfirmShippingAddressActivity.class, formIntent.intent);
		Spinner country = form.findViewById(R.id.common_mall_shop_layout_shipping_address_country);
		// The country spinner is filled asynchronously, with three entries.
		waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() == 3);
		int[] fields = {R.id.common_mall_shop_layout_shipping_address_suname, R.id.common_mall_shop_layout_shipping_address_name,
				R.id.common_mall_shop_layout_shipping_address_city, R.id.common_mall_shop_layout_shipping_address_address,
				R.id.common_mall_shop_layout_shipping_address_code, R.id.common_mall_shop_layout_shipping_address_phone};
		for (int id : fields)
			form.<EditText>findViewById(id).setText(id == R.id.common_mall_shop_layout_shipping_address_phone ? "" : "Field");
		form.findViewById(R.id.common_mall_shop_layout_shipping_address_sureBtn).performClick();
		assertEquals(form.getString(R.string.common_mall_consignee_info_address_phone_validate), ShadowToast.getTextOfLatestToast());
		form.<EditText>findViewById(R.id.common_mall_shop_layout_shipping_address_phone).setText("555 0100");
		// With a phone set, a malformed mail is the next field refused. The form stays open.
		form.<EditText>findViewById(R.id.common_mall_shop_layout_shipping_address_email).setText("not a mail");
		form.findViewById(R.id.common_mall_shop_layout_shipping_address_sureBtn).performClick();
		assertEquals(form.getString(R.string.common_mall_consignee_info_address_mail_validate_isok), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		form.<EditText>findViewById(R.id.common_mall_shop_layout_shipping_address_email).setText("ship@h6.example.com");
		form.findViewById(R.id.common_mall_shop_layout_shipping_address_sureBtn).performClick();
		assertTrue(form.isFinishing());
		// The form's result gives the confirm screen its address.
		shadowOf(confirm).receiveResult(formIntent.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// The consignee line joins the spinner's selected country, Canada, with the typed city.
		waitFor(() -> text(confirm, R.id.common_mall_shop_layout_order_confirm_consignee_countryAndCityView).equals("Canada, Field"));

		// With an address now held, the same button creates the order and starts the result
		// screen.
		confirm.findViewById(R.id.common_mall_shop_layout_order_confirm_genSOBtn).performClick();
		return openStartedActivity(OrderConfirmResultActivity.class, TestBackend.nextStartedActivity(confirm));
	}

	/** The order list as the server holds it; waits for the one order's status label. */
	private static OrderManageActivity orders(Activity from, String status)
	{
		// A new order list is opened each time, so its content comes from the server as it stands.
		ListView list = openStartedActivity(OrderManageActivity.class, new Intent(from, OrderManageActivity.class))
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_listView);
		waitFor(() -> list.getAdapter().getCount() == 1
				&& status.equals(text(list.getAdapter().getView(0, null, list), R.id.common_mall_shop_layout_order_manage_good_item_status)));
		// The list's context is the activity that holds it, which is returned so callers can go on
		// from there.
		return (OrderManageActivity) list.getContext();
	}

	/** True once the first picture of a picture strip is the server's, no longer the default one. */
	private static boolean pictureShown(AdapterView<?> pictures, int imageView)
	{
		BitmapDrawable shown = (BitmapDrawable) pictures.getAdapter().getView(0, null, pictures).<ImageView>findViewById(imageView).getDrawable();
		// sameAs compares pixels. The check stays false while the row still shows the default
		// picture.
		return !shown.getBitmap().sameAs(((BitmapDrawable) pictures.getContext().getDrawable(R.drawable.common_mall_default_pic)).getBitmap());
	}

	@Test
	public void goodsPicturesComeFromTheServer() throws Exception
	{
		GoodDetailActivity page = productPage("pics1");
		waitFor(() -> pictureShown(page.findViewById(R.id.common_mall_shop_layout_good_detail_goodPicsGalery), R.id.common_mall_shop_layout_good_detail_pic_item_imageView));
	}

	@Test
	public void productPageAndCart() throws Exception
	{
		GoodDetailActivity page = productPage("cart1");
		assertEquals("Watch", text(page, R.id.common_mall_shop_layout_good_detail_goodNameView));
		// The product shows two rows of sale info.
		assertEquals(2, page.<ListView>findViewById(R.id.common_mall_shop_good_detail_sale_info_listView).getAdapter().getCount());
		AdapterView<?> pictures = page.findViewById(R.id.common_mall_shop_layout_good_detail_goodPicsGalery);
		// Before a colour is picked, the strip holds two pictures.
		assertEquals(2, pictures.getAdapter().getCount());
		AdapterView<?> colours = page.findViewById(R.id.common_mall_shop_layout_good_detail_goodColorsGV);
		waitFor(() -> {
			// The colour grid is measured and laid out by hand, so its two children exist and can
			// be clicked.
			colours.measure(0, 0);
			colours.layout(0, 0, 480, 400);
			return colours.getChildCount() == 2;
		});
		colours.performItemClick(colours.getChildAt(1), 1, 1);
		// Picking the second colour narrows the strip to that colour's single picture.
		assertEquals(1, pictures.getAdapter().getCount());

		page.findViewById(R.id.common_mall_shop_layout_good_detail_addToShopcarBtn).performClick();
		page.findViewById(R.id.common_mall_shop_layout_good_detail_addToShopcarBtn).performClick();
		// Both adds go to the same good and colour. The badge counts 2, and the cart later holds
		// one line.
		assertEquals("2", text(page, R.id.common_mall_shop_layout_good_detail_shopcar_count));
		page.findViewById(R.id.common_mall_shop_layout_good_detail_shopcar).performClick();
		ShopCarActivity cart = openStartedActivity(ShopCarActivity.class, shadowOf(page).getNextStartedActivity());
		ListView lines = cart.findViewById(R.id.common_mall_layout_shopcar_listView);
		View line = lines.getAdapter().getView(0, null, lines);
		// The line keeps the colour picked on the page, the second one.
		assertEquals("Silver", text(line, R.id.common_mall_shop_layout_shopcar_good_item_colorDescView));
		line.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_quantityPlusBtn).performClick();
		// The plus button raises the single line to three pieces, and the amount then reads 297.0.
		assertEquals("297.0", text(cart, R.id.common_mall_layout_shopcar_amountView));
		// The row is built again because the adapter changed after the quantity update.
		line = lines.getAdapter().getView(0, null, lines);
		line.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_delBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The line is removed after the confirm, and the empty-cart placeholder appears.
		waitFor(() -> lines.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.common_mall_shop_layout_shop_car_noGoodsLL).getVisibility());
	}

	@Test
	public void orderWithAddressThenListDetailAndComment() throws Exception
	{
		OrderConfirmResultActivity result = order(productPage("order1"));
		String orderId = text(result, R.id.common_mall_shop_order_confirm_result_order_id);
		// A buy-now order of the first colour totals 134.00.
		assertEquals("134.00", text(result, R.id.common_mall_shop_order_confirm_result_order_amount));
		result.findViewById(R.id.common_mall_shop_order_confirm_result_to_check).performClick();
		assertEquals(OrderManageActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// A new order is listed as unpaid.
		orders(result, result.getString(R.string.common_mall_order_status_unpaid));

		// the shop delivers; the received order can be commented on
		assertTrue(server.setOrderStatus(orderId, "3"));
		OrderManageActivity list = orders(result, result.getString(R.string.common_mall_order_status_received));
		ListView rows = list.findViewById(R.id.common_mall_shop_layout_order_manage_good_listView);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goCommentBtn).performClick();
		OrderConfirmDetailActivity detail = openStartedActivity(OrderConfirmDetailActivity.class, shadowOf(list).getNextStartedActivity());
		ListView details = detail.findViewById(R.id.common_mall_shop_layout_order_confirm_detail_listview);
		// The order detail holds one line, and its comment button is visible.
		waitFor(() -> details.getAdapter().getCount() == 1);
		View commentButton = details.getAdapter().getView(0, null, details).findViewById(R.id.common_mall_shop_order_confirm_detail_to_comment);
		assertEquals(View.VISIBLE, commentButton.getVisibility());
		commentButton.performClick();
		ShadowActivity.IntentForResult commentIntent = shadowOf(detail).getNextStartedActivityForResult();
		OrderConfirmCommentActivity comment = openStartedActivity(OrderConfirmCommentActivity.class, commentIntent.intent);
		// A rating of 4 and a review text are submitted for the line.
		comment.<RatingBar>findViewById(R.id.common_mall_shop_order_comment_rating).setRating(4);
		comment.<EditText>findViewById(R.id.common_mall_shop_order_confirm_comment_review_content).setText("Keeps good time");
		comment.findViewById(R.id.common_mall_shop_order_confirm_comment_submitBtn).performClick();
		waitFor(comment::isFinishing);
		// Only the result code is handed back, and the detail screen shows the success toast.
		shadowOf(detail).receiveResult(commentIntent.intent, shadowOf(comment).getResultCode(), null);
		assertEquals(detail.getString(R.string.common_mall_shop_order_confirm_detail_comment_success), ShadowToast.getTextOfLatestToast());
		// the server marked the line: the order no longer offers a comment
		rows = orders(result, result.getString(R.string.common_mall_order_status_received))
				.findViewById(R.id.common_mall_shop_layout_order_manage_good_listView);
		// Once commented, the line's comment button is gone from the order list.
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goCommentBtn).getVisibility());
	}

	/** Pays through the payment screen; the payment stand-in answers with what the test set (nothing: unpaid). */
	private static void pay(OrderConfirmResultActivity result)
	{
		result.findViewById(R.id.common_mall_shop_order_confirm_result_to_pay).performClick();
		ShadowActivity.IntentForResult payIntent = shadowOf(result).getNextStartedActivityForResult();
		// The payment screen offers ways to pay. The SDK button starts the SDK's screen for a
		// result.
		CommonPaymentActivity payment = openStartedActivity(CommonPaymentActivity.class, payIntent.intent);
		payment.findViewById(R.id.common_payment_paypal_sdk).performClick();
		ShadowActivity.IntentForResult sdkIntent = shadowOf(payment).getNextStartedActivityForResult();
		PaymentActivity sdk = openStartedActivity(PaymentActivity.class, sdkIntent.intent);
		// The SDK's result reaches the payment screen.
		shadowOf(payment).receiveResult(sdkIntent.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		// If the payment screen has not finished itself, back is pressed so it closes and its
		// result can be read.
		if (!payment.isFinishing())
			payment.onBackPressed();
		// The payment result reaches the order result screen, which shows the success or failure
		// toast.
		shadowOf(result).receiveResult(payIntent.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
	}

	@Test
	public void paymentStaysUnpaidUntilConfirmed() throws Exception
	{
		OrderConfirmResultActivity result = order(productPage("pay1"));
		pay(result);
		// With no confirmation set, paying fails and the order stays unpaid.
		assertEquals(result.getString(R.string.common_mall_shop_order_confirm_result_pay_faliure), ShadowToast.getTextOfLatestToast());
		orders(result, result.getString(R.string.common_mall_order_status_unpaid));

		// An approved proof of payment is set for the next SDK answer.
		PaymentActivity.setNextConfirmation(new PaymentConfirmation("{\"proof_of_payment\":{\"rest_api\":{\"state\":\"approved\",\"payment_id\":\"PAY-1\"}}}"));
		pay(result);
		assertEquals(result.getString(R.string.common_mall_shop_order_confirm_result_pay_success), ShadowToast.getTextOfLatestToast());
		// After the approved answer the order list shows the paid label.
		orders(result, result.getString(R.string.common_mall_order_status_paid));
	}
}
