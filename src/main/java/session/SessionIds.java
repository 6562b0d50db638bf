package session;

/**
 * Ids of shared group entries: a group id and the uid of the member who shared it, joined by "_"
 * (JoinGroupActivity splits such an id at the last "_").
 */
public class SessionIds
{
	public static String buildSessionId(String gid, String uid)
	{
		// Neither id is checked; the reader splits at the last "_", so uid must not contain one.
		return gid + "_" + uid;
	}
}
