/*
 * Feeds one RecyclerView with three stacked sections: header rows, then friend rows, then footer
 * rows. Positions and view types are derived from the three list sizes. Each header uses its own
 * index as view type, friends share type 100, and footers use 200 plus their index;
 * onCreateViewHolder maps each type back to its section. Header and footer rows come from entries
 * holding a view holder class, which is built by reflection, plus a layout and a data item. Clicks
 * go to the optional Listener: friend clicks pass the item, footer clicks pass the index within
 * the footers, and header clicks pass the adapter position.
 */
package com.selsatec.chat.logic.contact;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.friend.list.FooterItem;
import app.friend.list.FriendIndexItem;
import app.friend.list.HeaderItem;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.viewholder.FriendItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.foot.FooterItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.HeaderItemViewHolder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表及头部和脚部的adapter。
 * 
 */
public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final String TAG = FriendListAdapter.class.getSimpleName();

	/**
	 * These are raw lists whose elements are cast on read: friends to FriendIndexItem, headers to
	 * HeaderEntry and footers to FooterEntry. Any of them may be null and then counts as empty.
	 */
	protected List friends;
	protected List headers;
	protected List footers;
	protected Fragment fragment;
	protected Listener listener;

	public FriendListAdapter(Fragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public int getItemCount()
	{
		return getHeaderCount() + getFooterCount() + friendCount();
	}

	/**
	 * Example with 3 headers, 5 friends and 1 footer: positions 0 to 2 give types 0 to 2,
	 * positions 3 to 7 give 100, and position 8 gives 200. onCreateViewHolder treats any type
	 * below 100 as a header, so there must be fewer than 100 headers.
	 */
	@Override
	public int getItemViewType(int position)
	{
		if (position < getHeaderCount())
			return position;

		//如果位置是好友条目
		if (position - getHeaderCount() < friendCount())
			return 100;

		//其他情况是底部条目
		return position - getHeaderCount() - friendCount() + 200;
	}

	public int getFooterCount()
	{
		return footers == null ? 0 : footers.size();
	}

	public int getFriendCount()
	{
		return friendCount();
	}

	public int getHeaderCount()
	{
		return headers == null ? 0 : headers.size();
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * The entry is replaced rather than changed in place, keeping its holder class and layout.
	 * index is both the list index and the adapter position, because headers come first. headers
	 * must already hold that index.
	 */
	public void updateHeaderData(int index, HeaderItem headerItem)
	{
		HeaderEntry entry = (HeaderEntry) headers.get(index);
		headers.set(index, new HeaderEntry(entry.viewHolderClass, entry.layoutRes, headerItem));
		notifyItemChanged(index);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{

		// Rows are told apart by holder class, not by position. Friend and footer indexes subtract
		// the rows of the sections above them.
		if (holder instanceof FriendItemViewHolder)
		{
			int index = position - getHeaderCount();
			FriendIndexItem item = (FriendIndexItem) friends.get(index);

			((FriendItemViewHolder) holder).onBind(item);
		} else if (holder instanceof HeaderItemViewHolder)
		{
			HeaderEntry entry = (HeaderEntry) headers.get(position);

			((HeaderItemViewHolder) holder).onBind(entry.item);
		} else if (holder instanceof FooterItemViewHolder)
		{
			FooterEntry entry = (FooterEntry) footers.get(position - getHeaderCount() - friendCount());

			((FooterItemViewHolder) holder).onBind(entry.item);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
	{
		// A header's view type is its index, so the type selects the entry directly.
		if (viewType < 100)   //头部
		{
			HeaderEntry entry = (HeaderEntry) headers.get(viewType);
			View itemView = LayoutInflater.from(fragment.getActivity()).inflate(entry.layoutRes, parent, false);

			final HeaderItemViewHolder holder;
			try
			{
				 // Each header holder class needs a public constructor taking (Fragment,
				 // FriendListAdapter, View). A missing or throwing constructor ends in a
				 // RuntimeException here.
				 Constructor constructor = entry.viewHolderClass.getConstructor(Fragment.class, FriendListAdapter.class, View.class);
				 holder = (HeaderItemViewHolder) constructor.newInstance(fragment, this, itemView);
			} catch(Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
				throw new RuntimeException("创建 header viewHolder 失败了", e.getCause());
			}
			// The listener is read at click time, so setListener can come after holders exist. A
			// header's adapter position equals its header index.
			itemView.setOnClickListener(new View.OnClickListener()
			                            {
				                            @Override
				                            public void onClick(View v)
				                            {
					                            if (listener != null)
					                            	listener.onHeaderClick(holder.getAdapterPosition());
				                            }
			                            });
			return holder;
		} else if (viewType == 100) //主体
		{
            View itemView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.contact_item_friend, parent, false);
            final FriendItemViewHolder viewHolder = new FriendItemViewHolder(fragment, this, itemView);
            itemView.setOnClickListener(new View.OnClickListener()
			                            {
				                            @Override
				                            public void onClick(View v)
				                            {
					                            if (listener != null)
					                            {
						                            // The position is read at click time, so rows
						                            // inserted above since binding are accounted for.
						                            // Subtracting the headers gives the index into
						                            // friends.
						                            int index = viewHolder.getAdapterPosition();
						                            FriendIndexItem item = (FriendIndexItem) friends.get(index - getHeaderCount());
						                            listener.onFriendClick(item);
					                            }
				                            }
			                            });

			return viewHolder;
		} else   //底部
		{
			// Footer type 200 + n selects footer n.
			FooterEntry entry = (FooterEntry) footers.get(viewType - 200);
			View itemView = LayoutInflater.from(fragment.getActivity()).inflate(entry.layoutRes, parent, false);

			final FooterItemViewHolder holder;
			try
			{

				Constructor constructor = entry.viewHolderClass.getConstructor(Fragment.class, FriendListAdapter.class, View.class);
				holder = (FooterItemViewHolder) constructor.newInstance(fragment, this, itemView);
			} catch(Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
				throw new RuntimeException("创建 footer viewHolder 失败了", e.getCause());
			}
			itemView.setOnClickListener(new View.OnClickListener()
			                            {
				                            @Override
				                            public void onClick(View v)
				                            {
					                            if (listener != null)
					                            	listener.onFooterClick(holder.getAdapterPosition() - getHeaderCount() - friendCount());
				                            }
			                            });
			return holder;
		}
	}

	/**
	 * The given list is stored as is, and every row is rebound, since positions after the headers
	 * all move.
	 */
	public void setFriends(List friends)
	{
		this.friends = friends;
		notifyDataSetChanged();
	}

	/**
	 * 获取好友列表（可能为null）.<br>
	 */
	public List getFriends()
	{
		return friends;
	}

	public void addFooterEntry(Class viewHolderClass, int layoutRes, FooterItem item)
	{
		if (footers == null)
			footers = new ArrayList();

		footers.add(new FooterEntry(viewHolderClass, layoutRes, item));
		// Counted after the add, so one is taken off to give the new footer's position. With 3
		// headers, 5 friends and 1 footer it gives 8, where the footer sits.
		notifyItemInserted(getHeaderCount() + friendCount() + getFooterCount() - 1);
	}

	public void addHeaderEntry(Class viewHolderClass, int layoutRes, HeaderItem item)
	{
		if (headers == null)
			headers = new ArrayList();

		// The count is taken before adding; it is the new header's position because headers come
		// first. Friends and footers shift down by one.
		int headerCount = getHeaderCount();
		headers.add(new HeaderEntry(viewHolderClass, layoutRes, item));
		notifyItemInserted(headerCount);
	}

	private int friendCount()
	{
		return friends == null ? 0 : friends.size();
	}

	public interface Listener
	{
		void onHeaderClick(int index);

		void onFooterClick(int index);

		void onFriendClick(FriendIndexItem item);
	}

	/**
	 * Describes one header row: the holder class to instantiate, the layout to inflate and the
	 * item to bind.
	 */
	static class HeaderEntry
	{
		Class viewHolderClass;
		int layoutRes;
		HeaderItem item;

		public HeaderEntry(Class viewHolderClass, int layoutRes, HeaderItem item)
		{
			this.viewHolderClass = viewHolderClass;
			this.layoutRes = layoutRes;
			this.item = item;
		}
	}

	static class FooterEntry
	{
		Class viewHolderClass;
		int layoutRes;
		FooterItem item;

		public FooterEntry(Class viewHolderClass, int layoutRes, FooterItem item)
		{
			this.viewHolderClass = viewHolderClass;
			this.layoutRes = layoutRes;
			this.item = item;
		}
	}
}
