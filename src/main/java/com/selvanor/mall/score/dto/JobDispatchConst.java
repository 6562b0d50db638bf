/*
 * Defines job dispatch id 1 for the score recharge interface; the shop JobDispatchConst also uses
 * 1.
 */
package com.selvanor.mall.score.dto;

public interface JobDispatchConst {

	/**
	 * evaScore充值基础接口
	 */
	public static final int SCORE_RECHARGE_ETC   = 1;

}
