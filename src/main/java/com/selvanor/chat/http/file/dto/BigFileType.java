package com.selvanor.chat.http.file.dto;

/**
 * 大文件服务所依赖的文件类型定义。
 * */
public interface BigFileType
{
	/**
	 * 通常的大文件，没有什么特殊之处。
	 * */
	public final static int FILE_TYPE_COMMON_BIG_FILE = 0;
	
	/**
	 * 短视频。
	 * */
	public final static int FILE_TYPE_SHORT_VIDEO = 1;
}
