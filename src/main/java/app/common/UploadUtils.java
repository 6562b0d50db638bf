package app.common;

/**
 * 上传相关的小工具。
 */
public class UploadUtils
{
	public static boolean isHttpsUrl(String url)
	{
		return url != null && url.trim().toLowerCase().startsWith("https://");
	}
}
