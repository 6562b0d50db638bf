/*
 * Pairs a group entity with an integer hit count, both set once in the constructor and only
 * readable afterwards.
 */
package com.selsatec.chat.logic.search.model;

import com.selvanor.chat.http.logic.dto.GroupEntity;

/**
 * 群命中与命中计数.
 */
public class GroupHit
{
	private GroupEntity group;
	private int count;

	public GroupHit(GroupEntity group, int count)
	{
		super();
		this.group = group;
		this.count = count;
	}

	public GroupEntity getGroup()
	{
		return group;
	}

	public int getCount()
	{
		return count;
	}
}
