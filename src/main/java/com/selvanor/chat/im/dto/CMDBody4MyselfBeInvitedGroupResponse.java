/*
 * Group reply body that extends GroupEntity with a parent fingerprint and the invited user's uid
 * and nickname.
 */
package com.selvanor.chat.im.dto;

import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.google.gson.Gson;

/**
 * CMD消息协议中表示一个添加被邀请进片群应答的数据body对象
 */
public class CMDBody4MyselfBeInvitedGroupResponse extends GroupEntity
		implements ParentFingerPrint {

	/**
	 * Copies by turning the entity into JSON with Gson and reading it back as this subclass, so
	 * only fields Gson serializes carry over and the three extra fields start null; null input
	 * gives null.
	 */
	public static CMDBody4MyselfBeInvitedGroupResponse copyFrom(GroupEntity dto) {
		if (dto != null) {
			String jsonString = new Gson().toJson(dto);
			return new Gson().fromJson(jsonString,
					CMDBody4MyselfBeInvitedGroupResponse.class);
		}
		return null;
	}

	// 下面是些自定义字段
	protected String parentFp = null;
	private String inviteBeUid = null;
	private String initveBeNickName = null;

	public String getInitveBeNickName() {
		return initveBeNickName;
	}

	public String getInviteBeUid() {
		return inviteBeUid;
	}

	@Override
	public String getParentFp() {
		return parentFp;
	}

	public CMDBody4MyselfBeInvitedGroupResponse setInitveBeNickName(
			String initveBeNickName) {
		this.initveBeNickName = initveBeNickName;
		return this;
	}

	public CMDBody4MyselfBeInvitedGroupResponse setInviteBeUid(String inviteBeUid) {
		this.inviteBeUid = inviteBeUid;
		return this;
	}

	@Override
	public void setParentFp(String parentFingerPrint) {
		this.parentFp = parentFingerPrint;
	}
}
