/*
 * Friend-chat message body: the constructor stamps cy as friend chat, and the factories fill
 * sender f, receiver t, payload m and type ty.
 */
package com.selvanor.chat.im.dto;

/**
 * Msgtype : [T] 发送到服务器的的数据类型为: Msgtype : [S] 收到数据的类型为：
 * {"f":"01","t":"00","m":"helloworld"}
 * 
 * <pre>
 * 	{"f":"2404","t":"2403","m":"abc 123456"}
 * </pre>
 * 
 * 
 */
public class MsgBody4Friend extends MsgBodyRoot {
	public MsgBody4Friend() {
		setCy(ChatType.CHAT_TYPE_FREIDN$CHAT);
	}

	public static MsgBody4Friend constructFriendChatMsgBody(String from,
			String to, String message, int msgType) {
		MsgBody4Friend d2FriendMsgBody = new MsgBody4Friend();
		d2FriendMsgBody.setF(from);
		d2FriendMsgBody.setT(to);
		d2FriendMsgBody.setM(message);
		d2FriendMsgBody.setTy(msgType);
		return d2FriendMsgBody;
	}

	/**
	 * Same as a chat body but with ty fixed to TYPE_SYSTEAM$INFO.
	 */
	public static MsgBody4Friend constructFriendSystemMsgBody(String from,
			String to, String message) {
		return constructFriendChatMsgBody(from, to, message,
				MsgType.TYPE_SYSTEAM$INFO);
	}
}
