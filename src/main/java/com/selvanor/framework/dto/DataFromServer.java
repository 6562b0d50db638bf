/*
 * Holds a server reply: a success flag that starts true, an arbitrary return value and an integer
 * code that starts at -1.
 */
package com.selvanor.framework.dto;

import java.io.Serializable;

public class DataFromServer implements Serializable {

	/**
	 * Code 1 is named for an invalid token and is one value a caller can pass to setCode.
	 */
	public static final int	CODE_INVALID_TOKEN	= 1;
	private static final long serialVersionUID = -2054860604702171939L;
	
	/**
	 * Builds a reply with success set to false and every other field left at its default: a null
	 * return value and code -1.
	 */
	public static DataFromServer createDefaultFailed() {
		return new DataFromServer().setSuccess(false);
	}

	private boolean success					= true;
	private Object	returnValue				= null;
	private int		code					= -1;

	public int getCode() {
		return code;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	public DataFromServer setSuccess(boolean success) {
		this.success = success;
		return this;
	}
	
	

}
