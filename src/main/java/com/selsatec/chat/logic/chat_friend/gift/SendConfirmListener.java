/*
 * Confirmation button handler that starts a gift send for the chosen gift. It looks up the local
 * user; when one is present, it starts a DialogSendGiftTask from that user to the dialog's
 * userUid, and it exposes giftDialog and gift for the task and its helpers. Without a local user,
 * it shows a warning toast instead.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.content.DialogInterface;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selvanor.chat.http.logic.dto.UserEntity;

class SendConfirmListener
	implements DialogInterface.OnClickListener
{
	SendConfirmListener(final GiftDialog giftDialog, Gift gift)
	{
		this.giftDialog = giftDialog;
		this.gift = gift;
	}

	final GiftDialog giftDialog;
	final Gift gift;
	public void onClick(DialogInterface arg0, int arg1) {
		UserEntity localUser = MyApplication.from(this.giftDialog.hostActivity).getAppComponent().getLocalUserInfo();

		if (localUser != null) {
			DialogSendGiftTask sendTask = new DialogSendGiftTask(this, this.giftDialog.hostActivity, 
				localUser.getUser_uid(), this.giftDialog.userUid, this.gift.getGift_ident());

			sendTask.execute();
			// Returning right after starting the task means the warning toast shows only when no
			// local user is found.
			return;
		}
		WidgetUtils.showToast(this.giftDialog.hostActivity, this.giftDialog.hostActivity
			.getString(R.string.chatting_gift_send_for_faild2), 
			WidgetUtils.ToastType.WARN);
	}
}
