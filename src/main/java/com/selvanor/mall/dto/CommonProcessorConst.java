/*
 * Adds the mall processor ids 8001 to 8003 for score and shop management, and inherits the logout
 * and base ids through SysProcessorConst.
 */
package com.selvanor.mall.dto;

import com.selvanor.framework.dto.SysProcessorConst;

public interface CommonProcessorConst extends SysProcessorConst {

	public static final int PROCESSOR_SCORE             = 8001;
	/**
	 * 需要认证的商铺管理
	 */
	public static final int PROCESSOR_SHOP_NEED$AUTHED  = 8002;
	/**
	 * 无需认证的商铺管理
	 */
	public static final int PROCESSOR_SHOP_NO$NEED$AUTHED = 8003;


}
