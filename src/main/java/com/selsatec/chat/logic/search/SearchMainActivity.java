/*
 * Searches across friends, groups and message summaries, so every query goes to all three handlers
 * and the description lists their titles in that order.
 */
package com.selsatec.chat.logic.search;

import java.util.Arrays;
import java.util.List;

import app.search.result.FriendSearchResult;
import app.search.result.GroupSearchResult;
import app.search.result.MsgSummarySearchResult;

public class SearchMainActivity extends AbstractSearchActivity
{

	@Override
	protected void addSearchTypes(List searchTypes)
	{
		searchTypes.addAll(Arrays.asList(new FriendSearchResult(), new GroupSearchResult(),
											new MsgSummarySearchResult()));
	}

}
