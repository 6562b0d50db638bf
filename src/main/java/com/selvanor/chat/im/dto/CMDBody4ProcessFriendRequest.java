package com.selvanor.chat.im.dto;

/**
 * CMD消息协议中表示一个添加好友请求处理结果通知的数据body对象
 */
public class CMDBody4ProcessFriendRequest {

	/**
	 * All three fields start null.
	 */
	protected String srcUserUid = null; // 对方uid
	protected String localUserUid = null; // 你自己的uid
	protected String localUserNickName = null; // 你自己的昵称

	/**
	 * @return the localUserNickName
	 */
	public String getLocalUserNickName() {
		return localUserNickName;
	}

	/**
	 * @return the localUserUid
	 */
	public String getLocalUserUid() {
		return localUserUid;
	}


	/**
	 * @return the srcUserUid
	 */
	public String getSrcUserUid() {
		return srcUserUid;
	}

	/**
	 * @param localUserNickName
	 *            the localUserNickName to set
	 */
	public void setLocalUserNickName(String localUserNickName) {
		this.localUserNickName = localUserNickName;
	}


	/**
	 * @param localUserUid
	 *            the localUserUid to set
	 */
	public void setLocalUserUid(String localUserUid) {
		this.localUserUid = localUserUid;
	}

	/**
	 * @param srcUserUid
	 *            the srcUserUid to set
	 */
	public void setSrcUserUid(String srcUserUid) {
		this.srcUserUid = srcUserUid;
	}

	@Override
	public String toString() {
		// The nickname is left out of this text. Only the two uids are printed.
		return "srcUserUid=" + srcUserUid + ",localUserUid=" + localUserUid;
	}
}
