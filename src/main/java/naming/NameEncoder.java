package naming;

/**
 * File names of chat images: an image is stored and sent under the MD5 of its (compressed, JPEG)
 * content, so the same picture always has the same name.
 */
public class NameEncoder
{
	/** @return the image's file name for this MD5 hex */
	public static String encode(String md5Hex)
	{
		return md5Hex + ".jpg";
	}
}
