package com.selsatec.chat.logic.main.loginimpl;

import com.google.gson.Gson;

/**
 * The last login kept on the device (as JSON) so the next start can sign in again by itself.
 */
public class LoginInfoToSave {
	/**
	 * The field names are the JSON keys that toJSON writes. Renaming one makes logins saved
	 * earlier read back with that field missing.
	 */
	private String loginName;
	private String loginPsw;
	private boolean autoLogin;

	public LoginInfoToSave() {
	}

	public LoginInfoToSave(String loginName, String loginPsw, boolean autoLogin) {
		this.loginName = loginName;
		this.loginPsw = loginPsw;
		this.autoLogin = autoLogin;
	}

	/**
	 * Gson gives null for a null or empty json string, so callers must handle a null result.
	 */
	public static LoginInfoToSave fromJSON(String json) {
		return new Gson().fromJson(json, LoginInfoToSave.class);
	}

	public static String toJSON(LoginInfoToSave info) {
		return new Gson().toJson(info);
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginPsw() {
		return loginPsw;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	/**
	 * Only autoLogin can change after construction; the name and password stay as they were saved.
	 */
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
