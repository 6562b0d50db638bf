/*
 * Read-only answer to a version check. The class has getters only and keeps the version, size and
 * download URL as strings exactly as they were set, without parsing them.
 */
package com.selvanor.chat.common.dto;

import java.io.Serializable;

/**
 * 版本检查的结果：是否需要更新，以及最新安装包的版本号、大小（字节）和下载地址。
 */
public class AutoUpdateInfoFromServer implements Serializable
{
	private boolean needUpdate;
	private String latestClientAPKVercionCode;
	private String latestClientAPKFileSize;
	private String latestClientAPKURL;

	public boolean isNeedUpdate()
	{
		return needUpdate;
	}

	public String getLatestClientAPKVercionCode()
	{
		return latestClientAPKVercionCode;
	}

	public String getLatestClientAPKFileSize()
	{
		return latestClientAPKFileSize;
	}

	public String getLatestClientAPKURL()
	{
		return latestClientAPKURL;
	}
}
