/*
 * Describes one device for sale: id, full and short names, description, basic and sale info,
 * detail URL, target sex, reference and sale prices with a currency type, and one Feature object.
 * Prices are strings, so no arithmetic or comparison happens in this class.
 */
package com.selvanor.mall.shop.dto;

import java.io.Serializable;

public class Device implements Serializable {

	private static final long	serialVersionUID	= -6389548828652209876L;
	private String device_basic_info;
	private String device_desc;
	/**
	 * The detail URL is stored as given, with no validation.
	 */
	private String device_detail_url;
	private String device_id;
	private String device_name;
	private String device_sale_info;
	private String device_short_name;
	/**
	 * Holds a single Feature that stays null until setFeature is called. Unlike Color's picture
	 * list, it has no default, so callers must null-check it.
	 */
	private Feature				feature;
	/**
	 * for_sex is free text, with no fixed set of allowed values here.
	 */
	private String for_sex;
	/**
	 * The reference and sale prices are independent strings. Nothing here checks that either one
	 * is numeric or compares them.
	 */
	private String reference_price;
	private String sale_currency_type;
	private String sale_price;

	public String getDevice_basic_info() {
		return device_basic_info;
	}

	public String getDevice_desc() {
		return device_desc;
	}

	public String getDevice_detail_url() {
		return device_detail_url;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getDevice_sale_info() {
		return device_sale_info;
	}

	public String getDevice_short_name() {
		return device_short_name;
	}

	/**
	 * Returns the same Feature instance, so changes made through it show up on this Device.
	 */
	public Feature getFeature() {
		return feature;
	}

	public String getFor_sex() {
		return for_sex;
	}

	public String getReference_price() {
		return reference_price;
	}

	public String getSale_currency_type() {
		return sale_currency_type;
	}

	public String getSale_price() {
		return sale_price;
	}

	public void setDevice_basic_info(String device_basic_info) {
		this.device_basic_info = device_basic_info;
	}

	public void setDevice_desc(String device_desc) {
		this.device_desc = device_desc;
	}

	public void setDevice_detail_url(String device_detail_url) {
		this.device_detail_url = device_detail_url;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public void setDevice_sale_info(String device_sale_info) {
		this.device_sale_info = device_sale_info;
	}

	public void setDevice_short_name(String device_short_name) {
		this.device_short_name = device_short_name;
	}

	public void setFeature(Feature feature) {
		this.feature = feature;
	}

	public void setFor_sex(String for_sex) {
		this.for_sex = for_sex;
	}

	public void setReference_price(String reference_price) {
		this.reference_price = reference_price;
	}

	public void setSale_currency_type(String sale_currency_type) {
		this.sale_currency_type = sale_currency_type;
	}

	public void setSale_price(String sale_price) {
		this.sale_price = sale_price;
	}

}
