/*
 * Carries login details from a client: app key, login name and password, client version, device id
 * and description, and an OS type string. The OS type is compared against three string constants.
 * isAndroid, isIOS and isWeb each return true only on an exact match, so a null or unknown type
 * makes all three false.
 */
package com.selvanor.framework.dto;

import java.io.Serializable;

/**
 * 登陆信息(包括OS信息)
 */
public class LoginInfo2 implements Serializable {

	/**
	 * OS codes are strings, not ints: "0" is Android, "1" is iOS and "2" is Web. setOsType must
	 * receive one of these exact strings for the checks below to match.
	 */
	public static final String	OS_TYPE_ANDRIOD		= "0";
	public static final String	OS_TYPE_WEB			= "2";
	public static final String	OS_TYPE_IOS			= "1";

	private String appKey; // 唯一确认用户的身份的ID
	/**
	 * clientVersion starts as an empty string, while every other string field starts null.
	 */
	private String clientVersion = ""; // 客户端版本
	private String deviceID = null; // 手机唯一ID
	private String deviceInfo = null; // 手机信息(手机型号,OS版本等)
	private String loginName; // 用户登陆名
	private String loginPsw; // 用户登陆密码
	private String osType = null; // 请参见OS_TYPE_开头的静态字段

	public String getAppKey() {
		return appKey;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getDeviceID() {
		return deviceID;
	}


	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginPsw() {
		return loginPsw;
	}

	public String getOsType() {
		return osType;
	}

	public boolean isAndroid() {
		// Calling equals on the constant returns false for a null osType instead of throwing.
		return OS_TYPE_ANDRIOD.equals(osType);
	}

	public boolean isWeb() {
		return OS_TYPE_WEB.equals(osType);
	}

	public boolean isIOS() {
		return OS_TYPE_IOS.equals(osType);
	}


	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginPsw(String loginPsw) {
		this.loginPsw = loginPsw;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

}
