/*
 * Extends the client request with a reply format for web callers, either "json" (the default) or
 * "jsonp", and the callback function name used with jsonp. n() creates an instance, and both
 * setters return this for chaining.
 */
package com.selvanor.framework.dto;

public class DataFromClient4Web extends DataFromClient {

	public static final String	RET_FORMAT_JSON		= "json";
	public static final String	RET_FORMAT_JSONP	= "jsonp";
	private static final long	serialVersionUID	= 1L;

	/**
	 * This static n() hides the one in DataFromClient, so DataFromClient4Web.n() yields this
	 * subclass.
	 */
	public static DataFromClient4Web n() {
		return new DataFromClient4Web();
	}

	/**
	 * 返回数据类型,支持jsonp, json
	 */
	protected String	format				= RET_FORMAT_JSON;

	/**
	 * 返回函数名
	 */
	protected String	jsoncallback		= null;

	public String getFormat() {
		return format;
	}

	public String getJsoncallback() {
		return jsoncallback;
	}

	public DataFromClient4Web setFormat(String format) {
		this.format = format;
		return this;
	}

	public DataFromClient4Web setJsoncallback(String jsoncallback) {
		this.jsoncallback = jsoncallback;
		return this;
	}


}
