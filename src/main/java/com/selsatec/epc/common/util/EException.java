/*
 * Checked exception that carries an optional short message beside the full one. toString returns
 * the short message when it is set and not empty, and otherwise falls back to the standard
 * Exception text.
 */
package com.selsatec.epc.common.util;

import util.StringUtils;

/**
 * {@link Exception}的扩展实现。
 * <br>
 * 它就是增加了<b>shortMessage</b>字段。
 * 
 */
public class EException extends Exception
{
	public EException(String msg)
	{
		// shortMessage stays null here, so toString gives the standard text.
		this(null, msg);
	}

	public EException(String shortMessage, String msg)
	{
		super(msg);
		this.shortMessage = shortMessage;
	}

	public EException(String shortMessage, String msg, Throwable e)
	{
		super(msg, e);
		this.shortMessage = shortMessage;
	}

	private String shortMessage;

	public String getShortMessage()
	{
		return shortMessage;
	}

	public void setShortMessage(String shortMessage)
	{
		this.shortMessage = shortMessage;
	}

	/**
	 * 返回shortMessage；shortMessage为空时返回父类的toString()结果。
	 * 
	 * @see #getShortMessage()
	 */
	@Override
	public String toString()
	{
		return StringUtils.isEmpty(shortMessage) ? super.toString() : shortMessage;
	}
}
