/*
 * Holds one evaluation: its id, content text, score and time, the user it is for, the device id
 * and the so_detail_id it refers to.
 */
package com.selvanor.mall.shop.dto;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private String device_id;
	private String eva_content;
	private String eva_id;
	/**
	 * The score and time are strings with no range or format check, so any text that is set comes
	 * back unchanged. A caller that sorts or averages scores must parse them first and handle text
	 * that is not a number.
	 */
	private String eva_score;
	private String eva_time;
	private String for_user_uid;
	private String so_detail_id;

	public String getDevice_id() {
		return device_id;
	}

	public String getEva_content() {
		return eva_content;
	}

	public String getEva_id() {
		return eva_id;
	}

	public String getEva_score() {
		return eva_score;
	}

	public String getEva_time() {
		return eva_time;
	}

	public String getFor_user_uid() {
		return for_user_uid;
	}

	public String getSo_detail_id() {
		return so_detail_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setEva_content(String eva_content) {
		this.eva_content = eva_content;
	}

	public void setEva_id(String eva_id) {
		this.eva_id = eva_id;
	}

	public void setEva_score(String eva_score) {
		this.eva_score = eva_score;
	}

	public void setEva_time(String eva_time) {
		this.eva_time = eva_time;
	}

	public void setFor_user_uid(String for_user_uid) {
		this.for_user_uid = for_user_uid;
	}

	public void setSo_detail_id(String so_detail_id) {
		this.so_detail_id = so_detail_id;
	}

}
