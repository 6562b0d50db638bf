/*
 * Builds the gift panel's tabs inside views found through the subclass's findViewById. In full
 * mode, a GiftDialog, a ForgetGiftViewPager and a package pager are stacked in one FrameLayout and
 * shown one at a time by radio buttons. In simple mode only the package pager exists and its radio
 * is pre-checked. The base class's load tasks deliver data to the on*Loaded overrides, which fill
 * the tabs; the score is shown and also cached in GiftManager. The exchange button is visible only
 * while the package tab is, and the exchange it starts ends with a score update and a package
 * reload.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;
import com.selsatec.mall.logic.score.RechargeActivity;
import app.intent.SoundPlayer;

/**
 * 实体类功能说明：礼品面板tools的业务功能实现。
 *
 */
public abstract class GiftPanel
		extends
		GiftPanelBase
{
	private final static String TAG = "GiftPanel";

	// -------------------------------------------------------------------------
	private boolean simpleMode;
	private Activity activity2;
	private String userUid;
	/** 以下为本类中用到的UI元素的引用声明 */
	private RelativeLayout bottomLayout = null;
	private FrameLayout contentLayout = null;
	/**
	 * Null in simple mode, as is exchangeView; every use of them is guarded by the simpleMode
	 * check.
	 */
	private GiftDialog scoreLoader = null;
	private ForgetGiftViewPager exchangeView = null;
	private GiftPackageViewPager packageView = null;
	private RadioButton radioFirst = null;
	private RadioButton radioSecond = null;
	private RadioButton radioThird = null;

	private TextView scoreText = null;
	private TextView countText = null;
	private Button rechargeButton = null;
	private Button exchangeButton = null;

	/**
	 * 构造函数。
	 *
	 * @param c
	 */
	public GiftPanel(boolean simpleMode, Activity c, String userUid)
	{
		super(c);

		this.simpleMode = simpleMode;
		this.activity2 = c;
		this.userUid = userUid;

		// Runs during construction, so the subclass's findViewById override is already called here
		// and may depend only on state that exists before this constructor returns.
		initViews();
	}

	private void initViews()
	{
		bottomLayout = (RelativeLayout) this
				.findViewById(R.id.chatting_gift_main_popup_bottomMainRL);
		contentLayout = (FrameLayout) this
				.findViewById(R.id.chatting_gift_main_popup_bottomContentFL);
		if (!simpleMode)
		{

			// Sending a gift closes the whole panel through the subclass's dismiss.
			scoreLoader = new GiftDialog(activity2, userUid, this)
			{
				@Override
				protected void onGiftSent()
				{
					GiftPanel.this.dismiss();
				}
			};

			exchangeView = new ForgetGiftViewPager(
					activity2, userUid);
		}
		// 礼品包管理tab
		packageView = new GiftPackageViewPager(activity2)
		{

			@Override
			protected void onGiftCountChanged(int count)
			{
				// countText is assigned further down in initViews, so this callback relies on not
				// firing before then. A count of 0 or less hides the badge but still sets its
				// text.
				if (count > 0)
					GiftPanel.this.countText.setVisibility(View.VISIBLE);
				else
					GiftPanel.this.countText.setVisibility(View.GONE);

				countText.setText(String.valueOf(count));
			}
		};

		radioFirst = (RadioButton) this.findViewById(R.id.radio0);
		radioSecond = (RadioButton) this.findViewById(R.id.radio1);
		radioThird = (RadioButton) this.findViewById(R.id.radio2);
		if (simpleMode)
		{
			radioFirst.setVisibility(View.GONE);
			radioSecond.setVisibility(View.GONE);
		}

		scoreText = (TextView) findViewById(R.id.chatting_gift_main_popup_scoreView);
		rechargeButton = (Button) findViewById(R.id.chatting_gift_main_popup_chongzhiBtn);
		exchangeButton = (Button) findViewById(R.id.chatting_gift_main_popup_duihuanBtn);
		countText = (TextView) findViewById(R.id.chatting_gift_main_popup_countView);

		// The two full-mode pagers start hidden, so only the GiftDialog is visible until a radio
		// button changes the selection.
		if (!simpleMode)
		{
			exchangeView.setVisibility(View.GONE);
			packageView.setVisibility(View.GONE);
		}

		// 对内部元素添加到相关布局中
		if (!simpleMode)
		{
			// FrameLayout draws later children on top; the stacked tabs rely on visibility, not
			// order, to show one at a time.
			contentLayout
					.addView(
							scoreLoader,
							new FrameLayout.LayoutParams(
									android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
									android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
			contentLayout
					.addView(
							exchangeView,
							new FrameLayout.LayoutParams(
									android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
									android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
		}

		contentLayout
				.addView(
						packageView,
						new FrameLayout.LayoutParams(
								android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
								android.widget.FrameLayout.LayoutParams.MATCH_PARENT));

		// 绑定事件
		radioThird.setOnCheckedChangeListener(createCheckedListener(packageView));

		if (!simpleMode)
		{
			radioFirst.setOnCheckedChangeListener(createCheckedListener(scoreLoader));
			radioSecond.setOnCheckedChangeListener(createCheckedListener(exchangeView));
		}
		else
			radioThird.setChecked(true);
		bindButtons();

	}

	private void bindButtons()
	{
		rechargeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity2, RechargeActivity.class);
				// The recharge result comes back to the activity with request code 1003; nothing
				// in this panel reads it.
				activity2.startActivityForResult(intent, 1003);
			}
		});

		exchangeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 礼品包中有礼品时才提示兑换积分
				int packageCount = GiftManager.getInstance()
						.getPackageMeta(false, activity2)
						.getGiftsInPackageData().getCount();
				if (packageCount > 0)
				{
					new AlertDialogs.AlertDialogBuilder(
							activity2)
							.setTitle(R.string.general_prompt)
							.setMessage(
									activity2
											.getString(R.string.chatting_gift_score_exchang_hint))
							.setPositiveButton(R.string.general_yes,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{

											new GiftManager.ExchangeScoreTask(activity2)
											{

												// Forwards to the panel's onScoreLoaded, which
												// updates the score text and GiftManager's cached
												// score.
												private void onScoreLoaded(int score)
												{
													GiftPanel.this.onScoreLoaded(score);
												}

												@Override
												protected void onExchangeSucceeded(
														int score)
												{
													SoundPlayer.playToJifenSound(activity2);
													onScoreLoaded(score);
													// The value returned by clearAll is handed to
													// loadPackage, which starts a package load task that
													// refreshes the pager. A null return starts no task.
													loadPackage(GiftManager.getInstance()
															.getPackageMeta(false, activity2)
															.clearAll());

													WidgetUtils.showToast(
															activity2,
															activity2
																	.getString(R.string.chatting_gift_score_exchang_sucess),
															WidgetUtils.ToastType.OK);
												}

												@Override
												protected void onExchangeFailed(int score)
												{
													onScoreLoaded(score);
													WidgetUtils
															.showToast(
																	activity2,
																	activity2
																			.getString(R.string.chatting_gift_score_exchang_faild),
																	WidgetUtils.ToastType.WARN);
												}
											}.execute();

										}
									}).setNegativeButton(activity2.getString(R.string.general_no), null)
							.show();
				}
				else
				{
					WidgetUtils.showToast(
							activity2,
							activity2
									.getString(R.string.chatting_gift_score_exchang_packageisempty_hint),
							WidgetUtils.ToastType.INFO);
				}
			}
		});
	}

	@Override
	protected void onItemVisibilityChanged(View view, boolean val)
	{
		if (view != null)
		{
			// 当前选择包tab
			if (view == packageView)
			{
				// The exchange button follows the package tab's visibility; other tabs leave it
				// unchanged.
				if (val)
					exchangeButton.setVisibility(View.VISIBLE);
				else
					exchangeButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPackageLoaded(GiftInPackageMeta meta)
	{
		if (meta != null)
		{
			packageView.showPackageGifts(activity2, meta);
			Log.i(TAG, "礼品包数据载入成功.");
		}
	}

	@Override
	protected void onGiftsLoaded(GiftsMeta meta)
	{
		if (meta != null)
		{
			if (!simpleMode)
			{
				scoreLoader.showGifts(activity2, meta);
				exchangeView.showGifts(activity2, meta);
			}

			Log.i(TAG, "礼品载入成功.");
		}
	}

	@Override
	protected void onScoreLoaded(int scoreLoadResult)
	{
		scoreText.setText(String.valueOf(scoreLoadResult));
		// The display shows the raw value, but the cache clamps it. For example, -5 is shown as
		// "-5" while GiftManager stores 0.
		GiftManager.getInstance().setScore(scoreLoadResult <= 0 ? 0
				: scoreLoadResult);
	}

	public void unregister()
	{
		// Passing null detaches the package pager's received-gift observer that register
		// installed.
		MyApplication.from(activity2).getAppComponent().getGiftsProvider().setGiftReceivedObserver(null);
	}

	public void register()
	{
		MyApplication.from(activity2)
				.getAppComponent().getGiftsProvider().setGiftReceivedObserver(packageView.getReceivedGiftObserverForGiftToolsUI());
	}
}
