package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;

/**
 * Registration payload. Unlike UserEntity, it carries the password field.
 */
public class UserRegisterDTO implements Serializable {

	protected String user_uid;
	protected String user_mail;
	protected String nickname;
	protected String user_sex;
	/**
	 * The password is held as given. It is a non-transient field, so it is part of this class's
	 * Serializable form.
	 */
	protected String user_psw;

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @return the user_mail
	 */
	public String getUser_mail() {
		return user_mail;
	}

	/**
	 * @return the user_psw
	 */
	public String getUser_psw() {
		return user_psw;
	}

	/**
	 * @return the user_sex
	 */
	public String getUser_sex() {
		return user_sex;
	}

	/**
	 * @return the user_uid
	 */
	public String getUser_uid() {
		return user_uid;
	}

	/**
	 * @param nickname
	 *            the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @param user_mail
	 *            the user_mail to set
	 */
	public void setUser_mail(String user_mail) {
		this.user_mail = user_mail;
	}

	/**
	 * @param user_psw
	 *            the user_psw to set
	 */
	public void setUser_psw(String user_psw) {
		this.user_psw = user_psw;
	}

	/**
	 * @param user_sex
	 *            the user_sex to set
	 */
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}

	/**
	 * @param user_uid
	 *            the user_uid to set
	 */
	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
}
