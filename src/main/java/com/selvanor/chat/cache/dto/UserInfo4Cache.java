/*
 * Plain holder for a user's id, nickname and iOS device token, built in one step by create or
 * field by field through the setters.
 */
package com.selvanor.chat.cache.dto;

/**
 * 用户信息
 */
public class UserInfo4Cache {
	
	private String uid;
	
	private String nickName;
	private String iosDeviceToken;

	public static UserInfo4Cache create(String uid,String nickName,String iosToken){
		UserInfo4Cache c = new UserInfo4Cache();
		c.setUid(uid);
		c.setNickName(nickName);
		c.setIosDeviceToken(iosToken);
		return c ;
	}
	
	public String getIosDeviceToken() {
		return iosDeviceToken;
	}

	public String getNickName() {
		return nickName;
	}


	public String getUid() {
		return uid;
	}


	public void setIosDeviceToken(String iosDeviceToken) {
		this.iosDeviceToken = iosDeviceToken;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	@Override
	public String toString()
	{
		// Produces text such as "[uid=u1,nickName=nick, iosDeviceToken=t1]", and null fields print
		// as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("[").
		append("uid=").append(uid).append(",").
		append("nickName=").append(nickName).append(", ").
		append("iosDeviceToken=").append(iosDeviceToken).
		append("]");
		
		return sb.toString();
	}
	
}
