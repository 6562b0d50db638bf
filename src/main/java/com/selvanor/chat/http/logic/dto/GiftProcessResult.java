/*
 * Carries the outcome of a gift-sending operation as one of four int codes plus an optional text
 * value, which the processing code fills in through the setters.
 */
package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 礼品送出操作结果DTO。
 * */
public class GiftProcessResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/** 礼品送出成功。*/
	public static final int RESULT_CODE_OK = 0;
	
	/** 礼品价格为0错误。*/
	public static final int RESULT_CODE_NO$PRICE = 1;
	
	/** 爱币不足错误。*/
	public static final int RESULT_CODE_SCORE$NOT$ENOUGTH = 2;
	
	/** 未知其他错误。*/
	public static final int RESULT_CODE_OTHERERROR = 3;
	
	// ------------------------------------------------------ 以下为属性
	
	/**
	 * 操作结果状态，默认为：未知其他错误。
	 * @see #RESULT_CODE_OK 
	 * @see #RESULT_CODE_NO$PRICE
	 * @see #RESULT_CODE_SCORE$NOT$ENOUGTH 
	 * @see #RESULT_CODE_OTHERERROR
	 */
	protected int resultCode = RESULT_CODE_OTHERERROR;
	
	/** 操作结果数据：通常与具体错误有关系。*/
	protected String resultValue = null;
	
	public int getResultCode()
	{
		return resultCode;
	}
	public String getResultValue()
	{
		return resultValue;
	}
	/**
	 * Any int is accepted, although only the four RESULT_CODE constants have a defined meaning. A
	 * result whose code is never set keeps RESULT_CODE_OTHERERROR.
	 */
	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}
	public void setResultValue(String resultValue)
	{
		this.resultValue = resultValue;
	}
}
