/*
 * Base for search screens: a subclass supplies the search handlers, and each query typed in the
 * search input is sent with the whole handler list to a SearchImplFragment. An empty query clears
 * the fragment's results instead. Setup order matters: the fragment is created before
 * showSupportedTypes, which fills the list through addSearchTypes and posts a description joining
 * the handler titles. Any keyword from the intent is posted into the input afterwards. Intent
 * extras choose the initial keyword, the handlers' auto-focus flag, and whether the keyboard is
 * hidden at start.
 */
package com.selsatec.chat.logic.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.search.result.SearchResultHandler;
import util.StringUtils;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.SearchInputView;
import com.selsatec.android.widget.WidgetUtils;
import app.common.ArrayUtil;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.search.impl.SearchImplFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象类，子类(分为全局搜索、好友搜索、群搜索、某个消息摘要下的搜索)要实现 {@link #addSearchTypes(List)}
 *
 * @ClassName: AbstractSearchActivity
 * @Description: 抽象类，子类(分为全局搜索、好友搜索、群搜索、某个消息摘要下的搜索)要实现  {@link #addSearchTypes(List)}
 *
 */
public abstract class AbstractSearchActivity extends ActivityRoot
{
	private SearchImplFragment searchFragment = null;

	private SearchInputView searchInputView = null;

	// 所有支持的搜索类型
	private List searchItems = new ArrayList();

	/**
	 * 待搜索的字符串
	 */
	protected String keyword = null;

	/**
	 * 是否显示所有搜索结果
	 */
	protected boolean showAllResult = false;

	/**
	 * 默认直接呼出输入法
	 */
	protected boolean autoFocusInput = true;

	@Override
	protected void parseIntent()
	{
		keyword = getIntent().getStringExtra("keyword");

		showAllResult = getIntent().getBooleanExtra("showAllResult", false);
		// Defaults to true when the extra is absent, which leaves the input focused.
		autoFocusInput = getIntent().getBooleanExtra("autoFocusSearchInputView", true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Always passes false, so leaving the screen hides the keyboard and clears the input
		// focus.
		toggleKeyboard(false);
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.search_input_toolbar_cancel_input).setOnClickListener(v -> finish());
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.search_activity);
		searchInputView = (SearchInputView) findViewById(R.id.search_input_toolbar_search_input_view);

		bindQueryListener();

		showSearchFragment();
		showSupportedTypes(searchItems);

		applyInitialKeyword();
	}

	private void bindQueryListener()
	{
		searchInputView.setOnQueryTextListener(this::onQueryChanged);
		toggleKeyboard(autoFocusInput);
	}

	private void toggleKeyboard(boolean autoFocus)
	{
		if (autoFocus)
		{
			// 默认就是autofocus的，无需处理
			return;
		}

		ArrayUtil.hideKeyboard(AbstractSearchActivity.this, this
				.getCurrentFocus());
		searchInputView.getEditView().clearFocus();
	}

	/**
	 * 子类 要在这个方法里面添加他自己的 搜索类型
	 *
	 * @Title: addSearchTypes
	 * @Description: 子类 要在这个方法里面添加他自己的 搜索类型
	 *
	 * @param searchTypes
	 */
	protected abstract void addSearchTypes(List searchTypes);

	protected void onQueryChanged(String query)
	{
		if (!StringUtils.isEmpty(query))
		{
			searchFragment.submitSearch(query, searchItems);
		}
		else
		{
			searchFragment.clearResults();
		}
	}

	private void applyInitialKeyword()
	{
		// 把传入的关键字设置到搜索框
		if (!TextUtils.isEmpty(keyword))
		{
			// Posted so the text is set on a later main-thread pass, after the fragment
			// transaction queued by commit has had a chance to run.
			new Handler().post(() -> searchInputView.setKeyword(keyword));
		}
	}

	protected void showSearchFragment()
	{
		getSupportFragmentManager().beginTransaction()
							.replace(R.id.contentLayout, searchFragment = new SearchImplFragment()).commit();
	}



	protected final void showSupportedTypes(List searchItems)
	{
		addSearchTypes(searchItems);
		if (searchItems != null && searchItems.size() > 0)
		{
			StringBuilder b = new StringBuilder("");
			SearchResultHandler triggerObj;
			for (int i = 0; i < searchItems.size(); i++)
			{
				triggerObj = (SearchResultHandler) searchItems.get(i);

				// Every handler gets the same auto-focus flag, taken from showAllResult.
				triggerObj.setAutoFocus(showAllResult);

				b.append(triggerObj.getTitle());

				// The separator goes only between titles, so titles "A" and "B" give "支持搜索A、B"
				// with no trailing mark.
				if (i != searchItems.size() - 1)
				{
					b.append("、");
				}
			}

			new Handler().post(() -> searchFragment.showDescription("支持搜索" + b));
		}
	}
}
