/*
 * File description carried by a message: its name, MD5, byte length and path. fromJSON rebuilds it
 * with Gson, and Message reads text of types 5 and 6 into this class.
 */
package com.selsatec.chat.logic.chat_root.model;

import com.google.gson.Gson;

public class FileMeta {
	// 文件名称
	private String fileName;
	// 文件MD5值
	private String fileMd5;
	// 文件字节总长
	private long fileLength;
	// 文件路径
	private String filePath;

	/**
	 * 构造方法。
	 *
	 * @param fileName
	 *            文件名
	 * @param fileMd5
	 *            文件的md5值
	 * @param fileLength
	 *            文件长度
	 * @param filePath
	 *            文件路径
	 */
	public FileMeta(String fileName, String fileMd5, long fileLength, String filePath) {
		super();
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	public static FileMeta fromJSON(String fjson) {
		// Gson throws on malformed JSON. Fields missing from the JSON keep Java defaults, such as
		// 0 for fileLength and null for the strings.
		return (FileMeta) new Gson().fromJson(fjson, FileMeta.class);
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns this so the call can be chained right after construction or parsing.
	 */
	public FileMeta setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}
}
