/*
 * Defines the base processor ids: -2 for logout and 0 for the framework base.
 */
package com.selvanor.framework.dto;

public interface SysProcessorConst {

	/**
	 * LOGOUT
	 */
	public static final int	PROCESSSOR_LOGOUT			= -2;
	public static final int PROCESSSOR_FW_BASE          = 0;

}
