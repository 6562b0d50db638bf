/*
 * Describes one chat group as Strings: its ids, names, owner, notice with who last changed it and
 * when, member counts and status. It also holds the current user's view of the group, namely the
 * nickname used in it and a membership flag. The id "-1" is reserved: both isWorldChat methods
 * compare against DEFAULT_GROUP_ID_FOR_BBS, so such an entity stands for the world channel rather
 * than an ordinary group. update copies the fetched fields from another entity onto this one, so
 * an instance already held elsewhere stays current.
 */
package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 群组数据实体。
 * <p>
 * 群组id为"-1"时，本实体代表世界频道。
 * */
public class GroupEntity implements Serializable
{
	/**
	 * Compared with equals, so the id must be exactly the string "-1". A value such as " -1" would
	 * not match.
	 */
	public final static String DEFAULT_GROUP_ID_FOR_BBS = "-1";
	
	protected String create_time;
	protected String create_user_name;
	protected String g_id;
	protected String g_name;
	protected String g_notice;
	protected String g_notice_updatenick; 	// 该群公告的更新者的昵称

	protected String g_notice_updatetime;
	protected String g_notice_updateuid;  	// 该群公告的更新者的uid
	protected String g_owner_name;
	protected String g_owner_user_uid;
	protected String g_status;

	
	/**
	 * 本地图片数据刷新标识，使用时间戳，主要给UI渲染用。
	 * */
	protected transient long groupImageUpdateTimestamp = 0;
	

	
	/**
	 * 该群当前人数。
	 * 
	 * @see #max_member_count
	 */
	protected String g_member_count;
	
	
	/**
	 * 本群的最大群员个数。
	 * 
	 * @see #g_member_count
	 */
	protected String max_member_count;
	
	// ----------------------------------------------------各种虚拟字段start
	
	/** “我” 在本群中的昵称 */
	protected String nickname_ingroup;
	 

	/** 本人是否在本群中 */
	protected String imIsInGroup;
	// ----------------------------------------------------各种虚拟字段end

	public String getCreate_time()
	{
		return create_time;
	}

	public String getCreate_user_name()
	{
		return create_user_name;
	}

	public String getG_id()
	{
		return g_id;
	}

	public String getG_member_count()
	{
		return g_member_count;
	}

	public String getG_name()
	{
		return g_name;
	}

	public String getG_notice()
	{
		return g_notice;
	}

	public String getG_notice_updatenick()
	{
		return g_notice_updatenick;
	}

	public String getG_notice_updatetime()
	{
		return g_notice_updatetime;
	}

	public String getG_notice_updateuid()
	{
		return g_notice_updateuid;
	}

	public String getG_owner_name()
	{
		return g_owner_name;
	}

	public String getG_owner_user_uid()
	{
		return g_owner_user_uid;
	}

	public String getG_status()
	{
		return g_status;
	}
	
	/**
	 * Being transient, this stamp is left out by Java serialization and reads back as 0 after
	 * deserialization.
	 */
	public long getGroupImageUpdateTimestamp()
	{
		return groupImageUpdateTimestamp;
	}

	public String getImIsInGroup()
	{
		return imIsInGroup;
	}
	
	/**
	 * Member counts are stored as text, and nothing here compares g_member_count with
	 * max_member_count.
	 */
	public String getMax_member_count()
	{
		return max_member_count;
	}
	
	public String getNickname_ingroup()
	{
		return nickname_ingroup;
	}

	/**
	 * 是否是世界频道。
	 * <p>
	 * 注意，本方法是通过判断本群组{@link #g_id}是否等于-1，等于-1即认为当前实体是世界频道对应的实体，否则不是。
	 * 
	 * @return true表示当前对象是世界频道，否则不是世界频道
	 */
	public boolean isWorldChat()
	{
		// Delegates to the static overload, so the instance check and the id-only check share one
		// rule.
		return isWorldChat(this.g_id);
	}
    
    /**
	 * 判断给定群组id是否为世界频道的静态方法。
	 * <p>
	 * 注意，本方法是通过判断给定群组ID是否等于-1，等于-1即认为是世界频道，否则不是。
	 * 
	 * @param gid 给定的群组id
	 * @return true表示给定的群组id正是世界频道，否则不是世界频道。
	 */
	public static boolean isWorldChat(String gid)
    {
		// Calling equals on the constant rather than on gid makes a null id return false instead
		// of throwing.
		return DEFAULT_GROUP_ID_FOR_BBS.equals(gid);
    }
	
	/**
	 * 返回本人是否在本群中。
	 * 
	 * @return true表示当前用户在本群中，否则不在群中
	 */
	public boolean myselfIsInGroup()
	{
		// Only the exact string "1" counts as membership. Null, "0", "true" or any other value
		// yields false.
		return "1".equals(imIsInGroup);
	}

	public void setCreate_time(String $create_time)
	{
		this.create_time = $create_time;
	}

	public void setCreate_user_name(String $create_user_name)
	{
		this.create_user_name = $create_user_name;
	}

	public void setG_id(String $g_id)
	{
		this.g_id = $g_id;
	}

	public void setG_member_count(String $g_member_count)
	{
		this.g_member_count = $g_member_count;
	}

	public void setG_name(String $g_name)
	{
		this.g_name = $g_name;
	}

	public void setG_notice(String $g_notice)
	{
		this.g_notice = $g_notice;
	}

	public void setG_notice_updatenick(String $g_notice_updatenick)
	{
		this.g_notice_updatenick = $g_notice_updatenick;
	}

	public void setG_notice_updatetime(String $g_notice_updatetime)
	{
		this.g_notice_updatetime = $g_notice_updatetime;
	}

	public void setG_notice_updateuid(String $g_notice_updateuid)
	{
		this.g_notice_updateuid = $g_notice_updateuid;
	}

	public void setG_owner_name(String $g_owner_name)
	{
		this.g_owner_name = $g_owner_name;
	}

	public void setG_owner_user_uid(String $g_owner_user_uid)
	{
		this.g_owner_user_uid = $g_owner_user_uid;
	}

	public void setG_status(String $g_status)
	{
		this.g_status = $g_status;
	}
	
	public void setGroupImageUpdateTimestamp(long groupImageUpdateTimestamp)
	{
		this.groupImageUpdateTimestamp = groupImageUpdateTimestamp;
	}

	public void setImIsInGroup(String $imIsInGroup)
	{
		this.imIsInGroup = $imIsInGroup;
	}
	
	public void setMax_member_count(String max_member_count)
	{
		this.max_member_count = max_member_count;
	}
	
	public void setNickname_ingroup(String $nickname_ingroup)
	{
		this.nickname_ingroup = $nickname_ingroup;
	}

	/**
	 * 直接截取给定实体的相应字段
	 * @param groupEntityTemp
	 */
    public void update(GroupEntity groupEntityTemp) {
    	// A null source is ignored and every field stays as it was. Otherwise each copied field is
    	// overwritten, even when the source's value is null.
    	if (groupEntityTemp != null) {
			// Not copied: create_time, create_user_name, imIsInGroup and
			// groupImageUpdateTimestamp. Membership state and the local image stamp therefore
			// survive a refresh.
			this.g_id = groupEntityTemp.getG_id();
			this.g_status = groupEntityTemp.getG_status();
			this.g_name = groupEntityTemp.getG_name();
			this.g_owner_user_uid = groupEntityTemp.getG_owner_user_uid();
			this.g_notice = groupEntityTemp.getG_notice();
			
			this.max_member_count = groupEntityTemp.getMax_member_count();
			
			this.g_member_count = groupEntityTemp.getG_member_count();
			this.g_owner_name = groupEntityTemp.getG_owner_name();
			this.nickname_ingroup = groupEntityTemp.getNickname_ingroup();

			this.g_notice_updatetime = groupEntityTemp.getG_notice_updatetime();
			this.g_notice_updateuid = groupEntityTemp.getG_notice_updateuid();
			this.g_notice_updatenick = groupEntityTemp.getG_notice_updatenick();
		}
    }
}
