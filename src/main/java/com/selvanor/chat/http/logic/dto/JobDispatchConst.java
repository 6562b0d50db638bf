/*
 * Holds the int codes that name HTTP business handlers, grouped into a base section and an
 * entertainment section. Values are not ordered by section: for example, LOGIC_SNS is 3 and sits
 * among the entertainment codes, while 4 and 5 are base codes.
 */
package com.selvanor.chat.http.logic.dto;

/**
 * HTTP业务编号。
 * */
public interface JobDispatchConst {
	
	// ------------------------------------------------ 基础业务逻辑代码段start
	
	/** 用户登录/注册请求 */
	public static final int LOGIC_REGISTER = 1;
	
	/**
	 * Codes need not be contiguous, since nothing here uses 6 to 9 or 11 to 20. A new constant
	 * needs a value not already listed to stay distinguishable.
	 */
	public static final int LOGIC_ROSTER =2;
	
	/** 发送聊天消息以及获取陌生人信息功能 */
	public static final int LOGIC_MESSAGES = 4;
	
	/** 删除好友 */
	public static final int LOGIC_DELETE$FRIEND = 5;
	
	// ------------------------------------------------ 娱乐模块业务逻辑代码段start
	
	/**
	 * 社区功能相关的业务逻辑处理器。
	 * */
	public static final int LOGIC_SNS = 3;
	
	/** 个人信息管理相关的业务逻辑处理器 */
	public static final int LOGIC_MGR$PROFILE = 10;
	
	/** 礼品和爱币有关的功能 */
	public static final int LOGIC_GIFTANDSCORE = 21;
	
	/** 消息推送 */
	public static final int LOGIC_MSG$PUSH = 22;
	
	/** 文件上传下载等相关的业务逻辑处理器。 */
	public static final int LOGIC_FILE_MGR = 23;
	
	/**
	 * 群组管理信息相关的业务逻辑处理器。
	 * <p>
	 * 通常指：<b>群</b>/<B>群邀请</b>/<b>群申请</b>的增删查改信息。
	 * */
	public static final int LOGIC_GROUP_BASE_MGR = 24;
	
	/**
	 * 群组信息查询相关的业务逻辑处理器。
	 * <p>
	 * 通常指：查询群组基本信息，如：查询群成员、查询我加入的群列表等。
	 * */
	public static final int LOGIC_GROUP_QUERY_MGR = 25;
	
	/** 查询一些公共信息的业务逻辑处理器 */
	public static final int LOGIC_COMMON_QUERY_MGR = 26;
	// ------------------------------------------------ 娱乐模块业务逻辑代码段end
}
