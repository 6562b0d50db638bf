/*
 * Pairs the handler that produced a search with its list of hits; getCount treats a null list as
 * zero so callers can loop over it without a null check.
 */
package com.selsatec.chat.logic.search.model;

import java.util.List;

import app.search.result.SearchResultHandler;

/**
 * 简单的搜索结果封装.
 */
public class SearchResult
{
	private SearchResultHandler module;
	private List details;

	public SearchResult(SearchResultHandler module, List details)
	{
		super();
		this.module = module;
		this.details = details;
	}

	public SearchResultHandler getModule()
	{
		return module;
	}

	public List getItems()
	{
		return this.details;
	}

	public int getCount()
	{
		if(this.details != null)
			return this.details.size();
		else
			return 0;
	}
}
