/*
 * Integer codes for the chat mode, written into a message body's cy field.
 */
package com.selvanor.chat.im.dto;

public interface ChatType {
	/**
	 * 好友聊天
	 */
	public int CHAT_TYPE_FREIDN$CHAT = 0;
	/**
	 * 陌生人聊天
	 */
	public int CHAT_TYPE_GUEST$CHAT = 1;
	/**
	 * 群聊
	 */
	public int CHAT_TYPE_GROUP$CHAT = 2;
}
