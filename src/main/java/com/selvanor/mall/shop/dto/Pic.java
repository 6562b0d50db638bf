/*
 * Holds one picture: its id, path, description and the color id it belongs to. Color keeps a list
 * of these.
 */
package com.selvanor.mall.shop.dto;

import java.io.Serializable;

public class Pic implements Serializable {

	private static final long serialVersionUID = 4464857318955941646L;

	/**
	 * All four fields start null and are stored as given, with no checks.
	 */
	private String color_id;
	private String pic_desc;
	private String pic_id;
	private String pic_path;

	public String getColor_id() {
		return color_id;
	}

	public String getPic_desc() {
		return pic_desc;
	}

	public String getPic_id() {
		return pic_id;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setColor_id(String color_id) {
		this.color_id = color_id;
	}

	public void setPic_desc(String pic_desc) {
		this.pic_desc = pic_desc;
	}

	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

}
