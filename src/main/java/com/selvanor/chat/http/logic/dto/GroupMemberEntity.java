/*
 * Extends the cached group-member record with the group id, nicknames and avatar file name, plus
 * two transient UI flags for list selection and editing.
 */
package com.selvanor.chat.http.logic.dto;

import com.selvanor.chat.cache.dto.GroupMember4Cache;

/**
 * 群组成员实体：本类包含“UI增强数据”，便于扩展UI相关功能。
 * 
 * */
public class GroupMemberEntity extends GroupMember4Cache {
	protected String g_id;
	protected String nickname;
	protected String nickname_ingroup;

	/**
	 * 用户头像文件名。
	 * */
	protected String userAvatarFileName;
	
	/** UI用字段，不参与序列化。 */
	protected transient boolean selected = false;
	/** 同上 */
	protected transient boolean editable = true;

	public String getG_id() {
		return g_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getNickname_ingroup() {
		return nickname_ingroup;
	}

	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	/**
	 * When an instance goes through Java serialization, the transient flags are not written and
	 * come back false. editable's true default therefore holds only for newly built instances.
	 */
	public boolean isEditable() {
		return editable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNickname_ingroup(String nickname_ingroup) {
		this.nickname_ingroup = nickname_ingroup;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Stores only the file name given; no path is built here.
	 */
	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}
    
}
