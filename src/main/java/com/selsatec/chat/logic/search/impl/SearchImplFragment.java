/*
 * Shows the search results of a fragment-scoped DataSourceViewModel in a RecyclerView, switching
 * between the result list, a "no data" layout and a description area. createView inflates the
 * layout, binds the views and registers an observer. Each value the view model publishes goes to
 * showResults, which appends a non-empty result to a lazily created adapter, or shows the empty
 * layout for null. submitSearch clears the adapter and hides the description before handing the
 * keyword to the view model. clearResults and showDescription control the description area
 * directly.
 */
package com.selsatec.chat.logic.search.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.widget.BaseFragment;
import com.selsatec.android.widget.WidgetUtils;
import app.common.ArrayUtil;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.search.model.SearchResult;

import java.util.List;

import util.StringUtils;

/**
 * 默认的UI搜索界面实现类.
 * <p>
 * 本类使用MVVM设计模式，其中ViewModel(DataSourceViewModel)数据源基于LiveData数据监控（即UI只需要
 * 监听数据变更即可），它从搜索引擎那里获取数据后，更新自身的LiveData数据。
 */
public class SearchImplFragment extends BaseFragment
{
	/** 数据源.*/
	private DataSourceViewModel viewModel;

	private RecyclerView resultRecyclerView;
	private LinearLayout emptyLayout;
	private LinearLayout descLayout;
	private TextView descTextView;

	private SearchResultListAdapter adapter;

	/**
	 * Kept in a field so that a later createView can detach the observer it registered earlier.
	 */
	private Observer resultsObserver;

	/**
	 * Called once per handler that found hits, so results from several handlers pile up in the
	 * adapter until clear() is called.
	 */
	private void showResults(SearchResult result)
	{
		// 搜索有结果时更新UI
		if (result != null && result.getItems().size() > 0)
		{
			this.resultRecyclerView.setVisibility(View.VISIBLE);
			this.emptyLayout.setVisibility(View.GONE);

			// The adapter and layout manager are set together on the first non-empty result, and
			// that same adapter is reused for later searches.
			if (this.adapter == null)
			{
				this.adapter = new SearchResultListAdapter(SearchImplFragment.this);
				this.resultRecyclerView.setAdapter(this.adapter);
				this.resultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			}

			this.adapter.addResult(result);

		}
		//没有结果时显示“无数据”界面
		else
		{
			// Null, the view model's "nothing found" signal, only hides the list; items already in
			// the adapter are kept.
			this.resultRecyclerView.setVisibility(View.GONE);
			this.emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews()
	{
		// Any change of scroll state, including settling back to idle, hides the soft keyboard.
		resultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				ArrayUtil.hideKeyboard(getActivity(), getView());
			}
		});
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container)
	{
		View mainView = inflater.inflate(R.layout.search_result_fragment, container, false);

		// These views are assigned before the observer is registered; showResults needs them
		// non-null if a value is delivered at once.
		this.resultRecyclerView = mainView.findViewById(R.id.search_result_fragment_recyclerView);
		this.emptyLayout = mainView.findViewById(R.id.search_result_fragment_nodataLL);
		this.descLayout = mainView.findViewById(R.id.search_result_fragment_descLL);
		this.descTextView = mainView.findViewById(R.id.search_result_fragment_descTextView);

		// The observer is registered with observeForever, so it is never removed automatically
		// when the view is destroyed; the one added by an earlier call to createView is removed here.
		this.viewModel = new ViewModelProvider(this).get(DataSourceViewModel.class);
		if (this.resultsObserver != null)
			this.viewModel.getResults().removeObserver(this.resultsObserver);
		//将本Fragment与LiveData关联（一旦viewModel.getResults()
		//包含的数据变化后，本Fragment使用下面的观察者（监听器）将可以第1时间获知数据变更事宜）
		this.resultsObserver = searchResult -> {
			//本回调将由viewModel的setValue()而触发
			showResults((SearchResult)searchResult);
		};
		this.viewModel.getResults().observeForever(this.resultsObserver);

		return mainView;
	}

	/**
	 * 用于清空显示的结果数据.
	 * <p>
	 * 典型应用场景是用户清空了输入框的内容，这种情况下需要清屏，和显示情况说明等.
	 */
	public void clearResults()
	{
		//清除上次的结果显示
		if(adapter != null)
			adapter.clear();

		//显示当前状态描述，隐藏搜索结果列表控件和“无消息”界面
		descLayout.setVisibility(View.VISIBLE);
		// Both the list and the empty layout are hidden, leaving only the description visible.
		emptyLayout.setVisibility(View.GONE);
		resultRecyclerView.setVisibility(View.GONE);
	}

	/**
	 * 提交搜索.
	 * <p>
	 * 本方法将提交keyword给搜索引擎去搜索，待搜索结果返回后自动在本Fragment中更新UI.
	 * <p>
	 * 注意：【每次发起搜索都将清除上次搜索的结果显示】。
	 * 
	 * @param keyword 搜索的关键字
	 * @param searchEngineList 搜索引擎列表
	 */
	public void submitSearch(String keyword, List searchEngineList)
	{
		// Clearing first means the results of the new search start from an empty list; if the view
		// model ignores the keyword (empty or already running), nothing arrives and the list stays
		// cleared.
		if(adapter != null)
			adapter.clear();
		descLayout.setVisibility(View.GONE);
		//注意，搜索完成后，结果数据会自动到达本界面（本位置是采用LiveData实现的），所以本处无需任何处理
		viewModel.search(keyword, searchEngineList);
	}

	/**
	 * 显示下当前搜索界面的情况说明.
	 * 
	 * @param desc 情况说明
	 */
	public void showDescription(String desc)
	{
		// An empty or null description hides the area; the old text stays in the TextView but is
		// not shown.
		if(StringUtils.isEmpty(desc))
		{
			descLayout.setVisibility(View.GONE);
		}
		else
		{
			descLayout.setVisibility(View.VISIBLE);
			descTextView.setText(desc);
		}
	}
}
