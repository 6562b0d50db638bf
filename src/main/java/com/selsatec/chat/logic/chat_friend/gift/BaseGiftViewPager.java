/*
 * Base pager that turns a GiftsMeta catalogue into pages of clickable grid cells, with one page
 * indicator per page. showGifts drives the pipeline: buildGiftItems wraps each gift in a grid
 * item, paginate groups the items into grid views made by the subclass's createGridView,
 * createIndicators sizes the indicator row, and initPages installs both. A click on a cell reaches
 * the abstract onGiftSelected, where each subclass starts its own gift action.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;

import app.config.FileLimits;
import com.selsatec.android.widget.SimpleViewPager;
import com.selsatec.android.widget.PageGridView;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;

import java.util.ArrayList;

import util.OrderedMap;
import util.StringUtils;

public abstract class BaseGiftViewPager extends SimpleViewPager
{
	protected Activity hostActivity;
	protected String userUid;

	public BaseGiftViewPager(Activity hostActivity, String userUid, int attachViewPagerId, int layoutBottomId, int viewPagerId)
	{
		super(hostActivity, attachViewPagerId, layoutBottomId, viewPagerId);
		this.hostActivity = hostActivity;
		this.userUid = userUid;
	}

	protected PageGridView.ItemCallback createItemCallback(Activity hostActivity, Object data)
	{
		return new PageGridView.ItemCallback(data)
		{
			@Override
			public void onItemClick(Object data)
			{
				// Ignores clicks whose payload is null or not a Gift, so only real gifts reach
				// onGiftSelected.
				if ((data == null) || (!(data instanceof Gift)))
					return;
				Gift gift = (Gift)data;
				BaseGiftViewPager.this.onGiftSelected(gift);
			}
		};
	}

	protected abstract void onGiftSelected(Gift paramGift);

	/**
	 * No-op by default; callers run it once a gift action has finished, and subclasses can
	 * override it to react.
	 */
	protected void onGiftActionDone(Gift gift)
	{
	}

	protected abstract PageGridView createGridView(Activity paramActivity, ArrayList paramArrayList);

	protected ArrayList buildGiftItems(Activity hostActivity, GiftsMeta gifts)
	{
		ArrayList items = new ArrayList();

		OrderedMap giftItems = gifts.getGiftsData();

		ArrayList keys = giftItems.keys();

		// Keys are walked in the OrderedMap's own order, so the page layout follows that order;
		// each gift becomes one GridItem labelled with its name and carrying a click callback
		// built around that gift.
		for (Object key : keys) {
			Gift gift = (Gift)giftItems.get((String)key);

			items.add(new PageGridView.GridItem(createItemCallback(hostActivity, gift), 
				gift.getGift_name(), null));
		}

		return items;
	}

	/**
	 * Creates one indicator per page; the count comes from StringUtils.pageCount over the item count and
	 * page size.
	 */
	protected ArrayList createIndicators(Activity hostActivity, int itemsSize, int itemsPerPage)
	{
		ArrayList indicators = new ArrayList();
		int indicatorSizeNumbers = StringUtils.pageCount(itemsSize, itemsPerPage);

		int i = 0;

		while (i < indicatorSizeNumbers) {
			SimpleViewPager.DefaultPaggerIndicatorImageView chatMoreMenusIndicator = new SimpleViewPager.DefaultPaggerIndicatorImageView(hostActivity)
			{
				public void setIndicatorSelected(boolean isCurrentPage)
				{
					if (isCurrentPage)
						setImageResource(R.drawable.chatting_morefunc_pager_indicator_selected_icon);
					else {
						setImageResource(R.drawable.chatting_morefunc_pager_indicator_unselected_icon);
					}
				}
			};

			indicators.add(chatMoreMenusIndicator);

			i++;
		}

		return indicators;
	}

	protected ArrayList paginate(Activity hostActivity, ArrayList items, int itemsPerPage)
	{
		ArrayList gridViews = new ArrayList();
		ArrayList gridItems = null;

		// A new page starts whenever i is a multiple of itemsPerPage, and the previous page is
		// flushed; the last item also flushes, so 10 items at 4 per page give pages of 4, 4 and 2,
		// and an empty list gives no pages. itemsPerPage must be positive, since i % 0 throws.
		for (int i = 0; i < items.size(); i++) {
			if (i % itemsPerPage == 0) {
				if (gridItems != null) {
					gridViews.add(createGridView(hostActivity, gridItems));
				}

				gridItems = new ArrayList();
			}

			gridItems.add((PageGridView.GridItem)items.get(i));

			if (i == items.size() - 1) {
				gridViews.add(createGridView(hostActivity, gridItems));
			}
		}
		return gridViews;
	}

	public void showGifts(Activity hostActivity, GiftsMeta gifts)
	{
		// The page size comes from FileLimits.MAX_UPLOAD_THREADS and is passed to both paginate
		// and createIndicators, so page and indicator counts come from the same number.
		int itemsPerPage = FileLimits.MAX_UPLOAD_THREADS;

		ArrayList items = buildGiftItems(hostActivity, gifts);

		ArrayList gridViews = paginate(hostActivity, items, itemsPerPage);

		ArrayList indicators = createIndicators(hostActivity, items.size(), itemsPerPage);

		initPages(gridViews, indicators);
	}
}
