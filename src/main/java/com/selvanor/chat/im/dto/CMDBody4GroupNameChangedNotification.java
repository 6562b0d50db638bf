package com.selvanor.chat.im.dto;

/**
 * CMD协议中进行群名称修改通知给所有群成员的数据来
 */
public class CMDBody4GroupNameChangedNotification implements
		ParentFingerPrint {
	// 表示修改群名称的哪个群？
	private String gid;
	// 表示新的群名称
	private String nnewGroupName;
	// 通知的系统消息内容部分
	private String notificationContent = null;
	// 系统消息的parentFingerPrint
	protected String parentFp = null;
	// 表示是谁修改的这个群？
	private String changedByUid;

	/**
	 * @return the changedByUid
	 */
	public String getChangedByUid() {
		// The getters and setters are plain pass-throughs. No field is validated, so any of them
		// may be null when read.
		return changedByUid;
	}

	/**
	 * @return the gid
	 */
	public String getGid() {
		return gid;
	}

	/**
	 * @return the nnewGroupName
	 */
	public String getNnewGroupName() {
		return nnewGroupName;
	}

	/**
	 * @return the notificationContent
	 */
	public String getNotificationContent() {
		return notificationContent;
	}

	/**
	 * Part of the ParentFingerPrint contract: the notification's system message can point at a
	 * parent message by fingerprint. It stays null unless setParentFp is called.
	 */
	@Override
	public String getParentFp() {
		return parentFp;
	}

	/**
	 * @param changedByUid
	 *            the changedByUid to set
	 */
	public void setChangedByUid(String changedByUid) {
		this.changedByUid = changedByUid;
	}

	/**
	 * @param gid
	 *            the gid to set
	 */
	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
	 * @param nnewGroupName
	 *            the nnewGroupName to set
	 */
	public void setNnewGroupName(String nnewGroupName) {
		this.nnewGroupName = nnewGroupName;
	}

	/**
	 * @param notificationContent
	 *            the notificationContent to set
	 */
	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}

	/**
	 * The parent fingerprint is stored as given, with no check.
	 */
	@Override
	public void setParentFp(String parentFingerPrint) {
		this.parentFp = parentFingerPrint;
	}
}
