/*
 * Builds the Intents that open the mall screens and reads their arguments back on the receiving
 * side. Each builder that carries data puts it under a private key constant, and a matching reader
 * reads it back with the same key. Object arguments travel as Serializable extras and are cast
 * back. The payment and web-post readers instead return several values in a positional list.
 * Because the keys are private, a screen can only find its data if it was opened through the
 * builder in this class.
 */
package app.intent2;

import android.app.Activity;
import android.content.Intent;

import com.selsatec.mall.CommonPaymentActivity;
import com.selsatec.mall.WebPostActivity;
import com.selsatec.mall.logic.shop.GoodDetailActivity;
import com.selsatec.mall.logic.shop.OrderComfirmActivity;
import com.selsatec.mall.logic.shop.OrderConfirmCommentActivity;
import com.selsatec.mall.logic.shop.OrderConfirmDetailActivity;
import com.selsatec.mall.logic.shop.OrderConfirmShippingAddressActivity;
import com.selsatec.mall.logic.shop.ShopCarActivity;
import com.selvanor.mall.score.dto.TokenRechangeHistory;
import com.selvanor.mall.shop.dto.Device;
import com.selvanor.mall.shop.dto.SO;
import com.selvanor.mall.shop.dto.SODetail;
import com.selvanor.mall.shop.dto.SOConsigneeInfo;

import java.util.ArrayList;

/**
 * 商城各界面的Intent构造及其参数的解析。
 */
public abstract class ShopIntents
{
	/**
	 * Each key is written by one builder and read by its reader, so both sides must use the same
	 * constant; EXTRA_SO is shared by createPayIntent and createCommentIntent.
	 */
	private static final String EXTRA_DEVICE = "__device__";
	private static final String EXTRA_CONSIGNEE = "__consignee__";
	private static final String EXTRA_SO = "__so__";
	private static final String EXTRA_SO_DETAIL = "__so_detail__";
	private static final String EXTRA_RECHARGE = "__recharge_history__";
	private static final String EXTRA_PAYMENT_TYPE = "__payment_type__";
	private static final String EXTRA_URL = "__url__";
	private static final String EXTRA_POST_DATA = "__post_data__";

	/** 商品详情界面 */
	public static Intent goodDetailIntent(Activity activity, Device device)
	{
		return new Intent(activity, GoodDetailActivity.class).putExtra(EXTRA_DEVICE, device);
	}

	public static Device getDeviceFromIntent(Intent intent)
	{
		// Returns null when the Intent holds no such extra, as for one not built by
		// goodDetailIntent; a value of another type under the key throws ClassCastException here.
		return (Device) intent.getSerializableExtra(EXTRA_DEVICE);
	}

	/** 购物车界面 */
	public static Intent createShopCarIntent(Activity activity)
	{
		// Carries no extras, so there is no matching reader.
		return new Intent(activity, ShopCarActivity.class);
	}

	/** 结算（订单确认）界面：订购购物车中的商品 */
	public static Intent createSettlementIntent(Activity activity)
	{
		// Carries no extras, like the shopping cart intent.
		return new Intent(activity, OrderComfirmActivity.class);
	}

	/** 收货地址界面，consignee为已填写的收货信息（可为null） */
	public static Intent createConsigneeIntent(Activity activity, SOConsigneeInfo consignee)
	{
		// A null consignee is put as a null extra, so getConsigneeInfo returns null for it as
		// well.
		return new Intent(activity, OrderConfirmShippingAddressActivity.class).putExtra(EXTRA_CONSIGNEE, consignee);
	}

	public static SOConsigneeInfo getConsigneeInfo(Intent intent)
	{
		return (SOConsigneeInfo) intent.getSerializableExtra(EXTRA_CONSIGNEE);
	}

	/**
	 * 支付界面。
	 * @param type CommonPaymentActivity.DEVICE_TYPE（订单付款，so不为null）或INTEGRAL_TYPE（积分充值，history不为null）
	 */
	public static Intent createPayIntent(Activity activity, SO so, TokenRechangeHistory history, String type)
	{
		// Both so and history are put even when one of them is null, and the type string is put
		// alongside them, so the three extras are always present together.
		return new Intent(activity, CommonPaymentActivity.class).putExtra(EXTRA_SO, so)
				.putExtra(EXTRA_RECHARGE, history).putExtra(EXTRA_PAYMENT_TYPE, type);
	}

	/** @return [0]SO, [1]TokenRechangeHistory, [2]支付类型 */
	public static ArrayList extractPaymentArgs(Intent intent)
	{
		// The order of the adds fixes the indices in the javadoc above, and callers cast by those
		// indices; an entry is null when its extra was put as null or is absent.
		ArrayList args = new ArrayList();
		args.add(intent.getSerializableExtra(EXTRA_SO));
		args.add(intent.getSerializableExtra(EXTRA_RECHARGE));
		args.add(intent.getStringExtra(EXTRA_PAYMENT_TYPE));
		return args;
	}

	/** 以POST方式打开网页（PayPal Express Checkout） */
	public static Intent webPostIntent(Activity activity, String url, String data)
	{
		// The url and the form data travel as plain String extras; extractWebPostArgs returns them
		// at [0] and [1].
		return new Intent(activity, WebPostActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_POST_DATA, data);
	}

	/** @return [0]url, [1]POST的表单数据 */
	public static ArrayList extractWebPostArgs(Intent intent)
	{
		// Entries are null when an extra is missing, so an Intent not made by webPostIntent yields
		// [null, null].
		ArrayList args = new ArrayList();
		args.add(intent.getStringExtra(EXTRA_URL));
		args.add(intent.getStringExtra(EXTRA_POST_DATA));
		return args;
	}

	/** 订单明细界面（可从这里评价各商品） */
	public static Intent createCommentIntent(Activity activity, SO so)
	{
		// Uses the same EXTRA_SO key as createPayIntent, so extractSO also reads the order out of
		// a payment Intent.
		return new Intent(activity, OrderConfirmDetailActivity.class).putExtra(EXTRA_SO, so);
	}

	public static SO extractSO(Intent intent)
	{
		return (SO) intent.getSerializableExtra(EXTRA_SO);
	}

	/** 评价一条订单明细的界面 */
	public static Intent orderCommentIntent(Activity activity, SODetail detail)
	{
		return new Intent(activity, OrderConfirmCommentActivity.class).putExtra(EXTRA_SO_DETAIL, detail);
	}

	public static SODetail extractSODetail(Intent intent)
	{
		return (SODetail) intent.getSerializableExtra(EXTRA_SO_DETAIL);
	}
}
