/*
 * Adds this application's processor id numbers, 1008 through 1016, to those inherited from
 * SysProcessorConst.
 */
package com.selvanor.chat.common.dto.cnst;

import com.selvanor.framework.dto.SysProcessorConst;

/**
 * 处理器常量定义
 */
public interface MyProcessorConst extends SysProcessorConst {
	
	/**
	 * The ids run one apart from 1008 with no gaps, so the next free number above this range is
	 * 1017.
	 */
	public static final int PROCESSOR_LOGIC = 1008;//逻辑处理
	public static final int PROCESSOR_LOGIN$CHECKUPDATE_4A = 1009;//登录处理
	public static final int PROCESSOR_CHECK_UPDATE_4A = 1010;

	public static final int PROCESSOR_UPLOAD_BINARY = 1011;//图片上传
	public static final int PROCESSOR_GIFT = 1012;
	public static final int PROCESSOR_LOGIN_4ALL = 1013;//统一登录
	public static final int PROCESSOR_ADMIN = 1014;
	
	public static final int PROCESSOR_FILE = 1015;//语音等图片存储
	public static final int PROCESSOR_GROUP_CHAT = 1016;//群聊处理器

}
