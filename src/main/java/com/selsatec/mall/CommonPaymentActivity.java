/*
 * Payment screen for either a device order (DEVICE_TYPE) or a score top-up (INTEGRAL_TYPE), read
 * from the intent as order, recharge record and type. One button opens the PayPal SDK payment
 * activity; the other posts a PayPal form to the Express Checkout URL in a web view. Results come
 * back through onActivityResult by request code. A confirmed SDK payment updates the order or
 * record, saves it as JSON in TokenRechangeDao, then sends it to the server in a ServerTask, and
 * the local row is deleted only when the server reports success.
 */
package com.selsatec.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.score.dto.TokenRechangeHistory;
import com.selvanor.mall.shop.dto.SO;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.ScoreIntents;
import app.intent2.ShopIntents;
import app.intent2.ViewUtils;
import app.storage.tokenhistory.TokenRechangeDao;
import util.StringUtils;

/**
 * 钱包（积分）支付接口
 * 
 */
public class CommonPaymentActivity extends DataLoadableActivity
{
	/**
	 * Request codes that onActivityResult uses to tell the two payment routes apart.
	 */
	private static final int PAYPAL_SDK_REQUEST = 999;
	private static final int EXPRESS_CHECKOUT_REQUEST = 998;

	private Button paypalButton = null;
	private Button expressCheckoutButton = null;

	private static TokenRechangeDao storage;

	// payment type
	public static String DEVICE_TYPE = "__device__";
	/**
	 * paymentType is compared with these two values, and it is also sent as the "custom" field of
	 * the Express Checkout form.
	 */
	public static String INTEGRAL_TYPE = "__integral__";

	//支付类型
	private String paymentType;

	//Paypal支付业务数据
	private SO order = null;
	private TokenRechangeHistory rechargeHistory = null;
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		titleBarId = R.id.common_payment_titleBar;
		setContentView(R.layout.common_payment_view);
		setTitle("Payment");
		
		paypalButton = (Button)findViewById(R.id.common_payment_paypal_sdk);
		expressCheckoutButton = (Button)findViewById(R.id.common_payment_express_checkout);

		// The PayPal service is started during view setup, before either button can launch a
		// payment.
		startService(ScoreIntents.createPayPalServiceIntent(this));
	}

	@Override
	protected void initListeners()
	{
		/**
		 * PayPal sdk
		 */
		paypalButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Device orders are paid at the order total in USD, described by the order id.
				if(paymentType.equals(DEVICE_TYPE))
				{
					//设备购买
					String payItemStr = "Order num: " + order.getOrder_id();
					startActivityForResult(ScoreIntents.payPalPaymentIntent(CommonPaymentActivity.this, order.getOrder_total(), "USD", payItemStr), PAYPAL_SDK_REQUEST);
				}
				else if((paymentType.equals(INTEGRAL_TYPE)))
				{
					//积分充值
					String payItemStr = rechargeHistory.getHistory_token() + "_"
							+ MallContext.getContextProvider(CommonPaymentActivity.this).getMallContext().getUserId();
					// The description joins the recharge token and the current user id with "_".
					startActivityForResult(ScoreIntents.payPalPaymentIntent(CommonPaymentActivity.this, rechargeHistory.getHistory_amount(), "USD", payItemStr), PAYPAL_SDK_REQUEST);
				}
			}
		});

		/**
		 * Express Checkout
		 */
		expressCheckoutButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// A fresh form for each click; fields are filled only when the matching order or
				// recharge record exists, but the URL is opened either way.
				Map<String, String> post_model = new HashMap<String, String>();

				if(paymentType.equals(DEVICE_TYPE))
				{
					//设备购买
					if(order != null)
					{
						post_model.put("cmd","_xclick");
						// The seller account, return URL and checkout URL all come from the mall
						// context's payment parameters, looked up by fixed keys.
						post_model.put("business",MallContext.getContextProvider(CommonPaymentActivity.this).getMallContext().getPaymentParams().get("__seller_acount__"));
						post_model.put("item_name", "NORTHWIND - Shop");
						post_model.put("item_number", order.getOrder_id());
						post_model.put("amount", order.getOrder_total());
						post_model.put("currency_code", "USD");
						post_model.put("custom", paymentType);
						// The order's sign is used as the invoice; a top-up uses a random
						// 20-character string instead.
						post_model.put("invoice", order.getSign());
						post_model.put("return", MallContext.getContextProvider(CommonPaymentActivity.this).getMallContext().getPaymentParams().get("__express_check_out_return_url__"));
					}

					String url = MallContext.getContextProvider(CommonPaymentActivity.this).getMallContext().getPaymentParams().get("__express_check_out_url__");
					// buildPostData turns the map into the POST body that the web intent sends to
					// the checkout URL.
					String data = ViewUtils.buildPostData(post_model);

					System.out.println("!!!!!!!!!!>>>>>>>url="+url);
					System.out.println("!!!!!!!!!!>>>>>>>data="+data);

					startActivityForResult(ShopIntents.webPostIntent(CommonPaymentActivity.this, url, data), EXPRESS_CHECKOUT_REQUEST);
				}
				else if((paymentType.equals(INTEGRAL_TYPE)))
				{
					//积分充值
					if(rechargeHistory != null)
					{
						post_model.put("cmd","_xclick");
						post_model.put("business", MallContext.getContextProvider(CommonPaymentActivity.this).getMallContext().getPaymentParams().get("__seller_acount__"));
						post_model.put("item_name", "NORTHWIND - Shop");
						// The item number joins the user uid and the recharge token with "_".
						post_model.put("item_number", rechargeHistory.getUser_uid() + "_" + rechargeHistory.getHistory_token());
						post_model.put("amount", rechargeHistory.getHistory_amount());
						post_model.put("currency_code", "USD");
						post_model.put("custom", paymentType);
						post_model.put("invoice", StringUtils.randomString(20));
						post_model.put("return", MallContext.getContextProvider(CommonPaymentActivity.this).getMallContext().getPaymentParams().get("__express_check_out_return_url__"));
					}

					String url = MallContext.getContextProvider(CommonPaymentActivity.this).getMallContext().getPaymentParams().get("__express_check_out_url__");
					String data = ViewUtils.buildPostData(post_model);

					System.out.println("!!!!!!!!!!>>>>>>>url="+url);
					System.out.println("!!!!!!!!!!>>>>>>>data="+data);

					startActivityForResult(ShopIntents.webPostIntent(CommonPaymentActivity.this, url, data), EXPRESS_CHECKOUT_REQUEST);
				}
			}
		});
	}

	@Override
	protected void parseIntent()
	{
		//Activity界面传来的数据
		ArrayList paymemtDatas = ShopIntents.extractPaymentArgs(getIntent());

		// The payment args hold the order at index 0, the recharge record at 1 and the payment
		// type at 2; null entries stay null.
		order = paymemtDatas.get(0) == null ? null : (SO)paymemtDatas.get(0);
		rechargeHistory = paymemtDatas.get(1) == null ? null : (TokenRechangeHistory)paymemtDatas.get(1);
		paymentType = (String)paymemtDatas.get(2);
	}

	@Override
	protected DataFromServer requestData(String... params)
	{
		// This screen loads no data, so requestData returns null and onDataLoaded does nothing.
		return null;
	}

	@Override
	protected void onDataLoaded(Object returnValue)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any other request code is ignored after the base class has handled it.
		switch (requestCode)
		{
			case PAYPAL_SDK_REQUEST:
				onPaypalSdkResult(resultCode, data);
			break;
			case EXPRESS_CHECKOUT_REQUEST:
				onExpressCheckoutResult(resultCode, data);
			break;
			default:
			break;
		}
	}

	/**
	 * PayPal SDK 支付
	 */
	private void onPaypalSdkResult(int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			// The SDK returns its confirmation as a Parcelable extra under this key.
			PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
			if (confirm != null)
			{
				try
				{
					Log.i("payment", confirm.toJSONObject().toString(4));
					System.out.println(confirm.toJSONObject().toString(4));

					JSONObject proof_of_payment = confirm.toJSONObject().getJSONObject("proof_of_payment");
					// Either proof section may be missing; a missing one is kept as null and
					// skipped.
					JSONObject adaptive_payment = proof_of_payment.has("adaptive_payment") ? proof_of_payment.getJSONObject("adaptive_payment") : null;
					JSONObject rest_api = proof_of_payment.has("rest_api") ? proof_of_payment.getJSONObject("rest_api") : null;
					String timestamp = "";
					String pay_key = "";
					boolean isPayOK = false;
					//支付成功
					if(adaptive_payment != null)
					{
						if(adaptive_payment.getString("payment_exec_status").equalsIgnoreCase("completed"))
						{
							// Cuts the timestamp at its first "+" and turns "T" into a space, so
							// "dateThh:mm:ss+offset" becomes "date hh:mm:ss".
							timestamp = adaptive_payment.getString("timestamp").substring(0, adaptive_payment.getString("timestamp").indexOf("+")).replace("T", " ");
							pay_key = adaptive_payment.getString("pay_key");
							isPayOK = true;
						}
					}
					// The REST result is checked only when no completed adaptive payment was
					// found; it gives a payment id but leaves timestamp empty.
					if(!isPayOK && rest_api != null)
					{
						//支付成功
						if(rest_api.getString("state").equalsIgnoreCase("approved"))
						{
							pay_key = rest_api.getString("payment_id");
							isPayOK = true;
						}
					}

					//判断支付结果
					if(isPayOK)
					{
						if(paymentType.equals(DEVICE_TYPE))
						{
							//订单状态变更为已付款
							order.setPay_time(timestamp);
							order.setPay_key(pay_key);
							order.setOrder_status("1");

							//进行订单数据本地存储
							String json = JSON.toJSONString(order, true);
							// The paid order is saved locally before the server call, so it is
							// kept if that call fails; keyId is the insert result as text.
							storage = new TokenRechangeDao(getApplication());
							storage.open();
							String keyId = "" + storage.insert(json, com.selvanor.mall.shop.dto.SO.class.getCanonicalName());
							storage.close();

							/**
							 * 异步线程处理
							 */
							new ServerTask(this)
							{

								@Override
								protected DataFromClient buildRequest(String key, String object)
								{
									// Builds a request for processor 8002, dispatch 1, action 1,
									// carrying an SO parsed from the JSON in the first argument.
									return DataFromClient.n()
											.setProcessorId(8002)
											.setJobDispatchId(1)
											.setActionId(1)
											.setNewData(JSON.parseObject(key, SO.class));
								}

								@Override
								protected void handleResult(DataFromServer objDataFromServerrResult, String keyId)
								{
									//执行成功
									if(objDataFromServerrResult != null && objDataFromServerrResult.isSuccess())
									{
										//从待处理数据库中转删除当前对象
										storage = new TokenRechangeDao(getApplication());
										
										storage.open();
										storage.deleteByKeyId(keyId);
										storage.close();

										setResult(Activity.RESULT_OK);
									}
									else
									{
										setResult(Activity.RESULT_CANCELED);
									}
									finish();
								}
							}.execute(keyId, json);

							// The result is set and the activity finished straight after the task
							// starts, without waiting for the server's answer.
							setResult(Activity.RESULT_OK);
							finish();
						}
						else if((paymentType.equals(INTEGRAL_TYPE)))
						{
							//记录支付时间与支付凭证
							rechargeHistory.setAppender(timestamp);
							rechargeHistory.setPay_key(pay_key);

							//进行订单数据本地存储
							String json = JSON.toJSONString(rechargeHistory, true);
							storage = new TokenRechangeDao(getApplication());
							storage.open();
							String keyId = "" + storage.insert(json, TokenRechangeHistory.class.getCanonicalName());
							storage.close();
							/**
							 * 异步线程处理
							 */
							new ServerTask(this)
							{

								@Override
								protected DataFromClient buildRequest(String key, String object)
								{
									// Same pattern as the device route, but with processor 8001,
									// action 0 and a TokenRechangeHistory body.
									return DataFromClient.n()
											.setProcessorId(8001)
											.setJobDispatchId(1)
											.setActionId(0)
											.setNewData(JSON.parseObject(key, TokenRechangeHistory.class));
								}

								@Override
								protected void handleResult(DataFromServer objDataFromServerrResult, String keyId)
								{
									//执行成功
									int info = 0 ;
									if(objDataFromServerrResult != null && objDataFromServerrResult.isSuccess())
									{
										//从待处理数据库中转删除当前对象
										storage = new TokenRechangeDao(getApplication());
										
										storage.open();
										storage.deleteByKeyId(keyId);
										storage.close();

										info = R.string.common_mall_recharge_score_pay_success;
									}
									else
									{
										info = R.string.common_mall_recharge_score_pay_failure;
									}
									Toast.makeText(CommonPaymentActivity.this, info, Toast.LENGTH_LONG).show();
								}
							}.execute(keyId, json);

							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				}
				catch (JSONException e)
				{
					// A JSON error is only logged, and the activity stays open with no result set.
					Log.e("payment", "JSON数据转换发生故障: ", e);
				}
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			// A cancelled payment is only logged; the activity stays open.
			Log.i("payment", "用户已取消付款");
		}
		else if (resultCode == 2)
		{
			// Result code 2 is only logged.
			Log.i("payment", "一个无效的支付被提交。请见文档。");
		}
	}

	/**
	 * Express checkout sdk 支付
	 */
	private void onExpressCheckoutResult(int resultCode, Intent data)
	{
		// Only RESULT_OK passes a result back and closes the screen; other codes leave it open.
		if(resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
}
