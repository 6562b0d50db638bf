/*
 * Generic RecyclerView adapter base holding a raw item list, a row layout id and optional row
 * click and long-click listeners. The constructor creates the list through createItems and
 * registers an observer that forwards every change notification to onDataChanged, so setItems and
 * any notify call end in that hook. onBindViewHolder attaches whole-row listeners that report the
 * holder's position at click time.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器的封装。
 * 
 * <p>注意：本类默认实现的点击行为，是点击整行，没有行内点击。</p>
 * 
 * @param <T> 行数据领域实体的类型。
 *
 */
public class ARecyclerViewAdapter<T> extends RecyclerView.Adapter
{
	protected Context context;
	protected LayoutInflater inflater;
	protected List items = null;
	protected int layoutId;
	protected ItemClickListener itemClickListener;
	protected ItemLongClickListener itemLongClickListener;

	public ARecyclerViewAdapter(Context context, int layoutId, ItemClickListener listener)
	{
		this(context, layoutId, listener, null);
	}

	public ARecyclerViewAdapter(Context context, int layoutId, ItemClickListener listener,
			ItemLongClickListener longClickListener)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.itemClickListener = listener;
		this.itemLongClickListener = longClickListener;

		// createItems is called from the constructor, so an override runs before subclass fields
		// are initialized.
		items = createItems();
		this.registerDataObserver();
	}

	protected List createItems()
	{
		return new ArrayList();
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public List getItems()
	{
		return items;
	}
	
	/**
	 * Only negative indexes are rejected here; an index past the end fails inside List.get
	 * instead.
	 */
	public Object getItem(int indexRow)
	{
		if (indexRow < 0)
		{
			throw new IllegalArgumentException("无效的参数,rowIndex=" + indexRow);
		}

		return items.get(indexRow);
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Uses the position itself as the id, so an item's id changes when rows shift.
	 */
	public long getItemId(int indexRow)
	{
		return indexRow;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i)
	{
		return null;
	}

	public boolean isValidPosition(int indexRow)
	{
		// True for 0 through size - 1; with an empty list size - 1 is -1, so every index is
		// invalid.
		return indexRow >= 0 && indexRow <= items.size() - 1;
	}

	protected void onDataChanged()
	{}

	protected void registerDataObserver()
	{
		// All six callbacks, including the payload form, forward to onDataChanged and drop their
		// range arguments.
		this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onChanged()
			{
				onDataChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount)
			{
				onDataChanged();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount)
			{
				onDataChanged();
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
			{
				onDataChanged();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount)
			{
				onDataChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
			{
				onDataChanged();
			}
		});
	}

	/**
	 * Replaces the list reference rather than copying into it, then notifies, which also triggers
	 * onDataChanged through the observer.
	 */
	public void setItems(List goodses)
	{
		this.items = goodses;
		this.notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		if (itemClickListener != null)
		{
			// The listener reads the holder's current adapter position at click time.
			holder.itemView.setOnClickListener(v -> {
				int current = holder.getAdapterPosition();
				// NO_POSITION means the holder is no longer tied to a row, such as during removal,
				// so the click is ignored.
				if (current != RecyclerView.NO_POSITION)
				{
					itemClickListener.onItemClick(current);
				}
			});
		}

		if (itemLongClickListener != null)
		{
			holder.itemView.setOnLongClickListener(v -> {
				int current = holder.getAdapterPosition();
				// A long click without a valid position returns false, leaving the event
				// unconsumed.
				return current != RecyclerView.NO_POSITION && itemLongClickListener.onItemLongClick(current);
			});
		}
	}

	/**
	 * 子项的点击监听。
	 */
	public interface ItemClickListener
	{
		public void onItemClick(int position);
	}

	public interface ItemLongClickListener
	{
		boolean onItemLongClick(int position);
	}
}
