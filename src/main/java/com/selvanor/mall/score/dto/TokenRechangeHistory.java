/*
 * Holds one recharge history record with every field stored as a String: record id, user uid,
 * amount, currency, token, date, creation time, payment key and type, and the appender. No parsing
 * or validation happens here, so each field returns exactly the text that was set.
 */
package com.selvanor.mall.score.dto;

import java.io.Serializable;

public class TokenRechangeHistory implements Serializable {

	/**
	 * A scale factor of 0.01; for example, 12345 multiplied by it gives about 123.45. As a double
	 * it is not exact, and history_amount is a String that must be parsed before any scaling.
	 */
	public static final double	SCORE_DOLLAR_SCALE	= 0.01;

	private static final long serialVersionUID = -2417516909507057658L;

	private String appender;
	/**
	 * create_time and history_date are separate strings with no format enforced, so nothing here
	 * keeps them consistent.
	 */
	private String create_time;
	/**
	 * The amount and token are text, and nothing in this class checks that they hold numbers.
	 */
	private String history_amount;
	private String history_currency;
	private String history_date;
	private String history_token;
	private String pay_key;
	private String pay_type;
	private String record_id;
	private String user_uid;

	public String getAppender() {
		return appender;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getHistory_amount() {
		return history_amount;
	}

	public String getHistory_currency() {
		return history_currency;
	}

	public String getHistory_date() {
		return history_date;
	}

	public String getHistory_token() {
		return history_token;
	}

	public String getPay_key() {
		return pay_key;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getRecord_id() {
		return record_id;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public void setAppender(String appender) {
		this.appender = appender;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setHistory_amount(String history_amount) {
		this.history_amount = history_amount;
	}

	public void setHistory_currency(String history_currency) {
		this.history_currency = history_currency;
	}

	public void setHistory_date(String history_date) {
		this.history_date = history_date;
	}

	public void setHistory_token(String history_token) {
		this.history_token = history_token;
	}

	public void setPay_key(String pay_key) {
		this.pay_key = pay_key;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

}
