/*
 * Dialog button listener that opens RechargeActivity from the gift dialog's host activity with
 * request code 1003, so any result comes back to that activity's onActivityResult under that code.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.content.DialogInterface;
import android.content.Intent;

import com.selsatec.mall.logic.score.RechargeActivity;

class RechargeClickListener
	implements DialogInterface.OnClickListener
{
	RechargeClickListener(final DialogSendGiftTask task)
	{
		sendGiftTask = task;
	}

	final DialogSendGiftTask sendGiftTask;
	public void onClick(DialogInterface dialog, int which) {
		sendGiftTask.confirmListener.giftDialog.hostActivity
			.startActivityForResult(
			new Intent(sendGiftTask.confirmListener.giftDialog.hostActivity, 
			RechargeActivity.class), 1003);
	}
}
