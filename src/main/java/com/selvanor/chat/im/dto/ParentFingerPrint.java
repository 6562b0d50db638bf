/*
 * Lets a message body carry the fingerprint of a parent message.
 */
package com.selvanor.chat.im.dto;

/**
 * 一条消息某些时候可能需要有父消息指纹则用本指纹字段来保存父消息的指纹即可
 */
public interface ParentFingerPrint {

	public String getParentFp();

	/**
	 * 设置父节点的message_fp字段值
	 */
	public void setParentFp(String parentFingerPrint);
}
