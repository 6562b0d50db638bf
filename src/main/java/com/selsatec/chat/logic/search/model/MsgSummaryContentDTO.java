/*
 * Serializable bean for one category of message records, holding a chat-type code, result count,
 * data id, timestamp, text and fp. It is built with the no-argument constructor and filled through
 * setters. Every field except fp is protected, so subclasses can read them directly, as the detail
 * DTO's toString does.
 */
package com.selsatec.chat.logic.search.model;

import java.io.Serializable;

/**
 * 某一类消息记录的摘要内容DTO.
 * <p>
 * 本类用于显示某一类消息记录的摘要内容.
 */
public class MsgSummaryContentDTO implements Serializable
{
	/** 单人聊天.*/
	public final static int SEARCH_RESULT_CHAT_TYPE_SINGLE = 0;
	/** 群聊.*/
	public final static int SEARCH_RESULT_CHAT_TYPE_SGROUP = 1;

	/**
	 * Starts at -1, which matches neither SINGLE (0) nor SGROUP (1), so a record whose type was
	 * never set can be told apart.
	 */
	protected int chatType = -1;
	protected int resultCount = 0;
	protected String dataId = null;
	protected long date;
	protected String text;

	private String fp = null;

	public MsgSummaryContentDTO()
	{
	}

	public int getChatType()
	{
		return chatType;
	}

	public String getDataId()
	{
		return dataId;
	}

	public long getDate()
	{
		return date;
	}

	public String getFp()
	{
		return fp;
	}

	public int getResultCount()
	{
		return resultCount;
	}

	public String getText()
	{
		return text;
	}

	public void setChatType(int chatType)
	{
		this.chatType = chatType;
	}

	public void setDataId(String dataId)
	{
		this.dataId = dataId;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	public void setFp(String fp)
	{
		this.fp = fp;
	}

	public void setResultCount(int resultCount)
	{
		this.resultCount = resultCount;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public String toString()
	{
		return "[chatType=" + chatType
				+ ", resultCount=" + resultCount
				+ ", dataId=" + dataId
				+ ", date=" + date
				+ ", text=" + text
				+ ", fp=" + fp
				+ "]";
	}
}
