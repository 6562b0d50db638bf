/*
 * Search screen limited to groups: it registers a single GroupSearchResult handler, so typed
 * queries go only to that one handler.
 */
package com.selsatec.chat.logic.search;

import java.util.Arrays;
import java.util.List;

import app.search.result.GroupSearchResult;

/**
 *   搜索 群的页面
 *
 * @ClassName: SearchGroupsActivity
 * @Description: 搜索 群的页面
 *
 */
public class SearchGroupsActivity extends AbstractSearchActivity
{

	@Override
	protected void addSearchTypes(List searchTypes)
	{
		searchTypes.addAll(Arrays.asList(new GroupSearchResult()));
	}

}
