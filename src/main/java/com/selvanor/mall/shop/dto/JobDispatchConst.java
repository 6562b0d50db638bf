/*
 * Defines the shop job dispatch ids: 1 for goods management that needs auth and 2 for goods
 * management that does not.
 */
package com.selvanor.mall.shop.dto;

public interface JobDispatchConst {

	/**
	 * 需要认证的商品管理
	 */
	public static final int	SHOP_GOODS_MGR_NEED$AUTHED			= 1;
	/**
	 * 无需认证的商品管理
	 */
	public static final int	SHOP_GOODS_MGR_NO$NEED$AUTHED		= 2;

}
