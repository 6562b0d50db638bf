/*
 * Builds and parses group-chat bodies, reusing the guest body's nickName and adding a parent
 * fingerprint and an at array. Its constructor runs after MsgBody4Guest's, so cy ends as group
 * chat, not guest chat.
 */
package com.selvanor.chat.im.dto;

import com.google.gson.JsonSyntaxException;

/**
 * Msgtype : [T] 发送到服务器的的数据类型为: {"f":"2404",
 * "nickName":"偶是你m大爷","ni":"[非好友聊天]","t":"群gid","m":"message"}
 * Msgtype : [S] 收到数据的类型为：{"f":"2404",
 * "nickName":"偶是你m大爷","ni":"[非好友聊天]","t":"群gid","m":"message"}
 */

public class MsgBody4Group extends MsgBody4Guest implements ParentFingerPrint {

	// 因为是群聊，所以t字段的值就是群gid的值(注意！：群聊时字段t的值就是群gid)
	protected String parentFp = null;

	public MsgBody4Group() {
		setCy(ChatType.CHAT_TYPE_GROUP$CHAT);
	}

	public static MsgBody4Group constructGroupChatMsgBody(int msgType,
			String from, String nickName, String to, String message,
			String parentFingerPrint, String[] at) {
		MsgBody4Group d2GroupMsgBody = new MsgBody4Group();
		d2GroupMsgBody.setF(from);
		d2GroupMsgBody.setNickName(nickName);
		d2GroupMsgBody.setT(to);
		d2GroupMsgBody.setM(message);
		d2GroupMsgBody.setTy(msgType);
		d2GroupMsgBody.setParentFp(parentFingerPrint);
		d2GroupMsgBody.setAt(at);
		return d2GroupMsgBody;
	}

	public static MsgBody4Group constructGroupSystenMsgBody(String to,
			String message) {
		return constructGroupSystenMsgBody(to, message, null);
	}

	public static MsgBody4Group constructGroupSystenMsgBody(String to,
			String message, String parentFingerPrint) {
		// System bodies use sender "0", an empty nickname and no at array; the two-argument
		// overload passes a null parent fingerprint.
		return constructGroupChatMsgBody(MsgType.TYPE_SYSTEAM$INFO, "0", "",
				to, message, parentFingerPrint, null);
	}

	/**
	 * Malformed JSON is swallowed, so callers get null and must check for it.
	 */
	public static MsgBody4Group parseFromSender(String rawJSON) {
		MsgBody4Group msgObj = null;
		try {
			msgObj = MsgBodyRoot.GSON.fromJson(rawJSON, MsgBody4Group.class);
		} catch (JsonSyntaxException e) {
		}
		return msgObj;
	}

	protected String[] at = null;

	public String[] getAt() {
		return at;
	}

	@Override
	public String getParentFp() {
		return this.parentFp;
	}

	/**
	 * @param at
	 *            the at to set
	 */
	public void setAt(String[] at) {
		this.at = at;
	}

	@Override
	public void setParentFp(String parentFingerPrint) {
		this.parentFp = parentFingerPrint;
	}
}
