/*
 * Lets a logged-in user see their token balance, browse their recharge records and enter a
 * quantity to buy, with the price shown as the quantity times 0.01. initViews binds the views,
 * starts the PayPal service and then either refreshes the balance or sends the user to login;
 * initListeners wires the buttons and the quantity field. The balance comes from the SQL query in
 * ScoreCountTask, and the record list comes from requestData and onDataLoaded. The buy button only
 * checks that a quantity was typed and then shows a notice dialog. onActivityResult toasts the
 * payment outcome and refreshes the balance, and onDestroy stops the PayPal service.
 */
package com.selsatec.mall.logic.score;

import util.ScoreIntents;
import app.intent2.ViewUtils;
import util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selsatec.mall.MallServiceManager;
import com.selsatec.mall.logic.shop.TokenRechargeHistoryAdapter;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.Vector;

public class RechargeActivity extends DataLoadableActivity {

	private EditText scoreCountText;
	private ListView historyListView;
	private Button buyButton;
	private TextView payAmountView;
	private TextView scoreAmountView = null;
	private Button historyButton = null;
	private ViewGroup emptyHintLayout = null;
	private Button refreshButton = null;
	
	/**
	 * Adapter for the history list; initViews overrides its notifyDataSetChanged so that it also
	 * toggles the empty hint layout.
	 */
	private TokenRechargeHistoryAdapter historyAdapter;

	@Override
	protected DataFromServer requestData(String... args) {
		// Sends processor 8001, dispatch 1, action 9 with the current user id as the body; the
		// reply feeds onDataLoaded.
		return MallContext.getContextProvider(this).getMallContext().getHttpService()
				.sendRequest(DataFromClient.n().setProcessorId(8001)
						.setJobDispatchId(1)
						.setActionId(9).setNewData(
						// 消息正文是当前登录用户的id
								MallContext.getContextProvider(this).getMallContext()
										.getUserId()));
	}

	@Override
	protected void onDataLoaded(Object data) {
		// The loaded records arrive as an ArrayList; notifying the adapter also shows or hides the
		// empty hint through the override in initViews.
		ArrayList list = (ArrayList) data;
		historyAdapter.setListData(list);
		historyAdapter.notifyDataSetChanged();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public void reloadScoreCount() {
		// Each call starts a new task with no arguments, so queryScoreCount gets an empty array
		// and builds its query from the user id alone.
		new ScoreCountTask(this).execute(new String[0]);
	}

	@Override
	public void finish() {
		// -1 is Activity.RESULT_OK, so the caller always sees success when this screen closes,
		// whatever happened on it.
		setResult(-1);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any code other than RESULT_OK, including a cancel, counts as a failed payment; in both
		// cases the balance is reloaded below.
		if (resultCode == RESULT_OK) {
			// 支付成功
			WidgetUtils.showToast(this,
					getResourceString(R.string.common_mall_recharge_score_pay_success),
					WidgetUtils.ToastType.INFO);
		} else {
			// 支付失败
			WidgetUtils.showToast(this,
					getResourceString(R.string.common_mall_recharge_score_pay_failure),
					WidgetUtils.ToastType.INFO);
		}
		// 重新请求并刷新积分信息。
		reloadScoreCount();
	}

	public class ScoreCountTask extends DataLoadingAsyncTask {

		public ScoreCountTask(Context context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return queryScoreCount((String[]) params);
		}

		protected DataFromServer queryScoreCount(String... sqls) {
			MallContext account = MallContext.getContextProvider(context).getMallContext();
			// Logged-out users get an empty result and no request is sent.
			if (!account.isLoggedIn())
				return ViewUtils.createEmptyResult();
			// 用户id中的单引号需转义，避免破坏SQL语句
			return MallServiceManager.SqlQueryHelper.queryData(account.getHttpService(),
					"select current_token_count from token_user_token where user_uid = '"
					+ String.valueOf(account.getUserId()).replace("'", "''")
					+ "'");
		}

		@Override
		protected void onPostExecuteImpl(Object data) {
			// The result is a Vector of rows, each row itself a Vector of columns; the balance is
			// column 0 of row 0, so a query that returns no row shows "0".
			Vector scores = (Vector) data;
			System.out.println("=========size:" + scores.size());
			if (scores.size() > 0) {
				String count = (String) ((Vector) scores.get(0)).get(0);
				System.out.println("=========count:" + count);
				scoreAmountView.setText(count);
			} else {
				scoreAmountView.setText("0");
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Same result as finish, so leaving with the back key also reports RESULT_OK.
		setResult(-1);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Stops the PayPal service that initViews started, so it does not outlive this screen.
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	@Override
	protected void initListeners() {
		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty quantity stops here with a tip; otherwise only the notice dialog below
				// is shown and no payment is started.
				if (ViewUtils.isEmpty(scoreCountText.getText().toString())) {
					Toast.makeText(RechargeActivity.this,
							R.string.common_mall_recharge_score_count_tip,
							Toast.LENGTH_LONG).show();
					return;
				}
				new AlertDialog.Builder(RechargeActivity.this).setTitle(
						RechargeActivity.this.getString(R.string.general_prompt))
						.setMessage("本APP仅作演示和技术体验之用，为防止被非法利用，此功能已关闭！")
						.setPositiveButton(
								RechargeActivity.this.getString(R.string.general_got_it),
								null).show();
			}

		});
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record screen needs a user, so a logged-out user is sent to login instead.
				if (MallContext.getContextProvider(RechargeActivity.this).getMallContext()
						.isLoggedIn()) {
					Intent intent = new Intent(RechargeActivity.this,
							RechargeHistoryActivity.class);
					startActivity(intent);
				} else {
					MallContext.getContextProvider(RechargeActivity.this)
							.getMallContext().goToLogin(RechargeActivity.this);
				}
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshing the balance likewise requires login.
				if (MallContext.getContextProvider(RechargeActivity.this).getMallContext()
						.isLoggedIn()) {
					RechargeActivity.this.reloadScoreCount();
				} else {
					MallContext.getContextProvider(RechargeActivity.this)
							.getMallContext().goToLogin(RechargeActivity.this);
				}
			}
		});
		// 购买请求 输入数量
		scoreCountText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 实收金额
				String amount = scoreCountText.getText().toString();
				if (!ViewUtils.isEmpty(amount)) {
					// The price is the quantity times 0.01 at two decimals: typing 250 gives 250 *
					// .01 = 2.5, which formatDecimal formats with two places. Clearing the field
					// clears the price.
					payAmountView.setText(String.valueOf(StringUtils
							.formatDecimal(StringUtils.parseDouble(amount)
									* .01, 2, false)));
				} else {
					payAmountView.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		int rechange_title = R.string.common_mall_recharge_title;
		titleBarId = R.id.common_score_layout_rechange_titleBar;
		setContentView(R.layout.common_score_layout_recharge_activity);
		setTitle(rechange_title);
		buyButton = (Button) this.findViewById(R.id.recharge_buy_btn);
		scoreCountText = (EditText) this
				.findViewById(R.id.recharge_score_count_text);
		payAmountView = (TextView) this
				.findViewById(R.id.recharge_score_pay_amount);

		scoreAmountView = (TextView) this
				.findViewById(R.id.common_mall_main_layout_entrance_score_scoreAmountView);
		historyButton = (Button) this
				.findViewById(R.id.common_mall_main_layout_entrance_score_goToChongZhiHistoryBtn);
		refreshButton = (Button) this
				.findViewById(R.id.common_mall_main_layout_entrance_jifen_refreshBtn);
		emptyHintLayout = (ViewGroup) this
				.findViewById(R.id.rechange_history_list_view_notDataHintLL);
		historyListView = (ListView) this
				.findViewById(R.id.rechange_history_list_view);
		// Anonymous subclass: after each data change, the empty hint is hidden when listData holds
		// at least one record and shown when it is null or empty.
		historyAdapter = new TokenRechargeHistoryAdapter(this) {
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				if (listData != null && listData.size() > 0) {
					emptyHintLayout.setVisibility(View.GONE);
				} else {
					emptyHintLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		historyListView.setAdapter(historyAdapter);
		// 启动paypal服务连接
		startService(ScoreIntents.createPayPalServiceIntent(this));
		// 检查当前用户是否登录，如果没有登录则提供登录功能。
		if (MallContext.getContextProvider(this).getMallContext().isLoggedIn()) {
			// 刷新积分
			this.reloadScoreCount();
		} else {
			// Logged-out users are sent to login and the balance is not queried.
			MallContext.getContextProvider(this).getMallContext().goToLogin(this);
		}
	}

}
