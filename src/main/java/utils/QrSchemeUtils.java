package utils;

import com.selsatec.chat.MyApplication;

import app.intent.ActivityIntents;

/**
 * The app's own QR content: a scheme prefix that tells what the code means, followed by the
 * target id, e.g. "&lt;app-scheme&gt;://add_user/&lt;uid&gt;" or
 * "&lt;app-scheme&gt;://join_group/&lt;gid&gt;_&lt;uid of the sharer&gt;". The prefixes themselves
 * are defined once, in ActivityIntents.
 */
public class QrSchemeUtils
{
	private static final String USER_PATH = "://add_user/";
	private static final String GROUP_PATH = "://join_group/";

	/** A scanned text split into its scheme prefix (up to and including the last '/') and target id. */
	public static class QrContent
	{
		private final String scheme;
		private final String targetId;

		public QrContent(String scheme, String targetId)
		{
			this.scheme = scheme;
			this.targetId = targetId;
		}

		public String getScheme()
		{
			return scheme;
		}

		public String getTargetId()
		{
			return targetId;
		}
	}

	/** Text without a scheme prefix gives a QrContent with null scheme and target id. */
	public static QrContent parseQrContent(String text)
	{
		// Split at the last '/', so a target id must not contain '/'; text must not be null.
		int end = text.lastIndexOf('/');
		if (text.indexOf("://") < 0 || end < 0)
			return new QrContent(null, null);
		return new QrContent(text.substring(0, end + 1), text.substring(end + 1));
	}

	public static boolean isUserScheme(String scheme)
	{
		// Only the path end is compared, not the part before "://".
		return scheme != null && scheme.endsWith(USER_PATH);
	}

	public static boolean isGroupScheme(String scheme)
	{
		return scheme != null && scheme.endsWith(GROUP_PATH);
	}

	public static String buildQrContent(String scheme, String targetId)
	{
		return scheme + targetId;
	}

	/** The group's join code: the group scheme, then "gid_uid" as JoinGroupActivity reads it. */
	public static String buildGroupQrContent(String gid, String sharedByUid)
	{
		// The prefix is read from the join intent's "__scheme__" extra, so it is not repeated
		// here.
		String groupScheme = ActivityIntents.createJoinGroupQrIntent(MyApplication.getInstance(), gid).getStringExtra("__scheme__");
		// Read back by splitting at the last "_": gid may contain "_", sharedByUid must not.
		return buildQrContent(groupScheme, gid + "_" + sharedByUid);
	}
}
