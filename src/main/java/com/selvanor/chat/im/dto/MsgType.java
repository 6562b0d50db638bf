/*
 * Integer codes for a message body's content kind, written into its ty field. The system-message
 * factories in MsgBody4Friend and MsgBody4Group use TYPE_SYSTEAM$INFO instead of taking a type
 * from the caller.
 */
package com.selvanor.chat.im.dto;

public interface MsgType {
	/**
	 * 文本消息
	 */
	public int TYPE_TEXT = 0x00;
	/**
	 * 图片消息
	 */
	public int TYPE_IMAGE = 0x1;
	/**
	 * 语音消息
	 */
	public int TYPE_VOICE = 0x2;
	/**
	 * 礼物消息之一：发送礼物信息
	 */
	public int TYPE_GIFT$SEND = 0x03;
	/**
	 * 礼物消息之一：收到礼物信息
	 */
	public int TYPE_GIFT$GET = 0x04;
	/**
	 * 文件消息
	 */
	public int TYPE_FILE = 0x05;
	/**
	 * 短视频消息
	 */
	public int TYPE_SHORTVIDEO = 0x06;
	/**
	 * 名片消息
	 */
	public int TYPE_CONTACT = 0x07;
	/**
	 * 位置信息
	 */
	public int TYPE_LOCATION = 0x08;
	/**
	 * VOIP通话记录信息
	 */
	public int TYPE_VOIP$RECORD = 0x09;
	/**
	 * 系统消息(例如：群邀请、群通知、好友邀请、退群等)
	 */
	public int TYPE_SYSTEAM$INFO = 0x5A;
	/**
	 * 撤回通知消息
	 */
	public int TYPE_REVOKE = 0x5B;
}
