/*
 * A single page of grid cells. The constructor inflates gridLayoutId into itself, asks the
 * subclass for an adapter holding the GridItem list, and attaches it to the GridView found by
 * gridViewId. A click looks up the GridItem by position and passes the data stored in its
 * ItemCallback to that same callback's onItemClick. createAdapter is called from this constructor,
 * before any subclass field initializers have run.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 一页宫格：按gridLayoutId布局显示一个GridView，每格是一个{@link GridItem}，点击时回调其{@link ItemCallback}。
 */
public abstract class PageGridView extends LinearLayout
{
	/** 宫格点击的回调，data是本格对应的数据。 */
	public static abstract class ItemCallback
	{
		/**
		 * Fixed at construction; onItemClick receives this same object when the cell is clicked.
		 */
		private final Object data;

		public ItemCallback(Object data)
		{
			this.data = data;
		}

		public Object getData()
		{
			return data;
		}

		public abstract void onItemClick(Object data);
	}

	/** 一格的内容：名称、图标（可为null）与点击回调。 */
	public static class GridItem
	{
		private final ItemCallback callback;
		private final String name;
		private final Drawable icon;

		public GridItem(ItemCallback callback, String name, Drawable icon)
		{
			this.callback = callback;
			this.name = name;
			this.icon = icon;
		}

		public ItemCallback getCallback()
		{
			return callback;
		}

		public String getName()
		{
			return name;
		}

		public Drawable getIcon()
		{
			return icon;
		}

		/** 本格对应的数据（即回调的数据）。 */
		public Object getData()
		{
			// Null when the item has no callback, which also makes the click handler skip the
			// item.
			return callback == null ? null : callback.getData();
		}
	}

	/** 宫格的Adapter，子类实现getView：名称与图片控件的id在nameViewResId、imageViewResId中。 */
	public static abstract class GridAdapter extends ArrayListAdapter
	{
		protected int nameViewResId;
		protected int imageViewResId;

		public GridAdapter(Activity activity, int itemLayoutId, int nameViewResId, int imageViewResId)
		{
			super(activity, itemLayoutId);
			this.nameViewResId = nameViewResId;
			this.imageViewResId = imageViewResId;
		}
	}

	private final GridAdapter gridViewAdapter;

	public PageGridView(Activity activity, int gridLayoutId, int gridViewId, int itemLayoutId
			, int nameViewId, int imageViewId, ArrayList gridItems)
	{
		super(activity);
		// attachToRoot true makes the inflated children part of this LinearLayout, so findViewById
		// on this view can find the GridView.
		LayoutInflater.from(activity).inflate(gridLayoutId, this, true);
		GridView gridView = (GridView) findViewById(gridViewId);
		gridViewAdapter = createAdapter(activity, itemLayoutId, nameViewId, imageViewId, gridItems);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			GridItem item = (GridItem) gridViewAdapter.getItem(position);
			// Null items and items without a callback are ignored rather than failing.
			if (item != null && item.getCallback() != null)
				item.getCallback().onItemClick(item.getData());
		});
	}

	/**
	 * 创建宫格的Adapter（其中应已放入gridItems）。
	 */
	protected abstract GridAdapter createAdapter(Activity activity, int itemLayoutId, int nameViewId
			, int imageViewId, ArrayList gridItems);

	public GridAdapter getGridViewAdapter()
	{
		return gridViewAdapter;
	}
}
