package com.selvanor.chat.im.dto;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 撤回元数据对象
 * 
 */
public class RevokedMeta implements Serializable {
	/**
	 * Builds a new Gson on each call. Null or empty input returns null. This class has no no-arg
	 * constructor, so Gson creates the object without running one, and keys missing from the JSON
	 * stay null.
	 */
	public static RevokedMeta fromJSON(String data) {
		return new Gson().fromJson(data, RevokedMeta.class);
	}

	/**
	 * Gson writes a null argument as the text "null".
	 */
	public static String toJSON(RevokedMeta dto) {
		return new Gson().toJson(dto);
	}

	// 执行撤回操作者的uid
	protected String uid;
	// 执行撤回操作者的昵称
	protected String nickName;
	// 被影响到的对象用户的uid字段值
	protected String beUid = null;
	// 被影响到的对象用户的nickname字段值
	protected String beNickName = null;
	// 要撤回的消息的fp值
	protected String fpForMessage;
	/**
	 * 原始消息内容
	 */
	protected String originalContent = null;

	/**
	 * The affected user's uid and nickname and the original content are not set here. They stay
	 * null until their setters are called.
	 */
	public RevokedMeta(String uid, String nickName, String fpForMessage) {
		this.uid = uid;
		this.nickName = nickName;
		this.fpForMessage = fpForMessage;
	}

	/**
	 * @return the beNickName
	 */
	public String getBeNickName() {
		return beNickName;
	}

	/**
	 * @return the beUid
	 */
	public String getBeUid() {
		return beUid;
	}

	/**
	 * @return the fpForMessage
	 */
	public String getFpForMessage() {
		return fpForMessage;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @return the originalContent
	 */
	public String getOriginalContent() {
		return originalContent;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param beNickName
	 *            the beNickName to set
	 */
	public void setBeNickName(String beNickName) {
		this.beNickName = beNickName;
	}

	/**
	 * @param beUid
	 *            the beUid to set
	 */
	public void setBeUid(String beUid) {
		this.beUid = beUid;
	}

	/**
	 * @param fpForMessage
	 *            the fpForMessage to set
	 */
	public void setFpForMessage(String fpForMessage) {
		this.fpForMessage = fpForMessage;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @param originalContent
	 *            the originalContent to set
	 */
	public RevokedMeta setOriginalContent(String originalContent) {
		this.originalContent = originalContent;
		return this;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// The full original content is part of this text.
		return "[uid=" + uid + ", nickName=" + nickName + ", beUid=" + beUid
				+ ", beNickName=" + beNickName + ", fpForMessage="
				+ fpForMessage + ", originalContent=" + originalContent + "]";
	}
}
