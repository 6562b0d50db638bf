/*
 * Holds the member's user_uid, the one field that group member cache entries share.
 */
package com.selvanor.chat.cache.dto;

/**
 * 群成员缓存信息（群成员实体的基类）。
 */
public class GroupMember4Cache {

	protected String user_uid;

	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
}
