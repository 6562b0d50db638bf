/*
 * Carries logout details: device info, an OS type string, a uid and a string flag that decides
 * whether the device token is kept. Unlike LoginInfo2, it does not implement Serializable.
 */
package com.selvanor.framework.dto;

public class LogoutInfo {

	/**
	 * 手机信息(手机型号,OS版本等)
	 */
	private String deviceInfo = null;
	/**
	 * "0":Android, "1":iOS, "2":Web
	 */
	private String osType = null;

	/**
	 * Uid
	 */
	private String uid = null;
	
	/**
	 * {@link LogoutInfo#isDontClearDeviceToken()} 
	 */
	private String dontClearDeviceToken = null;

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getDontClearDeviceToken() {
		return dontClearDeviceToken;
	}

	public String getOsType() {
		return osType;
	}

	public String getUid() {
		return uid;
	}

	public boolean isAndroid() {
		// The OS codes are matched as the literals "0", "1" and "2", the same values as
		// LoginInfo2's constants. Null or any other string matches none of them.
		return "0".equals(osType);
	}

	/**
	 * 是否不清空DEVICE_TOKEN<br/>
	 * "1":不清空. 其他:清空
	 */
	public boolean isDontClearDeviceToken() {
		// Only the exact string "1" keeps the token; null, "0" or "true" all give false.
		return "1".equals(dontClearDeviceToken);
	}

	public boolean isIOS() {
		return "1".equals(osType);
	}

	public boolean isWeb() {
		return "2".equals(osType);
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setDontClearDeviceToken(String dontClearDeviceToken) {
		this.dontClearDeviceToken = dontClearDeviceToken;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
