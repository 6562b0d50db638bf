/*
 * Flattens the SearchResults from several handlers into one list of ResultItems, one group per
 * handler, and routes view creation, binding and clicks back to the handler registered for each
 * group's view type. addResult appends up to three rows, or every row for an auto-focus handler,
 * plus a trailing "see more" row of view type 1 when rows were cut off. It also records the
 * handler under its layout id. Clicks on a see-more row call the parent group's openMore, and
 * clicks on other rows call bindItem on the row's own handler. clear empties both the rows and the
 * handler map.
 */
package com.selsatec.chat.logic.search.impl;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.search.model.ResultItem;
import com.selsatec.chat.logic.search.model.SearchResult;
import com.selsatec.chat.logic.search.viewholder.SeeMoreViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.search.result.SearchResultHandler;

/**
 * 搜索结果的适配器.
 */
public class SearchResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public static final String TAG = SearchResultListAdapter.class.getSimpleName();

	/**
	 * Keyed by each handler's layout resource id, which doubles as the view type; a later result
	 * whose handler has the same layout replaces the earlier entry.
	 */
	private final HashMap<Integer, SearchResultHandler> moduleMap = new HashMap<>();
	private final List<ResultItem> items = new ArrayList<>();
	private final Fragment fragment;

	public SearchResultListAdapter(Fragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Valid range is 0 to size-1; on an empty list size-1 is -1, so every position fails.
	 */
	private boolean isValidPosition(int position)
	{
		return (position >= 0 && position <= items.size() - 1);
	}

	private SearchResultHandler getModule(int viewType)
	{
		return moduleMap.get(viewType);
	}

	/**
	 * 当某一项被点击后的统一处理方法.
	 * 
	 * @param holder 被点击的项的持有者对象
	 * @param itemView 被点击的项对应的itemView
	 */
	private void bindClickListener(RecyclerView.ViewHolder holder, View itemView)
	{
		itemView.setOnClickListener(v -> {

			// getAdapterPosition yields -1 (NO_POSITION) for a row being removed or not yet laid
			// out; that value fails the range check.
			int position = holder.getAdapterPosition();
			if (!isValidPosition(position))
			{
				Log.w(TAG, "processOnClick时，无效的position=" + position);
				return;
			}

			ResultItem dataItem = items.get(position);
			if (dataItem == null)
			{
				Log.w(TAG, "processOnClick时，无效的dataItem=" + dataItem);
				return;
			}

			//点击了“查看更多...”以展开更多
			if (holder instanceof SeeMoreViewHolder)
			{
				int pViewType = dataItem.getParentViewType();
				SearchResultHandler module = getModule(pViewType);
				if (module == null)
				{
					Log.w(TAG, "processOnClick时，无效的parentViewType=" + pViewType + "，通过它获取到的module=null!");
					return;
				}

				// A see-more row holds no data, so its click is routed to the parent group's
				// handler through parentViewType.
				module.openMore(fragment, v);
			}
			//点击了普通项
			else
			{
				int viewType = dataItem.getViewType();
				SearchResultHandler module = getModule(viewType);
				if (module == null)
				{
					Log.w(TAG, "processOnClick时，无效的viewType=" + viewType + "，通过它获取到的module=null!");
					return;
				}

				module.bindItem(fragment, holder, v, dataItem.getData());
			}
		});
	}

	public void addResult(SearchResult result)
	{
		if (result.getItems() == null || result.getItems().isEmpty())
		{
			Log.d(TAG, "submitSearResult时，查询结果是空的，result.result=" + result.getItems());
			return;
		}

		int insertCount = 0;
		// The current size is where the new rows start and becomes the first argument of the
		// insert notification.
		int itemCount = items.size();
		int viewType = result.getModule().getLayoutRes();

		for (int i = 0; i < result.getCount(); i++)
		{
			// Example: a handler that is not auto-focus with 5 hits adds rows 0 to 2 and then a
			// see-more row, so insertCount is 4; an auto-focus handler with 5 hits adds all 5 and
			// no see-more row.
			if (!result.getModule().isAutoFocus() && i >= 3)
				break;

			// Only index 0 is flagged, marking the head of this handler's group.
			boolean isFirst = (i == 0 ? true : false);
			ResultItem dataItem = new ResultItem(viewType, isFirst, result.getItems().get(i));
			items.add(dataItem);
			insertCount++;
		}

		if (!result.getModule().isAutoFocus() && result.getCount() > 3)
		{
			// viewType为1的项是“查看更多”项
			ResultItem moreDataItem = new ResultItem(1, false, null);
			moreDataItem.setParentViewType(viewType);
			items.add(moreDataItem);
			insertCount++;
		}

		// The handler must be registered before the insert notification, because
		// onCreateViewHolder and onBindViewHolder look it up by view type.
		moduleMap.put(viewType, result.getModule());

		// Example: with 4 rows already shown and 4 new ones, positions 4 to 7 are reported as
		// inserted.
		notifyItemRangeInserted(itemCount, insertCount);
	}

	public void clear()
	{
		items.clear();
		moduleMap.clear();

		// A full change notice is used because every row and every handler mapping has just been
		// removed.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		if (!isValidPosition(position))
		{
			Log.w(TAG, "getItemViewType时，无效的position=" + position);
			// -1 is not a valid view type for any row.
			return -1;
		}
		ResultItem item = items.get(position);
		if (item != null)
			return item.getViewType();

		return -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ResultItem dataItem = items.get(position);
		if (dataItem == null)
		{
			Log.w(TAG, "onBindViewHolder时，无效的position=" + position + "，通过它获取到的dataItem=" + dataItem + "!");
			return;
		}

		//“查看更多...”项
		if (dataItem.getViewType() == 1)
		{
			int pViewType = dataItem.getParentViewType();
			SearchResultHandler parentModule = getModule(pViewType);
			if (parentModule == null)
			{
				Log.w(TAG, "onBindViewHolder时，无效的parentViewType=" + pViewType + "，通过它获取到的parentModule=null!");
				return;
			}

			((SeeMoreViewHolder) holder).bindSeeMore(parentModule.getTitle());
		}
		//普通项
		else
		{
			int viewType = dataItem.getViewType();
			SearchResultHandler module = getModule(viewType);
			if (module == null)
			{
				Log.w(TAG, "onBindViewHolder时，无效的viewType=" + viewType + "，通过它获取到的module=null!");
				return;
			}

			// The isFirst flag lets the handler draw something different for the head of its
			// group.
			module.onBindWithFlag(fragment, holder, dataItem.getData(), dataItem.isFirst());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int localViewType)
	{
		//如果是“更多”的VH
		if (localViewType == 1)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_see_more,
					parent, false);
			SeeMoreViewHolder smHolder = new SeeMoreViewHolder(view);
			bindClickListener(smHolder, view);
			return smHolder;
		}
		else
		{
			RecyclerView.ViewHolder holder = moduleMap.get(localViewType).createHolder(this.fragment, parent,
					localViewType);
			//在这里为每一项添加统一的点击事件
			bindClickListener(holder, holder.itemView);
			return holder;
		}
	}
}
