/*
 * Holds one selectable row of the chooser: chat type, id, display name, secondary line, avatar
 * file name and a selection flag. The object is put into the result intent whole, but the avatar
 * file name and selection flag are transient, so serialization drops them and they come back as
 * null and false.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import java.io.Serializable;

/**
 * 用户选择页面列表选中后，需要向外传递的数据结构封装类。
 *
 */
public class TargetEntity implements Serializable
{
	/** 用户选择对象为"所有人"时，targetChatType字段将使用此值 */
	public final static int TARGET_CHAT_TYPE_FOR_AT_ALL = 991;

	/** 用户选择的对象类型（聊天类型：0 好友 | 1 普通用户 | 2 群聊） */
	private int targetChatType = -1;
	/** 用户选择的对象id（uid、群id等） */
	private String targetId;
	/** 选择用户时，列表中展示的名字 */
	private String targetName;
	/** 列表展示中其它要额外展示的信息（比如用户id、群创建时间等） */
	private String targetOtherInfo;

	/**
	 * 用户选择对象的头像文件名。
	 */
	private transient String userAvatarFileName;

	/** 是否被选中（用户在列表中点击了这一条），不参与序列化 */
	private transient boolean selected = false;

	/**
	 * Defaults to -1 until a create* helper sets it. The values used are 0, 1, 2 and
	 * TARGET_CHAT_TYPE_FOR_AT_ALL.
	 */
	public int getTargetChatType()
	{
		return targetChatType;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public String getTargetName()
	{
		return targetName;
	}

	public String getTargetOtherInfo()
	{
		return targetOtherInfo;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void setTargetChatType(int targetChatType)
	{
		this.targetChatType = targetChatType;
	}

	public void setTargetId(String targetId)
	{
		this.targetId = targetId;
	}

	public void setTargetName(String targetName)
	{
		this.targetName = targetName;
	}

	public void setTargetOtherInfo(String targetOtherInfo)
	{
		this.targetOtherInfo = targetOtherInfo;
	}

	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}
}
