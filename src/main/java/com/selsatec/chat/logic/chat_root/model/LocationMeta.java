/*
 * Shared location: title, text, longitude, latitude and preview image file name. Message parses
 * type-8 text into it through fromJSON.
 */
package com.selsatec.chat.logic.chat_root.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class LocationMeta implements Serializable {
	// 位置标题
	private String locationTitle;
	// 位置内容
	private String locationContent;
	// 位置经度
	private double longitude;
	// 位置纬度
	private double latitude;
	// 位置预览图片文件名
	private String prewviewImgFileName;

	/**
	 * Fields start as null or 0.0 and are filled in by the setters or by Gson.
	 */
	public LocationMeta() {
		super();
	}

	public static LocationMeta fromJSON(String fjson) {
		// Gson maps JSON keys to these exact field names, prewviewImgFileName as spelled, so
		// renaming a field stops existing JSON from being read into it.
		return (LocationMeta) new Gson().fromJson(fjson, LocationMeta.class);
	}

	public double getLatitude() {
		return latitude;
	}

	public String getLocationContent() {
		return locationContent;
	}

	public String getLocationTitle() {
		return locationTitle;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPrewviewImgFileName() {
		return prewviewImgFileName;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLocationContent(String locationContent) {
		this.locationContent = locationContent;
	}

	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPrewviewImgFileName(String prewviewImgFileName) {
		this.prewviewImgFileName = prewviewImgFileName;
	}
}
