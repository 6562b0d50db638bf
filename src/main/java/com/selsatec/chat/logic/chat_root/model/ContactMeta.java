/*
 * Serializable description of a contact, either a single user or a group, holding its type, uid,
 * nickname and desc, and rebuilt from JSON with Gson.
 */
package com.selsatec.chat.logic.chat_root.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class ContactMeta implements Serializable {
	public final static int TYPE_USER = 0;
	public final static int TYPE_GROUP = 1;

	// 联系人类型：0是普通单人，1是群聊
	private int type = TYPE_USER;
	private String uid;
	private String nickName;
	private String desc;

	public ContactMeta(int type, String uid, String nickName, String desc) {
		this.type = type;
		this.uid = uid;
		this.nickName = nickName;
		this.desc = desc;
	}

	/**
	 * Gson maps JSON keys to field names. A missing type comes back as 0, which is TYPE_USER, and
	 * missing strings come back as null.
	 */
	public static ContactMeta fromJSON(String fjson) {
		return new Gson().fromJson(fjson, ContactMeta.class);
	}

	public String getDesc() {
		return desc;
	}

	public String getNickName() {
		return nickName;
	}

	public int getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
