/*
 * Holds one order. Its ids, amounts, currency, dates, status, type, payment data, signature and
 * transfer data are all strings, and it also has one consignee record and a list of detail lines.
 * The consignee starts null while soDetails starts as an empty list. So on a new SO the details
 * can be iterated at once, but the consignee must be null-checked. Both getters hand back the
 * stored objects themselves, so changes made through them alter this order.
 */
package com.selvanor.mall.shop.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class SO implements Serializable {

	private static final long serialVersionUID = 5056624401953163503L;

	private String				appender;
	private String				create_time;
	/**
	 * fare_amount, order_amount and order_total are stored independently. No code here computes
	 * the total from the other two or keeps them consistent.
	 */
	private String				fare_amount;
	private String				for_user_uid;
	private String				order_amount;
	private String				order_currency;
	private String				order_date;
	private String				order_id;
	/**
	 * order_status and order_type are free strings, with no set of allowed values defined in this
	 * class.
	 */
	private String				order_status;
	private String				order_total;
	private String				order_type;
	private String				pay_key;
	private String				pay_time;
	private String				pay_type;
	/**
	 * sign is stored exactly as set; nothing here computes or checks it.
	 */
	private String				sign;
	private String				transfer_id;
	private String				transfer_name;
	private String				transfer_order_id;
	/**
	 * Stays null until setSoConsigneeInfo is called.
	 */
	private SOConsigneeInfo	soConsigneeInfo	= null;

	/**
	 * soDetails has package-private access, unlike the private fields, so other classes in this
	 * package can reach the list directly as well as through the getter.
	 */
	ArrayList<SODetail> soDetails = new ArrayList<SODetail>();

	public String getAppender() {
		return appender;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getFare_amount() {
		return fare_amount;
	}

	public String getFor_user_uid() {
		return for_user_uid;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public String getOrder_currency() {
		return order_currency;
	}

	public String getOrder_date() {
		return order_date;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_total() {
		return order_total;
	}

	public String getOrder_type() {
		return order_type;
	}

	public String getPay_key() {
		return pay_key;
	}

	public String getPay_time() {
		return pay_time;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getSign() {
		return sign;
	}

	/**
	 * Returns null on an order whose consignee was never set.
	 */
	public SOConsigneeInfo getSoConsigneeInfo() {
		return soConsigneeInfo;
	}


	/**
	 * @return the soDetails
	 */
	public ArrayList<SODetail> getSoDetails() {
		// Returns the list itself, so adding a detail through it changes this order.
		return soDetails;
	}

	public String getTransfer_id() {
		return transfer_id;
	}

	public String getTransfer_name() {
		return transfer_name;
	}

	public String getTransfer_order_id() {
		return transfer_order_id;
	}

	public void setAppender(String appender) {
		this.appender = appender;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setFare_amount(String fare_amount) {
		this.fare_amount = fare_amount;
	}

	public void setFor_user_uid(String for_user_uid) {
		this.for_user_uid = for_user_uid;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public void setOrder_currency(String order_currency) {
		this.order_currency = order_currency;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public void setOrder_total(String order_total) {
		this.order_total = order_total;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public void setPay_key(String pay_key) {
		this.pay_key = pay_key;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * SOConsigneeInfo has its own order_id, and nothing here keeps it equal to this order's
	 * order_id.
	 */
	public void setSoConsigneeInfo(SOConsigneeInfo soConsigneeInfo) {
		this.soConsigneeInfo = soConsigneeInfo;
	}


	/**
	 * @param soDetails the soDetails to set
	 */
	public void setSoDetails(ArrayList<SODetail> soDetails) {
		// Replaces the list; passing null makes getSoDetails return null afterwards.
		this.soDetails = soDetails;
	}

	public void setTransfer_id(String transfer_id) {
		this.transfer_id = transfer_id;
	}

	public void setTransfer_name(String transfer_name) {
		this.transfer_name = transfer_name;
	}

	public void setTransfer_order_id(String transfer_order_id) {
		this.transfer_order_id = transfer_order_id;
	}


}
