/*
 * Stranger-chat message body that adds the sender's nickName to the root fields and stamps cy as
 * guest chat in its constructor.
 */
package com.selvanor.chat.im.dto;

/**
 * Msgtype : [T] 发送到服务器的的数据类型为: {"f":"2404",
 * "nickName":"偶是你m大爷","ni":"[非好友聊天]","t":"2403","m":"message"} Msgtype : [S]
 * 收到数据的类型为：{"f":"2404","t":"2403","m":"message"}
 */

public class MsgBody4Guest extends MsgBodyRoot {
	public MsgBody4Guest() {
		setCy(ChatType.CHAT_TYPE_GUEST$CHAT);
	}

	/**
	 * Fills sender, nickname, receiver, type and payload; m2, m3 and quote data stay unset.
	 */
	public static MsgBody4Guest constructGuestChatMsgBody(int msgType,
			String from, String nickName, String to, String message) {
		MsgBody4Guest d2GuestMsgBody = new MsgBody4Guest();
		d2GuestMsgBody.setF(from);
		d2GuestMsgBody.setNickName(nickName);
		d2GuestMsgBody.setT(to);
		d2GuestMsgBody.setTy(msgType);
		d2GuestMsgBody.setM(message);
		return d2GuestMsgBody;
	}

	protected String nickName = null;

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Labels f as user_uid and t as friend_user_uid; m2, m3 and quote data are left out.
	 */
	@Override
	public String toString() {
		return "[user_uid=" + f + ",nickName=" + nickName + ",friend_user_uid="
				+ t + ",msg_type=" + ty + ",msg_content=" + m + "]";
	}
}
