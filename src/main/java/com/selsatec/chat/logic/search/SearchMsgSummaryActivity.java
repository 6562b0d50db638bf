/*
 * Search screen limited to message summaries: a single MsgSummarySearchResult handler receives
 * every query and supplies the only title shown.
 */
package com.selsatec.chat.logic.search;

import java.util.Arrays;
import java.util.List;

import app.search.result.MsgSummarySearchResult;

/**
 * 搜索 消息摘要页面
 *
 * @ClassName: SearchMsgSummaryActivity
 * @Description: 搜索 消息摘要页面
 *
 */
public class SearchMsgSummaryActivity extends AbstractSearchActivity
{

	@Override
	protected void addSearchTypes(List searchTypes)
	{
		searchTypes.addAll(Arrays.asList(new MsgSummarySearchResult()));
	}
}
