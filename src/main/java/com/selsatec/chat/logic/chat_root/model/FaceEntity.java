/*
 * One emoji face: its description, image file name and in-memory Drawable. Entries with an empty
 * desc act as blank filler cells in the face grid.
 */
package com.selsatec.chat.logic.chat_root.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class FaceEntity implements Serializable {

	/**
	 * 表情对应的简要文字描述
	 */
	private String desc;
	
	/**
	 * 表情图片对应文件名（不含目录部份）
	 */
	private String fileName;
	
	/**
	 * 表情对应的图片
	 */
	private transient Drawable image;

	public FaceEntity() {
	}
	
	public String getDesc() {
		return desc;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Null for blank filler entries and for entities restored by serialization, because the image
	 * field is transient.
	 */
	public Drawable getImage() {
		return image;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	public FaceEntity(String desc, String fileName, Drawable image) {
		super();
		this.desc = desc;
		this.fileName = fileName;
		this.image = image;
	}
}
