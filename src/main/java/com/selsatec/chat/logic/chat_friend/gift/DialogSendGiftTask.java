/*
 * Send-gift task bound to a confirmation listener: it reaches the dialog, its panel and the chosen
 * gift through confirmListener and turns each send outcome into UI. An error shows a failure alert
 * and a pending result offers a recharge. Success shows a toast, tells the dialog, and posts a
 * gift chat message whose observer refreshes the balance again.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;

import java.text.MessageFormat;

import app.chat.dispatch.ChatNavigator;

class DialogSendGiftTask extends GiftManager.SendGiftTask
{
	DialogSendGiftTask(final SendConfirmListener listener, Context context, String myUid, String friendUid, String giftIdent)
	{
		super(context, myUid, friendUid, giftIdent);
		confirmListener = listener;
	}

	final SendConfirmListener confirmListener;
	/**
	 * Every outcome passes the reported balance through here to the panel's onScoreLoaded.
	 */
	private void updateBalance(int balance) {
		this.confirmListener.giftDialog.giftSendCallback.onScoreLoaded(balance);
	}

	@Override
	protected void onError(int balance)
	{
		updateBalance(balance);

		new AlertDialogs.AlertDialogBuilder(this.confirmListener.giftDialog.hostActivity).setTitle(R.string.general_prompt)
			.setMessage(MessageFormat.format(
			this.confirmListener.giftDialog.hostActivity.getString(R.string.chatting_gift_send_for_faild), 
			new Object[] { this.confirmListener.gift.getGift_name() })).setPositiveButton(R.string.general_got_it, null).show();
	}

	@Override
	protected void onPending(int balance)
	{
		updateBalance(balance);

		// Yes opens the recharge screen through RechargeClickListener; No only closes the alert.
		new AlertDialogs.AlertDialogBuilder(this.confirmListener.giftDialog.hostActivity).setTitle(R.string.general_prompt)
			.setMessage(this.confirmListener.giftDialog.hostActivity.getString(R.string.chatting_gift_send_for_score_not_enough))
			.setPositiveButton(R.string.general_yes, new RechargeClickListener(this))
			.setNegativeButton(this.confirmListener.giftDialog.hostActivity.getString(R.string.general_no), null).show();
	}

	@Override
	protected void onSuccess(int balance)
	{
		WidgetUtils.showToast(this.confirmListener.giftDialog.hostActivity, 
			MessageFormat.format(
			this.confirmListener.giftDialog.hostActivity.getString(R.string.chatting_gift_after_send_hint), 
			new Object[] { this.confirmListener.gift.getGift_name() }), 
				WidgetUtils.ToastType.OK);

		// onGiftSent runs before the balance update, and the balance set here is replaced again
		// when BalanceRefreshObserver fires after the gift message is dispatched.
		this.confirmListener.giftDialog.onGiftSent();

		updateBalance(balance);

		ChatNavigator.sendGiftMessage(this.confirmListener.giftDialog.hostActivity, 0, 
			this.confirmListener.giftDialog.userUid, null, this.confirmListener.gift.getGift_ident(), new BalanceRefreshObserver(this));
	}
}
