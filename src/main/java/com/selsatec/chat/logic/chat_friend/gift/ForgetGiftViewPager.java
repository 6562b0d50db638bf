/*
 * Gift pager for asking a friend for a gift rather than sending one: it reuses the base paging and
 * supplies its own grid layout and cell adapter. Picking a gift sends a want-gift message to
 * userUid through ChatNavigator, and the observer on that send calls onGiftActionDone with the
 * chosen gift. Each cell shows the gift's name, its drawable, and a hint line built from a fixed
 * prefix plus the name.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.PageGridView;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.chat.dispatch.ChatNavigator;

public class ForgetGiftViewPager extends BaseGiftViewPager
{
	public ForgetGiftViewPager(Activity hostActivity, String userUid)
	{
		super(hostActivity, userUid, R.layout.widget_simple_viewpager, R.id.widget_simple_viewpager_layoutBottom, 
			R.id.widget_simple_viewpager_viewPager);
	}

	@Override
	protected PageGridView createGridView(Activity hostActivity, ArrayList gridItems)
	{
		return new PageGridView(hostActivity, R.layout.chatting_gift_forget_gridview, 
			R.id.chatting_gift_forget_gridview_id, R.layout.chatting_gift_forget_gridview_item, R.id.chatting_gift_forget_gridview_item_nameView, R.id.chatting_gift_forget_gridview_item_imageView, gridItems)
		{
			@Override
			protected PageGridView.GridAdapter createAdapter(Activity hostActivity, int itemLayoutId, int nameViewId, int imageViewId, ArrayList gridItems)
			{
				// Each page gets its own adapter, which holds only that page's grid items.
				ForgetGiftViewPager.ForgetGiftGridItem adapter = new ForgetGiftViewPager.ForgetGiftGridItem(hostActivity, itemLayoutId, nameViewId, imageViewId);

				adapter.setListData(gridItems);
				return adapter;
			}
		};
	}

	@Override
	protected void onGiftSelected(Gift gift)
	{
		// The anonymous Observer captures gift, so the callback reports the same gift that was
		// clicked whenever ChatNavigator notifies it.
		ChatNavigator.sendWantGiftMessage(this.hostActivity, 0, this.userUid, null, gift.getGift_ident(), new Observer()
		{
			public void update(Observable observable, Object summary)
			{
				ForgetGiftViewPager.this.onGiftActionDone(gift);
			}
		});
	}

	private class ForgetGiftGridItem extends PageGridView.GridAdapter
	{
		public ForgetGiftGridItem(Activity hostActivity, int itemLayoutId, int nameViewId, int imageViewId)
		{
			super(hostActivity, itemLayoutId, nameViewId, imageViewId);
		}

		public View getView(int position, View convertView, ViewGroup view)
		{
			boolean appendNew = false;

			// A recycled convertView is reused when one is given, and a new view is inflated only
			// otherwise; the three subviews are looked up again on every call.
			if (convertView == null) {
				appendNew = true;
			}

			// The position indexes this page's listData, whose GridItems must carry Gift data or
			// the cast throws.
			Gift gift = (Gift)((PageGridView.GridItem)this.listData.get(position)).getData();

			if (appendNew) {
				convertView = this.layoutInflater.inflate(this.layoutResId, null);
			}

			TextView nameView = (TextView)convertView.findViewById(this.nameViewResId);
			ImageView imgView = (ImageView)convertView.findViewById(this.imageViewResId);
			TextView hintView = (TextView)convertView.findViewById(R.id.chatting_gift_forget_gridview_item_hintView);

			nameView.setText(gift.getGift_name());
			GiftsMeta.showGiftDrawable(this.context, imgView, 
				gift.getRes_drawable_id());
			hintView.setText("我想要 " + gift.getGift_name());

			return convertView;
		}
	}
}
