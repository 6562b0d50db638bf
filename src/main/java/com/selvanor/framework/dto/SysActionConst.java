/*
 * Lists the integer action codes a client request can carry: single-record operations,
 * multi-record operations, cancel-verify and twelve append slots. The values are not contiguous:
 * 6, 10, 11 and 13 to 18 are not assigned here. Any new code must therefore be checked against
 * every value below to avoid a clash.
 */
package com.selvanor.framework.dto;

public interface SysActionConst {

	/**
	 * The multi-item codes take 19 to 21, between CANCEL_VERIFY at 12 and APPEND4 at 22.
	 */
	public static final int ACTION_MULTI_DEL            = 19; // 多项删除
	public static final int ACTION_MULTI_ADD            = 20; // 多项更新
	public static final int ACTION_MULTI_CHECK	        = 21; // 多项检索

	/*
	 * 以下是单一数据操作载体对应的CRUD指令
	 */
	public static final int	ACTION_NEW				= 0;

	public static final int	ACTION_EDIT				= 1;
	public static final int	ACTION_REMOVE			= 2;
	public static final int ACTION_VERIFY           = 3;
	public static final int ACTION_PRINT            = 4;
	public static final int ACTION_QUERY		    = 5;

	/**
	 * Cancel Verification,commit an action to cancel the VERIFIED state
	 */
	public static final int	ACTION_CANCEL_VERIFY	= 12;

	/**
	 * Append information 1,2,3,4,5,6,7,8,9,10,11,12
	 */
	public static final int ACTION_APPEND1          = 7;
	public static final int ACTION_APPEND2          = 8;
	public static final int ACTION_APPEND3          = 9;
	public static final int ACTION_APPEND4          = 22;
	public static final int ACTION_APPEND5          = 23;
	public static final int ACTION_APPEND6          = 24;
	public static final int ACTION_APPEND7          = 25;
	public static final int ACTION_APPEND8          = 26;
	public static final int ACTION_APPEND9          = 27;
	public static final int ACTION_APPEND10         = 28;
	public static final int ACTION_APPEND11         = 29;
	public static final int ACTION_APPEND12         = 30;


}
