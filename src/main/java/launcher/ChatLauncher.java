package launcher;

import app.config.FileLimits;

/**
 * 用户相关的入口工具：头像地址等。
 */
public class ChatLauncher
{
	/**
	 * 用户头像的下载地址：由文件服务器按用户uid返回其当前头像（头像文件名只作缓存签名用）。
	 */
	public static String getAvatarUrl(String uid)
	{
		return FileLimits.binaryDownloadUrl + "?action=uavatar_d&user_uid=" + uid;
	}
}
