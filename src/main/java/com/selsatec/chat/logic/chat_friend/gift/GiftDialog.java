/*
 * Pager for sending gifts: it lays gifts out with price labels, asks for confirmation before each
 * send, and holds the panel that receives balance updates. Confirming hands the gift to
 * SendConfirmListener, which starts DialogSendGiftTask. That task and BalanceRefreshObserver read
 * hostActivity, userUid and giftSendCallback from this object and call onGiftSent and
 * onGiftActionDone back on it. Subclasses supply onGiftSent.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.android.widget.PageGridView;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;

import java.text.MessageFormat;
import java.util.ArrayList;

public abstract class GiftDialog extends BaseGiftViewPager
{
	/**
	 * Panel that receives score updates through onScoreLoaded; it is package-visible so the send
	 * task and the balance observer can reach it.
	 */
	GiftPanel giftSendCallback;

	public GiftDialog(Activity hostActivity, String userUid, GiftPanel giftSendCallback)
	{
		super(hostActivity, userUid, R.layout.widget_simple_viewpager, R.id.widget_simple_viewpager_layoutBottom, 
			R.id.widget_simple_viewpager_viewPager);
		this.giftSendCallback = giftSendCallback;
	}

	@Override
	protected PageGridView createGridView(Activity hostActivity, ArrayList gridItems)
	{
		return new PageGridView(hostActivity, R.layout.chatting_gift_forsend_gridview, 
			R.id.chatting_gift_forsend_gridview_id, R.layout.chatting_gift_forsend_gridview_item, R.id.chatting_gift_forsend_gridview_item_nameView, R.id.chatting_gift_forsend_gridview_item_imageView, gridItems)
		{
			@Override
			protected PageGridView.GridAdapter createAdapter(Activity hostActivity, int itemLayoutId, int nameViewId, int imageViewId, ArrayList gridItems)
			{
				GiftDialog.SendGiftGridItem adapter = new GiftDialog.SendGiftGridItem(hostActivity, itemLayoutId, nameViewId, imageViewId);

				adapter.setListData(gridItems);
				return adapter;
			}
		};
	}

	@Override
	protected void onGiftSelected(Gift gift)
	{
		// The prompt shows the gift's price through MessageFormat; only Yes creates a
		// SendConfirmListener bound to this dialog and gift, and No sends nothing.
		new AlertDialogs.AlertDialogBuilder(this.hostActivity).setTitle(R.string.general_prompt)
				.setMessage(MessageFormat.format(
				this.hostActivity.getString(R.string.chatting_gift_before_send_hint), 
				new Object[] { Integer.valueOf(gift.getPrice()) })).setPositiveButton(R.string.general_yes, new SendConfirmListener(this, gift))
				.setNegativeButton(this.hostActivity.getString(R.string.general_no), null).show();
	}

	/**
	 * Called by DialogSendGiftTask on success, before the balance update and before the gift
	 * message is posted.
	 */
	protected abstract void onGiftSent();

	private class SendGiftGridItem extends PageGridView.GridAdapter
	{
		public SendGiftGridItem(Activity hostActivity, int itemLayoutId, int nameViewId, int imageViewId)
		{
			super(hostActivity, itemLayoutId, nameViewId, imageViewId);
		}

		public View getView(int position, View convertView, ViewGroup arg2)
		{
			boolean appendNew = false;

			if (convertView == null) {
				appendNew = true;
			}

			// Reads the Gift from this page's listData; the price column shows getPrice as a plain
			// number.
			Gift gift = (Gift)((PageGridView.GridItem)this.listData.get(position)).getData();

			if (appendNew) {
				convertView = this.layoutInflater.inflate(this.layoutResId, null);
			}

			TextView textView = (TextView)convertView.findViewById(this.nameViewResId);
			ImageView imageView = (ImageView)convertView.findViewById(this.imageViewResId);
			TextView priceView = (TextView)convertView.findViewById(R.id.chatting_gift_forsend_gridview_item_priceView);

			textView.setText(gift.getGift_name());
			GiftsMeta.showGiftDrawable(this.context, imageView, 
				gift.getRes_drawable_id());
			priceView.setText(String.valueOf(gift.getPrice()));

			return convertView;
		}
	}
}
