/*
 * Observer passed along with a sent gift message: when notified, it reports GiftManager's score
 * minus the gift price to the dialog's panel, then signals that the gift action is done.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import java.util.Observable;
import java.util.Observer;

class BalanceRefreshObserver
	implements Observer
{
	BalanceRefreshObserver(final DialogSendGiftTask task)
	{
		sendGiftTask = task;
	}

	final DialogSendGiftTask sendGiftTask;
	public void update(Observable observable, Object data) {
		int score = GiftManager.getInstance().getScore();
		sendGiftTask.confirmListener.giftDialog.giftSendCallback.onScoreLoaded(score - sendGiftTask.confirmListener.gift.getPrice());
		sendGiftTask.confirmListener.giftDialog.onGiftActionDone(sendGiftTask.confirmListener.gift);
	}
}
