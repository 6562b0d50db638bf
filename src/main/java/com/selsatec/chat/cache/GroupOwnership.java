/*
 * Holds the signed-in user's groups in one observable list and offers lookups by group id over it.
 * Static helpers for nicknames and ownership reach this cache through the application component.
 * Lookups scan the list linearly, comparing g_id. Groups arrive in a batch from loadGroupsAsync or
 * one at a time via addGroup, which replaces an entry with the same id in place. markImageUpdated
 * stamps a group's image timestamp, which getImageVersion turns into the signature that
 * AvatarLoader.loadGroupAvatar uses.
 */
package com.selsatec.chat.cache;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

import app.intent.CommonUtil;
import chattask.GroupLoadTask;
import util.StringUtils;

/**
 * 本地群列表的内存缓存。
 */
public class GroupOwnership
{
	private static final String TAG = "GroupOwnership";

	/**
	 * Every entry is read back as GroupEntity.
	 */
	private ArrayListObservable groups = new ArrayListObservable();
	
	/**
	 * Builds a standalone world channel entry with id "-1"; it is not added to the list here.
	 */
	public static GroupEntity createWorldChannel()
	{
		GroupEntity group = new GroupEntity();
		group.setG_id("-1");
		group.setG_name("世界频道");
		
		return group;
	}
	
	/**
	 * Counterpart of FriendCache.fetchFriends for groups. With no local user, it shows an
	 * unrecoverable-error notice and returns a default failed result.
	 */
	public static DataFromServer fetchGroups( Context context )
	{
		UserEntity user = MyApplication.from(context).getAppComponent().getLocalUserInfo();
		if( user != null)
		{
			DataFromServer rs = HttpRestHelper.queryGroupList(user.getUser_uid());
			return rs;
		}
		else
		{
			CommonUtil.showUnrecoverableError(context);
			return DataFromServer.createDefaultFailed();
		}
	}
	
	/**
	 * Returns the given nickname unless StringUtils.isEmpty with true reports it empty. In that
	 * case it falls back to the local user's nickname, or an empty string when no one is signed
	 * in.
	 */
	public static String getDisplayNickname(Context context, String gnickname)
	{
		//## 如果群内昵称不为空，则使用群内昵称
		if(StringUtils.isEmpty(gnickname, true))
		{
			//## 能到这里说明，该用户没有群内昵称，那么就显示该用户的昵称
			UserEntity user = MyApplication.from(context).getAppComponent().getLocalUserInfo();
			if(user != null)
				gnickname = user.getNickname();
			else
				gnickname = "";
		}
		return gnickname;
	}
	
	/**
	 * 返回当前用户在指定群中的显示昵称：有群内昵称时用群内昵称，否则用当前用户的昵称。
	 * 
	 * @param context
	 * @param groupUID
	 * @return 出错时返回null
	 */
	public static String getGroupNickname(Context context, String groupUID)
	{
		// Any exception, such as one from a null groups provider, is logged and yields null.
		try
		{
			GroupEntity g = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(groupUID);
			// An unknown group falls back to the local user's nickname, the same as a group with
			// no in-group nickname.
			return g != null ? getDisplayNickname(context, g.getNickname_ingroup()) : getDisplayNickname(context, null);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		return null;
	}
	
	/**
	 * 如果nickname不为空，则返回nickname，否则返回name.
	 * 
	 * @param name
	 * @param nickname
	 * @return
	 */
	public static String pickName(String name, String nickname)
	{
		if(StringUtils.isEmpty(nickname, true))
		{
			return name;
		}
		return nickname;
	}
	
	/**
	 * 当前是否是本人。
	 * @param userUID
	 * @return
	 */
	public static boolean isSelf(String userUID)
	{
		return MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid().equals(userUID);
	}
	
	/**
	 * 判断当前用户在指定的groupUID代表的群里是否是群主本人。
	 * @param groupUID
	 * @return
	 */
	public static boolean isGroupOwner(String groupUID)
	{
		GroupEntity g = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(groupUID);
		if(g != null)
		{
			return isSelf(g.getG_owner_user_uid());
		}
		// 本地找不到此群时，一律按非群主处理
		return false;
	}
	
	/**
	 * 列表中是否存在方法参数指示的下标index.
	 * @param index
	 * @return
	 */
	public boolean isValidIndex(int index)
	{
		// True only for 0 through size-1, so an empty list or the -1 from indexOfGroup gives
		// false.
		return index >= 0 && index <= groups.getDataList().size()-1;
	}
	
	/**
	 * 以字符串的方式返回群头像的更新时间戳（没有时返回null）.
	 * @param groupUID
	 * @return
	 */
	public String getImageVersion(String groupUID)
	{
		GroupEntity g = findGroup(groupUID);

		// A timestamp of 0 or less means never updated and gives null, so the avatar load then
		// uses no signature.
		if(g != null && g.getGroupImageUpdateTimestamp() > 0)
		{
			return String.valueOf(g.getGroupImageUpdateTimestamp());
		}
		
		return null;
	}
	
	/**
	 * 根据gid找到群
	 * @param groupUID
	 * @return
	 */
	public GroupEntity findGroup(String groupUID)
	{
		if(groups != null)
		{
			for (Object entry: groups.getDataList())
			{
				// The first entry with a matching g_id wins.
				if ((( GroupEntity)entry).getG_id().equals(groupUID))
				{
					return (GroupEntity) entry;
				}
			}
		}

		return null;
	}
	
	public ArrayListObservable getGroups()
	{
		return groups;
	}
	
	/**
	 * 根据gid返回此group在群集合中的索引值。
	 * 
	 * @return 返回找到的group所在group集合中的索引位置，如果找不到返回-1，表示没找到.
	 * */
	public int indexOfGroup( String groupUID)
	{
		if( groups != null )
		{
			for (int i = 0; i < groups.getDataList().size(); i++)
			{
				if ((( GroupEntity) groups.get(i)).getG_id().equals(groupUID))
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * @param groupUID
	 * @return
	 * @see {@link #findGroup(String)}
	 */
	public boolean containsGroup(String groupUID)
	{
		return null != findGroup(groupUID);
	}
	
	public void addGroupAt(int index, GroupEntity group)
	{
		// For an id already present, index is ignored and the group replaces the existing one
		// at its current position.
		if(containsGroup(group.getG_id()))
		{
			int existingIndex = indexOfGroup(group.getG_id());
			// The removal is silent and only the re-add notifies, so observers see one change for
			// the swap.
			groups.remove(existingIndex, false);
			groups.add(existingIndex, group, true);
		}
		else
		{
			groups.add(index, group, true);
		}
	}
	
	/**
	 * 添加一个群聊对象到内存中，添加的位置是在表头.
	 * @param group
	 */
	public void addGroup( GroupEntity group )
	{
		addGroupAt(0, group);
	}
	
	/**
	 * 将群列表添加到内存中。<b>注意：如果之前已经存在groups数据，那本方法是忽略数据冲突的直接添加到已存在groups的
	 * 尾部</b>！
	 * @param groups
	 */
	public void addAllGroups( ArrayList groups )
	{
		// Appended without per-item notices; one add event then carries the last group of the
		// whole list.
		this.groups.addAll(groups, false);
		// The event fires whenever the list is non-empty, even if the batch itself was empty.
		if(this.groups.getDataList().size() > 0)
		{
			GroupEntity g = (GroupEntity) this.groups.get(this.groups.getDataList().size()-1);
			// 通知观察者（也就是群列表界面）有数据添加了
			ArrayListObservable.ArrayUpdateEvent addEvent =
					new ArrayListObservable.ArrayUpdateEvent(ArrayListObservable.UpdateTypeToObserver.add, g);
			this.groups.notifyUpdate(addEvent);
		}
	}
	
	/**
	 * 标记指定的群头像已经刷新了（把群头像更新时间戳设为当前时间）！
	 * 
	 * @param group
	 */
	public void markImageUpdated(GroupEntity group)
	{
		if(group != null)
		{
			// The new millisecond value changes what getImageVersion returns, so the next group
			// avatar load uses a new Glide signature.
			group.setGroupImageUpdateTimestamp(System.currentTimeMillis());
			Log.v(TAG, "注意：正在刷新群id="+group.getG_id()+", gname="+group.getG_name()+" 的GroupImageUpdateTimestamp！");
		}
	}
	
	/**
	 * 异步加载本地的群聊信息到内存中。
	 */
	public void loadGroupsAsync(Context context)
	{
		new GroupLoadTask(context){

			@Override
			protected void onLoadComplete(ArrayList groupList)
			{
				// 添加给内存
				addAllGroups(groupList);
			}
			
		}.execute();
	}
	
	/**
	 * 从明细列表中删除指定的群（row）。
	 * @param index 在群集合中的索引值
	 * @param isNeedNotifyObservers 是否通知观察者
	 */
	public boolean removeGroupAt(int index, boolean isNeedNotifyObservers)
	{
		boolean ret = false;
		
		// Out-of-range indices, including -1 for a missing group, return false without touching
		// the list.
		if(isValidIndex(index))
		{
			Object removedEntry = groups.remove(index, isNeedNotifyObservers);

			ret = removedEntry != null;
		}

		return ret;
	}
	
	/**
	 * @param groupUID
	 * @see #removeGroupById(String, boolean)
	 * @return
	 */
	public boolean removeGroup(String groupUID)
	{
		return removeGroupById(groupUID, true);
	}

	/**
	 * 从列表中删除指定gid对应的群对象。
	 * @param groupUID
	 */
	public boolean removeGroupById( String groupUID, boolean isNeedNotifyObservers)
	{
		// A missing group gives -1, which removeGroupAt rejects, so the result is false.
		return removeGroupAt(indexOfGroup(groupUID), isNeedNotifyObservers);
	}

	/**
	 * 获取我的群聊数.
	 * 
	 * @return 群聊数
	 */
	public int getGroupCount()
	{
		return groups.getDataList().size();
	}
	
	/**
	 * 使用来源GroupEntity中的数据部分 更新本群对象.
	 * 
	 * @param nh
	 */
	public void updateGroup(GroupEntity nh)
	{
		if(nh != null)
		{
			// Only a group already in the list is updated; unknown ids are ignored and nothing is
			// added.
			GroupEntity n = this.findGroup(nh.getG_id());
			if(n != null)
			{
				n.update(nh);
			}
		}
	}
}
