/*
 * Describes one color of a device: its id, its description, the id of the device it belongs to,
 * and the pictures shown for it.
 */
package com.selvanor.mall.shop.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class Color implements Serializable {

	private static final long serialVersionUID = -211859236845689539L;

	private String color_desc;
	private String color_id;
	private String device_id;

	/**
	 * The list starts empty rather than null, so a new Color can be iterated at once.
	 * setPicsOfColor replaces the list and can store null.
	 */
	private ArrayList<Pic>	picsOfColor			= new ArrayList<Pic>();

	public String getColor_desc() {
		return color_desc;
	}

	public String getColor_id() {
		return color_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	/**
	 * @return the picsOfColor
	 */
	public ArrayList<Pic> getPicsOfColor() {
		// Returns the list object itself, so adding to or removing from it changes this Color.
		return picsOfColor;
	}

	public void setColor_desc(String color_desc) {
		this.color_desc = color_desc;
	}

	public void setColor_id(String color_id) {
		this.color_id = color_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	/**
	 * @param picsOfColor the picsOfColor to set
	 */
	public void setPicsOfColor(ArrayList<Pic> picsOfColor) {
		this.picsOfColor = picsOfColor;
	}

}
