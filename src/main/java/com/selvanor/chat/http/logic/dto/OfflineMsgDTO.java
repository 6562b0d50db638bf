/*
 * Carries one offline chat message for later display. It holds the sender and receiver uids, the
 * message type and content, a millisecond epoch time kept as text, and a group id and name. For
 * quoted messages it also holds the quoted text, its fingerprint and the @-mentioned users.
 * getHistoryTime2ForDefaultTimeZone passes the raw time to TimeToolKit for display, and toString
 * prints every field.
 */
package com.selvanor.chat.http.logic.dto;

import com.selvanor.chat.im.dto.QuoteMeta;

import java.util.Arrays;

/**
 * 离线聊天消息结构体。
 * */
public class OfflineMsgDTO extends QuoteMeta
{
	protected String chat_type;
	protected int msg_type;
    protected String user_uid;
	protected String friend_user_uid;
	protected String msg_content;
	protected String history_time2;
	protected String group_id;		// 群id
	protected String group_name;	// 群名称
	protected String msg_content2;	// 引用消息：增加上引用消息的“原文”字段msg_content2。
	protected String parent_fp;     // 引用消息的指纹码
	/**
	 * The array is stored and returned by reference, so a caller that changes its elements changes
	 * this message too. A null array prints as "null" in toString.
	 */
	protected String[] be_at;       // “@你”功能增加被@人字段
	protected String nickName = null;
	
	public String[] getBe_at()
	{
		return be_at;
	}
	public String getChat_type() {
		return chat_type;
	}
	public String getFriend_user_uid() {
		return friend_user_uid;
	}
	public String getGroup_id()
	{
		return group_id;
	}

	public String getGroup_name()
	{
		return group_name;
	}

	/**
	 * 聊天消息的时间：按默认时区转成“MM-dd HH:mm”格式再展示，因为此时间在原始数据中
	 * 是EpochTime（毫秒格式）。
	 * 
	 * @return 如果时间为null或格式化出错将返回空字符串，否则返回指定格式的时间值
	 */
	public String getHistoryTime2ForDefaultTimeZone()
	{
		// A null time returns "" without parsing. Otherwise the text goes through
		// StringUtils.parseLong and is formatted in the JVM's default zone, so the same stamp
		// shows different hours on hosts set to different zones.
		return TimeToolKit.convertTimstampToDefaultTimeZone(history_time2, "MM-dd HH:mm");
	}
	
	public String getHistory_time2()
	{
		return history_time2;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public String getMsg_content2()
	{
		return msg_content2;
	}
	public int getMsg_type()
	{
		return msg_type;
	}
	public String getNickName()
	{
		return nickName;
	}
	
	public String getParent_fp()
	{
		return parent_fp;
	}
	
	public String getUser_uid() {
		return user_uid;
	}
	public void setBe_at(String[] beAt)
	{
		this.be_at = beAt;
	}
	public void setChat_type(String chatType) {
		this.chat_type = chatType;
	}
	public void setFriend_user_uid(String friendUserUid) {
		this.friend_user_uid = friendUserUid;
	}
	public void setGroup_id(String groupId)
	{
		this.group_id = groupId;
	}
	public void setGroup_name(String groupName)
	{
		this.group_name = groupName;
	}
	public void setHistory_time2(String historyTime2)
	{
		this.history_time2 = historyTime2;
	}
	public void setMsg_content(String msgContent)
	{
		this.msg_content = msgContent;
	}
	public void setMsg_content2(String msgContent2)
	{
		this.msg_content2 = msgContent2;
	}
	public void setMsg_type(int msgType)
	{
		this.msg_type = msgType;
	}
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
	
	public void setParent_fp(String parentFp)
	{
		this.parent_fp = parentFp;
	}
	public void setUser_uid(String userUid) {
		this.user_uid = userUid;
	}
	@Override
	public String toString()
	{
		// Uses Arrays.toString for be_at, so the mentioned uids print as a list rather than as an
		// array identity.
		return "OfflineMsgDTO[chat_type=" + chat_type
				+ ", msg_type" + msg_type
				+ ", user_uid=" + user_uid 
				+ ", nickName=" + nickName
        		+ ", friend_user_uid=" + friend_user_uid
        		+ ", msg_content=" + msg_content
        		+ ", history_time2=" + history_time2
        		+ ", group_id=" + group_id
        		+ ", group_name=" + group_name
                + ", msg_content2=" + msg_content2
                + ", parent_fp=" + parent_fp
				+ ", bg_at=" + Arrays.toString(be_at)
        		+ "]";
	}
}
