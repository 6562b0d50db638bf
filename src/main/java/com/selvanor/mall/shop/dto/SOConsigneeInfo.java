/*
 * Holds the consignee record for one order: name and surname, address, city, code, country, mail,
 * phone, the order id and the appender. All fields are strings that start null, and none of them
 * is checked, trimmed or formatted here. A caller that needs a required or well-formed value has
 * to enforce that itself.
 */
package com.selvanor.mall.shop.dto;

import java.io.Serializable;

public class SOConsigneeInfo implements Serializable {

	private static final long serialVersionUID = 8312957595580446926L;

	private String addr_of_consignee;
	/**
	 * appender is a plain string, the same type as the appender field on SO and
	 * TokenRechangeHistory.
	 */
	private String appender;
	private String city_of_consignee;
	/**
	 * The code is text, so leading zeros and letters are kept exactly as set.
	 */
	private String code_of_consignee;
	private String consignee_name;
	private String consignee_surname;
	private String country_of_consignee;
	/**
	 * The mail address is stored as given, with no format check.
	 */
	private String mail_of_consignee;
	/**
	 * order_id links this record back to an order. SO also holds this object directly, and nothing
	 * keeps the two order_id values in step.
	 */
	private String order_id;
	/**
	 * The phone is free text in any format, with no digit or length check.
	 */
	private String phone_of_consignee;

	public String getAddr_of_consignee() {
		return addr_of_consignee;
	}

	public String getAppender() {
		return appender;
	}

	public String getCity_of_consignee() {
		return city_of_consignee;
	}

	public String getCode_of_consignee() {
		return code_of_consignee;
	}

	public String getConsignee_name() {
		return consignee_name;
	}

	public String getConsignee_surname() {
		return consignee_surname;
	}

	public String getCountry_of_consignee() {
		return country_of_consignee;
	}

	public String getMail_of_consignee() {
		return mail_of_consignee;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getPhone_of_consignee() {
		return phone_of_consignee;
	}

	public void setAddr_of_consignee(String addr_of_consignee) {
		this.addr_of_consignee = addr_of_consignee;
	}

	public void setAppender(String appender) {
		this.appender = appender;
	}

	public void setCity_of_consignee(String city_of_consignee) {
		this.city_of_consignee = city_of_consignee;
	}

	public void setCode_of_consignee(String code_of_consignee) {
		this.code_of_consignee = code_of_consignee;
	}

	public void setConsignee_name(String consignee_name) {
		this.consignee_name = consignee_name;
	}

	public void setConsignee_surname(String consignee_surname) {
		this.consignee_surname = consignee_surname;
	}

	public void setCountry_of_consignee(String country_of_consignee) {
		this.country_of_consignee = country_of_consignee;
	}

	public void setMail_of_consignee(String mail_of_consignee) {
		this.mail_of_consignee = mail_of_consignee;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setPhone_of_consignee(String phone_of_consignee) {
		this.phone_of_consignee = phone_of_consignee;
	}

}
