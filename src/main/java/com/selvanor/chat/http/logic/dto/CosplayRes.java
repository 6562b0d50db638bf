/*
 * Holds one resource record as plain String fields with getters and setters. Every value,
 * including sizes, counts and times, is kept as text, and no method here parses or checks it, so
 * callers must convert numbers themselves.
 */
package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 收藏资源
 * */
public class CosplayRes implements Serializable
{
	private String cover_pic_path;
	private String create_time;
	private String download_count;
	private String flag_type;
	private String res_bz;
	private String res_human_size;		// 可读格式的资源文件大小。
	private String res_id;
	private String res_name;
	private String res_path;
	/**
	 * res_size holds the raw byte count and res_human_size a readable form of the same size.
	 * Setting one does not update the other, so both have to be set together.
	 */
	private String res_size;			// byte格式的资源文件大小。
	private String res_status;
	
	
	public String getCover_pic_path()
	{
		return cover_pic_path;
	}
	public String getCreate_time()
	{
		return create_time;
	}
	public String getDownload_count()
	{
		return download_count;
	}
	public String getFlag_type()
	{
		return flag_type;
	}
	public String getRes_bz()
	{
		return res_bz;
	}
	public String getRes_human_size()
	{
		return res_human_size;
	}
	public String getRes_id()
	{
		return res_id;
	}
	public String getRes_name()
	{
		return res_name;
	}
	public String getRes_path()
	{
		return res_path;
	}
	public String getRes_size()
	{
		return res_size;
	}
	public String getRes_status()
	{
		return res_status;
	}
	/**
	 * Setters take camelCase parameters but store into the underscore-named fields that the
	 * getters expose. A null is stored as given.
	 */
	public void setCover_pic_path(String coverPicPath)
	{
		this.cover_pic_path = coverPicPath;
	}
	public void setCreate_time(String createTime)
	{
		this.create_time = createTime;
	}
	public void setDownload_count(String downloadCount)
	{
		this.download_count = downloadCount;
	}
	public void setFlag_type(String flagType)
	{
		this.flag_type = flagType;
	}
	public void setRes_bz(String resBz)
	{
		this.res_bz = resBz;
	}
	public void setRes_human_size(String resHumanSize)
	{
		this.res_human_size = resHumanSize;
	}
	public void setRes_id(String resId)
	{
		this.res_id = resId;
	}
	public void setRes_name(String resName)
	{
		this.res_name = resName;
	}
	public void setRes_path(String resPath)
	{
		this.res_path = resPath;
	}
	public void setRes_size(String resSize)
	{
		this.res_size = resSize;
	}
	public void setRes_status(String resStatus)
	{
		this.res_status = resStatus;
	}
}
