/*
 * Serializable pair of a required, non-null id and an optional name, built from two values or from
 * the first two elements of a list. Equality looks at the id of another IdName or at this object's
 * name, and toString shows the name.
 */
package com.selsatec.epc.common.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 标准对象：id+name。
 * 
 */
public final class IdName implements Serializable
{
	private Object id;
	private Object name;

	public IdName(Object id, Object name)
	{
		setId(id);
		setName(name);
	}

	public IdName(List idAndName)
	{
		// Elements beyond the first two are ignored.
		if(idAndName == null || idAndName.size() < 2)
			throw new IllegalArgumentException(idAndName != null ? "idAndName.size<2" : "idAndName is null");

		setId(idAndName.get(0));
		setName(idAndName.get(1));
	}

	@Override
	public boolean equals(Object anotherOjbect)
	{
		// True when the other object is an IdName with an equal id, or when this name equals the
		// other object itself, so an IdName equals its own name, e.g. a plain String.
		return (anotherOjbect instanceof IdName && ((IdName) anotherOjbect).id.equals(id)) || name.equals(anotherOjbect);
	}

	/**
	 * 获取此对象主键id。
	 * 
	 * @see #equals(Object)
	 */
	public Object getId()
	{
		return id;
	}

	/**
	 * 获取此对象的名称。
	 * 
	 * @see #equals(Object)
	 */
	public Object getName()
	{
		return name;
	}

	/**
	 * 设置此对象的主键<b>id</b>值。
	 * 
	 * @throws NullPointerException 如果newId为null
	 */
	public void setId(Object newId)
	{
		// Keeps id non-null, which the id.equals call in equals depends on.
		if (newId == null)
			throw new NullPointerException("newId is null");

		this.id = newId;
	}

	public void setName(Object name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		// String.valueOf turns a null name into "null".
		return String.valueOf(name);
	}
}
