package com.selvanor.chat.im.dto;

/**
 * CMD消息协议中表示一个添加好友请求的数据body对象
 * 
 */
public class CMDBody4AddFriendRequest {
	/**
	 * Both uids start null and are never checked here. Any validation has to happen where the
	 * request is handled.
	 */
	protected String localUserUid = null; // 你自己的uid
	protected String friendUserUid = null; // 目标好友的uid
	/**
	 * 附加说明
	 */
	protected String desc = null;

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return the friendUserUid
	 */
	public String getFriendUserUid() {
		return friendUserUid;
	}

	/**
	 * @return the localUserUid
	 */
	public String getLocalUserUid() {
		return localUserUid;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @param friendUserUid
	 *            the friendUserUid to set
	 */
	public void setFriendUserUid(String friendUserUid) {
		this.friendUserUid = friendUserUid;
	}

	/**
	 * @param localUserUid
	 *            the localUserUid to set
	 */
	public void setLocalUserUid(String localUserUid) {
		this.localUserUid = localUserUid;
	}

	@Override
	public String toString() {
		// Null fields print as the text "null", for example
		// "[localUserUid=1,friendUserUid=null,desc=null]".
		return "[localUserUid=" + localUserUid + ",friendUserUid="
				+ friendUserUid + ",desc=" + desc + "]";
	}
}
