/*
 * One row of the flattened result list: its view type, whether it heads its group, and its data
 * object. A "see more" row also carries the view type of the group it belongs to.
 */
package com.selsatec.chat.logic.search.model;

/**
 * 搜索结果的内部项.
 */
public class ResultItem
{
	/** 布局类型.*/
	private int viewType;

	/** 是否为分组的第1项.*/
	private boolean first = false;

	/** 布局对应的数据对象.*/
	private Object data;

	/** “查看更多...”项所属分组的布局类型.*/
	private int parentViewType = 0;

	public ResultItem(int viewType, boolean isFirst, Object data)
	{
		super();
		this.viewType = viewType;
		this.first = isFirst;
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

	public int getParentViewType()
	{
		return parentViewType;
	}

	public int getViewType()
	{
		return viewType;
	}

	public boolean isFirst()
	{
		return first;
	}

	public void setParentViewType(int parentViewType)
	{
		this.parentViewType = parentViewType;
	}
}
