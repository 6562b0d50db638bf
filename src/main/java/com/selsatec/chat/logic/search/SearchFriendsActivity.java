/*
 * Search screen limited to friends: it registers a single FriendSearchResult handler, so queries
 * and the supported-types description cover only friends.
 */
package com.selsatec.chat.logic.search;

import java.util.Arrays;
import java.util.List;

import app.search.result.FriendSearchResult;

/**
 *  搜索 好友的页面
 *
 * @ClassName: SearchFriendsActivity
 * @Description: 搜索 好友的页面
 *
 */
public class SearchFriendsActivity extends AbstractSearchActivity
{

	@Override
	protected void addSearchTypes(List searchTypes)
	{
		searchTypes.addAll(Arrays.asList(new FriendSearchResult()));
	}

}
