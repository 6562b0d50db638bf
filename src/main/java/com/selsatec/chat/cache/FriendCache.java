/*
 * Keeps the signed-in user's friends in memory in two shared structures: an observable list that
 * observers watch, and a map keyed by uid. findFriend, indexOfUid and hasFriend scan the list,
 * while isCached and getCachedUser read only the map, so callers should know which one they query.
 * Friends arrive in one batch from loadFriendsAsync or one at a time through addFriend. syncFriend
 * refreshes a single row from the server without notifying observers.
 */
package com.selsatec.chat.cache;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.intent.CommonUtil;
import chattask.UserLoadTask;

public class FriendCache
{
	private static final String TAG = "FriendCache";
	
	/**
	 * Row order as shown to observers; every entry is cast to UserEntity when read back.
	 */
	protected final ArrayListObservable friends = new ArrayListObservable();
	
	/**
	 * 好友完整信息的缓存（key为uid），用以方便内存快速获取好友完整数据。
	 *  */
	protected ConcurrentHashMap friendsByUid = new ConcurrentHashMap();

	/**
	 * Static network query for the signed-in user's friend list. With no local user, it shows an
	 * unrecoverable-error notice and returns a default failed result without querying.
	 */
	public static DataFromServer fetchFriends( Context context )
	{
		//## 本地读取登陆用户信息
		UserEntity currentUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
		if( currentUser != null )
		{
			return HttpRestHelper.queryFriendList(currentUser.getUser_uid());
		}
		else
		{
			CommonUtil.showUnrecoverableError(context);
			return DataFromServer.createDefaultFailed();
		}
	}
	
	/**
	 * 从好友列表中删除指定的好友。
	 * @param index
	 * @param uid
	 * @return
	 */
	private boolean removeEntry( int index, String uid, boolean isNeedNotfiyObservers )
	{
		// 从列表中移除好友
		Object removedEntry = friends.remove(index, isNeedNotfiyObservers);
		// The result reflects only the list removal; the map entry is removed either way.
		boolean ret = removedEntry != null;

		// 从缓存中移除该好友的完整信息
		friendsByUid.remove(uid);
		
		return ret;
	}
	
	/**
	 * 从好友列表中查找指定的好友对象（基于uid).
	 * 
	 * @param uid
	 * @return 如果找到，将返回指定的好友对象。
	 */
	public UserEntity findFriend( String uid )
	{
		if(friends != null)
		{
			// Linear scan comparing each entry's uid. The first match wins, and null means the
			// friend is not in the list; the map is not consulted.
			for (Object entry: friends.getDataList())
			{
				if ((( UserEntity)entry).getUser_uid().equals(uid))
				{
					return (UserEntity) entry;
				}
			}
		}

		return null;
	}
	
	/**
	 * 从缓存中获取用户（如果存在的话）。
	 * @param uid
	 * @return
	 */
	public UserEntity getCachedUser( String uid )
	{
		// Reads only the map, so a uid can be found here even when indexOfUid returns -1.
		return (UserEntity) friendsByUid.get(uid);
	}
	
	/**
	 * @return 返回好友列表。
	 */
	public ArrayListObservable getFriendList()
	{
		return friends;
	}

	/**
	 * 根据uid返回此朋友在朋友集合中的索引值。
	 * 
	 * @return 返回找到的朋友所在朋友集合中的索引位置，如果找不到返回-1，表示没找到.
	 * */
	public int indexOfUid( String uid )
	{
		if( friends != null )
		{
			for (int i = 0; i < friends.getDataList().size(); i++)
			{
				if ((( UserEntity) friends.get(i)).getUser_uid().equals(uid))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 通过uid值判断好友列表中是否含有此朋友基本信息。
	 * 
	 * @param uid
	 *            要找的好友的uid值
	 * @return boolean 是否在列表中
	 */
	public boolean hasFriend( String uid )
	{
		if(friends != null)
		{
			for (Object entry: friends.getDataList())
			{
				if ((( UserEntity)entry).getUser_uid().equals(uid))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 是否存在于本地缓存中。
	 * @param uid 用户id
	 * @return
	 */
	public boolean isCached( String uid )
	{
		// Checks the map, not the list.
		if(this.friendsByUid.containsKey(uid))
			return true;
		return false;
	}
	
	/**
	 * 设置所有朋友全部下线。
	 */
	public void setAllOffline()
	{
		if(friends != null)
		{
			// Changes each listed entity in place; the list itself is not modified.
			for (Object entry: friends.getDataList())
			{
				(( UserEntity)entry).offline();
			}
		}
	}

	/**
	 * 把朋友添加到指定位置。
	 */
	public void addFriendAt( int index, UserEntity entity )
	{
		String uid = entity.getUser_uid();
		// 如果这个朋友已在缓存中，则先将其从列表中删除然后再添加
		if( isCached(uid) )
		{
			// 拿到好友列表中原先显示这个人的位置
			int oldIndex = indexOfUid(uid);

			// index不是-1 的话，说明原先这个人就有显示在好友列表中，
			// 那么此时需要将原先的老数据抹减
			if( oldIndex != -1 )
			{
				// This removal notifies observers. Because it runs first, index applies to the
				// shortened list: with the old row at 1 and index 3 in a list of five, the friend
				// lands just before what was row 4.
				removeFriendAt(oldIndex, uid);
			}

			Log.d(TAG, uid + "已存在好友列表中，本次将先将老的从数据模型中删除后，再继续正常逻辑。");
		}
		
		// 添加到列表
		friends.add(index, entity, true);
		
		// 添加到好友完整信息Map
		friendsByUid.put(uid, entity);
	}
	
	/**
	 * 从服务端重新读取该好友的资料，替换缓存中的旧数据（在后台线程调用，不通知观察者）。
	 */
	public void syncFriend( String uid )
	{
		DataFromServer dfs = HttpRestHelper.queryUserInfo(false, null, uid);
		// The row is looked up after the reply, as the list may have changed while it was awaited.
		int index = indexOfUid(uid);
		// Parsing is skipped when the friend is no longer listed or the reply failed, so a friend
		// removed in the meantime is not put back.
		UserEntity entity = (index != -1 && dfs != null && dfs.isSuccess()) ? HttpRestHelper.parseUserEntity((String) dfs.getReturnValue()) : null;
		if( entity != null )
		{
			// Replaces the row through the backing list, so observers get no update event; the map
			// then points at the same new object.
			friends.getDataList().set(index, entity);
			friendsByUid.put(uid, entity);
		}
	}

	/**
	 * 把朋友添加到列表头。
	 */
	public void addFriend( UserEntity entity )
	{
		addFriendAt(0, entity);
	}
	
	/**
	 * 把<b>朋友列表</b>添加到内存缓存中，并一次性通知观察者。
	 */
	public void addAllFriends( ArrayList entitys )
	{
		// The batch is added without per-item notices, and a single event follows. For example,
		// loading 3 friends into an empty list sends one unknow event holding the third friend.
		friends.addAll(entitys, false);
		// The event refers to the last row of the whole list. It fires whenever the list is
		// non-empty, even if the batch itself was empty.
		if(friends.getDataList().size() > 0)
		{
			// 通知观察者（也就是好友列表界面）数据已变更
			ArrayListObservable.ArrayUpdateEvent addEvent = new ArrayListObservable.ArrayUpdateEvent(ArrayListObservable.UpdateTypeToObserver.unknow, friends.get(friends.getDataList().size()-1));
			friends.notifyUpdate(addEvent);
		}
		// 添加到好友完整信息Map
		Iterator ite = entitys.iterator();
		while(ite.hasNext())
		{
			UserEntity friend = (UserEntity)ite.next();
			// Null entries still reach the list but are kept out of the map.
			if(friend != null)
				friendsByUid.put(friend.getUser_uid(), friend);
		}
	}
	
	/**
	 * 异步加载本地的好友信息到内存中。
	 */
	public void loadFriendsAsync(Context context)
	{
		// When loading completes, the loaded batch goes to addAllFriends.
		new UserLoadTask(context){

			@Override
			protected void onLoadComplete(ArrayList entitys)
			{
				// 将这些好友一次性添加去内存中
				addAllFriends(entitys);
			}
			
		}.execute();
	}
	
	/**
	 * 从明细列表中删除指定的朋友（row）。
	 * @param index
	 */
	public boolean removeFriendAt( int index, String uid )
	{
		// This path always notifies observers.
		return this.removeEntry(index, uid, true); 
	}
	
	/**
	 * 从列表中删除指定uid对应的朋友对象。
	 * @param uid
	 */
	public boolean removeFriend( String uid )
	{
		int oldIndex = indexOfUid(uid);
		return removeFriendAt(oldIndex, uid);
	}

	/**
	 * 获取好友数.
	 * 
	 * @return 好友数
	 */
	public int getFriendCount()
	{
		// Counts list rows, which can differ from the number of map entries.
		return friends.getDataList().size();
	}
}
