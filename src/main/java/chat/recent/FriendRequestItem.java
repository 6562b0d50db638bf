/*
 * Holds one friend-request row: text, a timestamp, an enabled flag and the user, all fixed at
 * construction with no setters.
 */
package chat.recent;

import com.selvanor.chat.http.logic.dto.TimeToolKit;
import com.selvanor.chat.http.logic.dto.UserEntity;

public class FriendRequestItem
{
	private String text;
	private long timestamp;
	private boolean enabled;
	private UserEntity user;

	public FriendRequestItem(String text, long timestamp,boolean enabled,UserEntity user)
	{
		this.text = text;
		this.timestamp = timestamp;
		this.enabled = enabled;
		this.user =user;
	}

	public String getText()
	{
		return this.text;
	}

	/**
	 * Formats the stored timestamp on every call instead of caching the string, passing false for
	 * both flags.
	 */
	public String getTimeString()
	{
		return TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(this.timestamp), false, false);
	}
	
	public UserEntity getUser()
	{
		return this.user;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}
}
