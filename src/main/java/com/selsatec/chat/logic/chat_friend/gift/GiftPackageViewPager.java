/*
 * Pager for the gifts in the local user's package, showing price and quantity, with a total count
 * that switches between the grid and an empty placeholder. Data arrives through
 * receivedGiftObserver or a direct showPackageGifts call, which builds grid items, pages them,
 * makes indicators, installs the pages and recomputes the total. Every page adapter also
 * recomputes the total on notifyDataSetChanged, so any data refresh keeps the count view in step.
 * Clicking a gift opens its history for the local user.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.FileLimits;
import app.intent.ActivityIntents;
import com.selsatec.android.widget.SimpleViewPager;
import com.selsatec.android.widget.PageGridView;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackage;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import util.OrderedMap;
import util.StringUtils;

public abstract class GiftPackageViewPager extends SimpleViewPager
{
	protected Activity hostActivity = null;

	/**
	 * Expects data as an Object[] whose element 0 is a String and element 1 a GiftInPackageMeta;
	 * any other shape fails with a cast exception. It rebuilds all pages from the received
	 * package.
	 */
	private Observer receivedGiftObserver = new Observer()
	{
		public void update(Observable observable, Object data)
		{
			Object[] giftPackage = (Object[])data;
			String dataTypeId = (String)giftPackage[0];
			GiftInPackageMeta retPackage = (GiftInPackageMeta)giftPackage[1];

			GiftPackageViewPager.this.showPackageGifts(GiftPackageViewPager.this.hostActivity, retPackage);
		}
	};

	public GiftPackageViewPager(Activity hostActivity)
	{
		super(hostActivity, R.layout.chatting_gift_package_viewpager, R.id.chatting_gift_package_viewpager_layoutBottom, 
			R.id.chatting_gift_package_viewpager_viewPager);

		this.hostActivity = hostActivity;
	}

	/**
	 * Sends clicks on GiftInPackage cells to onGiftActionDone; null or other payloads are ignored.
	 */
	protected PageGridView.ItemCallback createItemCallback(Activity hostActivity, Object data)
	{
		return new PageGridView.ItemCallback(data)
		{
			@Override
			public void onItemClick(Object data)
			{
				if ((data == null) || (!(data instanceof GiftInPackage)))
					return;
				GiftInPackage gift = (GiftInPackage)data;
				GiftPackageViewPager.this.onGiftActionDone(gift);
			}
		};
	}

	protected PageGridView createGridView(Activity hostActivity, ArrayList gridItems)
	{
		return new PageGridView(hostActivity, R.layout.chatting_gift_package_gridview, 
			R.id.chatting_gift_package_gridview_id, R.layout.chatting_gift_package_gridview_item, R.id.chatting_gift_package_gridview_item_nameView, R.id.chatting_gift_package_gridview_item_imageView, gridItems)
		{
			@Override
			protected PageGridView.GridAdapter createAdapter(Activity hostActivity, int itemLayoutId, int nameViewId, int imageViewId, ArrayList gridItems)
			{
				GiftPackageViewPager.GiftPackageGridItem adapter = new GiftPackageViewPager.GiftPackageGridItem(hostActivity, itemLayoutId, nameViewId, imageViewId)
				{
					// Overriding notifyDataSetChanged makes each refresh of one page recount
					// quantities across all pages, not only this one, and push the total to the
					// count view.
					public void notifyDataSetChanged()
					{
						super.notifyDataSetChanged();

						int count = GiftPackageViewPager.this.getAllGiftsQuantity();

						GiftPackageViewPager.this.updateGiftCountView(count);
					}
				};
				adapter.setListData(gridItems);
				return adapter;
			}
		};
	}

	/**
	 * Opens the gift history screen for the local user and this gift's ident; nothing happens if
	 * the gift is null or no local user info is available.
	 */
	protected void onGiftActionDone(GiftInPackage gift)
	{
		if (gift == null) {
			return;
		}

		UserEntity localUser = MyApplication.from(this.hostActivity).getAppComponent().getLocalUserInfo();

		if (localUser == null) {
			return;
		}

		String localUserUid = localUser.getUser_uid();

		String giftIdent = gift.getGift_ident();
		this.hostActivity.startActivity(
			ActivityIntents.createGiftsHistoryIntent(this.hostActivity, localUserUid, giftIdent));
	}

	protected ArrayList buildPackageItems(Activity hostActivity, GiftInPackageMeta packages)
	{
		ArrayList items = new ArrayList();

		OrderedMap giftItems = packages.getGiftsInPackageData();

		ArrayList keys = giftItems.keys();

		// Keys are walked in OrderedMap order, giving one GridItem per package entry, labelled
		// with its name.
		for (Object key : keys) {
			GiftInPackage gift = (GiftInPackage)giftItems.get((String)key);

			items.add(new PageGridView.GridItem(createItemCallback(hostActivity, gift), 
				gift.getGift_name(), null));
		}

		return items;
	}

	/**
	 * Sums getTotalQuantity over every installed page. Each view must be a PageGridView whose
	 * adapter is a GiftPackageGridItem, which holds for pages made by createGridView. With no
	 * pages it returns 0.
	 */
	public int getAllGiftsQuantity()
	{
		int count = 0;
		List gridViews = getViews();

		for (Iterator it = gridViews.iterator(); it.hasNext(); ) {
			PageGridView gridView = (PageGridView)it.next();
			GiftPackageViewPager.GiftPackageGridItem adapter = (GiftPackageViewPager.GiftPackageGridItem)gridView.getGridViewAdapter();

			count += adapter.getTotalQuantity();
		}
		return count;
	}

	/**
	 * Exposes receivedGiftObserver so callers can register it wherever package data is published.
	 */
	public Observer getReceivedGiftObserverForGiftToolsUI()
	{
		return this.receivedGiftObserver;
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

	/**
	 * Same grouping as the base pager: a page is flushed at each multiple of itemsPerPage and
	 * after the last item, so 9 items at 4 per page give pages of 4, 4 and 1.
	 */
	protected ArrayList paginate(Activity hostActivity, ArrayList items, int itemsPerPage)
	{
		ArrayList gridViews = new ArrayList();
		ArrayList gridItems = null;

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

	public void updateGiftCountView(int count)
	{
		// The subclass hook runs before the visibility switch, for every count including 0.
		onGiftCountChanged(count);

		View rl = layoutView.findViewById(R.id.chatting_gift_package_viewpager_rl);
		View ll = layoutView.findViewById(R.id.chatting_gift_package_null_ll);

		// A positive total shows the grid container and hides the empty placeholder; 0 or less
		// does the reverse.
		if (count > 0) {
			rl.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
		} else {
			rl.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
		}
	}

	public void showPackageGifts(Activity hostActivity, GiftInPackageMeta packages)
	{
		// The page size is FileLimits.MAX_UPLOAD_THREADS, shared by paging and indicators so their
		// counts match.
		int itemsPerPage = FileLimits.MAX_UPLOAD_THREADS;

		ArrayList items = buildPackageItems(hostActivity, packages);

		ArrayList gridViews = paginate(hostActivity, items, itemsPerPage);

		ArrayList indicators = createIndicators(hostActivity, items.size(), itemsPerPage);

		initPages(gridViews, indicators);

		// The total is recomputed after initPages, so it counts the pages just installed.
		int allCount = getAllGiftsQuantity();
		updateGiftCountView(allCount);
	}

	protected abstract void onGiftCountChanged(int paramInt);

	private abstract class GiftPackageGridItem extends PageGridView.GridAdapter
	{
		public GiftPackageGridItem(Activity hostActivity, int itemLayoutId, int nameViewId, int imageViewId)
		{
			super(hostActivity, itemLayoutId, nameViewId, imageViewId);
		}

		public View getView(int position, View convertView, ViewGroup view)
		{
			boolean appendNew = false;

			if (convertView == null) {
				appendNew = true;
			}

			// Each cell shows the name, drawable, price and quantity of the GiftInPackage at this
			// position.
			GiftInPackage gift = (GiftInPackage)((PageGridView.GridItem)this.listData.get(position)).getData();

			if (appendNew) {
				convertView = this.layoutInflater.inflate(this.layoutResId, null);
			}

			TextView nameView = (TextView)convertView.findViewById(this.nameViewResId);
			ImageView imgView = (ImageView)convertView.findViewById(this.imageViewResId);
			TextView priceView = (TextView)convertView.findViewById(R.id.chatting_gift_package_gridview_item_priceView);
			TextView countView = (TextView)convertView.findViewById(R.id.chatting_gift_package_gridview_item_countView);

			nameView.setText(gift.getGift_name());
			GiftsMeta.showGiftDrawable(this.context, imgView, 
				gift.getRes_drawable_id());
			priceView.setText(String.valueOf(gift.getPrice()));
			countView.setText(String.valueOf(gift.getQuantity()));

			return convertView;
		}

		public int getTotalQuantity()
		{
			int count = 0;

			// A null listData counts as 0 and null items are skipped; for example, quantities 2, 0
			// and 5 give 7.
			if (this.listData != null)
				for (Iterator it = this.listData.iterator(); it.hasNext(); ) {
					PageGridView.GridItem item = (PageGridView.GridItem)it.next();

					if (item != null) {
						GiftInPackage gift = (GiftInPackage)item.getData();

						count += gift.getQuantity();
					}
				}
			return count;
		}
	}
}
