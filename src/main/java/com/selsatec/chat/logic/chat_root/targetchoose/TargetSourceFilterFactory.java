/*
 * Static factories that return anonymous filters. Each filter's allow method decides whether a
 * candidate group, friend, group member or recent-chat entry stays in a target list: false drops
 * the entry and true keeps it. The factory arguments are captured when the filter is built and
 * reused on every call, so one filter applies the same rule to a whole list.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import android.content.Context;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;

import alarm.AlarmItem;

/**
 * 一些常见用途的TargetSource过滤器工厂类。
 *
 */
public abstract class TargetSourceFilterFactory
{
	private final static String TAG = TargetSourceFilterFactory.class.getSimpleName();
	
	/**
	 * 群组可用及排除过滤器。
	 * 本过滤器的规则是：<br>
	 * 1) 转发目标是群组时，要把toId对应的这个群组排除掉。<br>
	 * 
	 * @param chatType 转发目标的聊天类型
	 * @param toId 需要排除的群组Id
	 */
	public static TargetSourceFilter4Group createGroupFilter(int chatType, String toId)
	{
		// A group is dropped only when chatType is 2 and its G_id equals toId. A null toId, or any
		// other chatType, keeps every group.
		return new TargetSourceFilter4Group()
		{
			@Override
			public boolean allow(GroupEntity originalData)
			{
				if(chatType == 2
						&& toId != null && toId.equals(originalData.getG_id()))
					return false;
					
				return true;
			}
		};
	}
	
	/**
	 * 好友用户可用及排除过滤器。
	 * 本过滤器的规则是：<br>
	 * 1) 转发目标是单聊用户时，要把toId对应的这个用户排除掉。<br>
	 * 
	 * @param chatType 转发目标的聊天类型
	 * @param toId 需要排除的用户Id
	 */
	public static TargetSourceFilter4Friend createFriendFilter(int chatType, String toId)
	{
		// This is the same rule applied to users. It takes effect when chatType is 0 or 1 and
		// compares User_uid with toId.
		return new TargetSourceFilter4Friend()
		{
			@Override
			public boolean allow(UserEntity originalData)
			{
				if((chatType == 0
						|| chatType == 1)
					&& toId != null && toId.equals(originalData.getUser_uid()))
					return false;
					
				return true;
			}
		};
	}
	
	/**
	 * 好友用户可用及排除过滤器。
	 * 本过滤器的规则是<br>
	 * 只是简单过滤掉入参userUid。<br>
	 * 
	 * @param chatType 未使用
	 * @param userUid 需要过滤掉的用户Id
	 */
	public static TargetSourceFilter4Friend createFriendUidFilter(int chatType, String userUid)
	{
		// chatType is never read. The only user dropped is the one whose uid equals userUid;
		// equals(null) is false, so a null userUid keeps every user that has a uid.
		return new TargetSourceFilter4Friend()
		{
			@Override
			public boolean allow(UserEntity originalData)
			{
				if(!originalData.getUser_uid().equals(userUid))
					return true;

				return false;
			}
		};
	}

	/**
	 * 排除指定的群组。
	 * 本过滤器只简单排除掉指定群组。
	 *  
	 * @param chatType 未使用
	 * @param groupId 需要过滤掉的指定群Id
	 */
	public static TargetSourceFilter4Group createGroupExcludeFilter(int chatType, String groupId)
	{
		// chatType is never read. Each call logs both ids, then drops only the group whose G_id
		// equals groupId.
		return new TargetSourceFilter4Group()
		{
			@Override
			public boolean allow(GroupEntity originalData)
			{
				Log.e(TAG, "##################originalData.getG_id()="+originalData.getG_id()+", toId="+groupId);
				if(!originalData.getG_id().equals(groupId))
					return true;
					
				return false;
			}
		};
	}
	
	/**
	 * 选择群成员时需要排除自己的过滤器。
	 * 本过滤器的规则是：<br>
	 * 1) 所选的群成员不能包含自己。<br>
	 * 
	 * @param context 未使用
	 */
	public static TargetSourceFilter4GroupMember createGroupMemberFilter(Context context)
	{
		return new TargetSourceFilter4GroupMember()
		{
			@Override
			public boolean allow(GroupMemberEntity originalData)
			{
				// The local uid is looked up again on every call. If any step throws, a warning is
				// logged and the member is kept, so a lookup failure leaves the list whole rather
				// than dropping members.
				try
				{
					String myUid = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
					if(originalData.getUser_uid().equals(myUid))
						return false;
				}catch(Exception e)
				{
					Log.w(TAG, e);
				}

				return true;
			}
		};
	}
	
	/**
	 * Kept entries must pass the type check and also have a dataId different from toId; chatType
	 * is not read. Example: type 4 with dataId "a" and toId "b" is kept, while type 5 is dropped
	 * whatever its id.
	 */
	public static TargetSourceFilter4LatestChatting createLatestChattingFilter(int chatType, String toId)
	{
		return new TargetSourceFilter4LatestChatting()
		{
			@Override
			public boolean allow(AlarmItem originalData)
			{
				// 只允许类型为8、4、9的条目
				if(originalData.getAlarmType() != 8
						&& originalData.getAlarmType() != 4
						&& originalData.getAlarmType() != 9)
					return false;
					
				return !originalData.getDataId().equals(toId);
			}
		};
	}
}
