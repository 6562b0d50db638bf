package com.selsatec.chat.cache;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.sqlite.AlarmsHistoryTable;

import alarm.AlarmItem;
import util.StringUtils;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.im.dto.MsgBody4Group;

/**
 * 首页“消息”列表（最近聊天等提醒）的内存缓存。每条提醒由类型（4 好友聊天、8 临时聊天、9 群聊 ...）
 * 和数据id（uid或gid）确定；列表的本地记录保存在AlarmsHistoryTable中。
 */
public class AlarmCache
{
	private static final String TAG = "AlarmCache";

	private final ArrayListObservable<AlarmItem> alarms = new ArrayListObservable<>();

	public ArrayListObservable<AlarmItem> getAlarmsData()
	{
		return alarms;
	}

	/**
	 * @return 提醒在列表中的位置，没有时返回-1
	 */
	public int indexOf(int alarmType, String dataId)
	{
		for (int i = 0; i < alarms.size(); i++)
		{
			AlarmItem a = alarms.get(i);
			if (a.getAlarmType() == alarmType && a.getDataId() != null && a.getDataId().equals(dataId))
				return i;
		}
		return -1;
	}

	/**
	 * @return 列表中所有提醒的未读数之和（flagNum不是数字的按0计）
	 */
	public int getUnreadCount()
	{
		int count = 0;
		for (int i = 0; i < alarms.size(); i++)
			count += StringUtils.parseIntOrDefault(alarms.get(i).getFlagNum(), 0);
		return count;
	}

	public AlarmItem getAlarm(int alarmType, String dataId)
	{
		int i = indexOf(alarmType, dataId);
		return i >= 0 ? alarms.get(i) : null;
	}

	/**
	 * @return 提醒中保存的头像文件名，没有该提醒时返回null
	 */
	public String getAvatarFileName(int alarmType, String dataId)
	{
		AlarmItem a = getAlarm(alarmType, dataId);
		return a != null ? a.getAvatarFileName() : null;
	}

	/**
	 * 更新提醒显示的最新消息预览与时间，并保存到本地记录；没有该提醒时不做处理。
	 */
	public void updateLatestMessage(int alarmType, String dataId, String content, long date, boolean notifyObservers)
	{
		AlarmItem a = getAlarm(alarmType, dataId);
		if (a == null)
			return;
		a.setAlarmContent(content);
		a.setDate(date);
		saveAndNotify(a, notifyObservers);
	}

	/**
	 * 更新提醒显示的标题（昵称）与头像文件名，并保存到本地记录；没有该提醒时不做处理。
	 */
	public void updateTitleAndSubAt(int alarmType, String dataId, String title, String avatarFileName, boolean notifyObservers)
	{
		AlarmItem a = getAlarm(alarmType, dataId);
		if (a == null)
			return;
		a.setTitle(title);
		a.setAvatarFileName(avatarFileName);
		saveAndNotify(a, notifyObservers);
	}

	/** 把提醒的改动保存到本地记录（失败只记日志），需要时通知观察者。 */
	private void saveAndNotify(AlarmItem a, boolean notifyObservers)
	{
		try
		{
			AlarmsHistoryTable.getInstance(MyApplication.getInstance()).updateRecord(a);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		if (notifyObservers)
			alarms.notifyUpdate(new ArrayListObservable.ArrayUpdateEvent(ArrayListObservable.UpdateTypeToObserver.unknow, a));
	}

	/**
	 * 世界频道收到一条消息：更新（没有时新建）世界频道的提醒，未读数加上unread。
	 */
	public void addWorldChatMessage(MsgBody4Group body, int unread)
	{
		addGroupChatMessage(body.getTy(), GroupEntity.DEFAULT_GROUP_ID_FOR_BBS, null, body.getNickName(), body.getM(), 0, unread, false);
	}

	/** 群聊收到一条消息：该群的提醒（类型9），内容前加发送者昵称。 */
	public void addGroupChatMessage(int msgType, String gid, String ownerId, String nickName, String content, long last_time, int unread, boolean atMe)
	{
		GroupEntity g = GroupEntity.isWorldChat(gid) ? GroupOwnership.createWorldChannel()
				: MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(gid);
		addChatMessage(9, gid, g != null ? g.getG_name() : gid, nickName != null ? nickName + ": " + content : content, last_time, unread, atMe);
	}

	/**
	 * 登录后读入本用户保存在AlarmsHistoryTable中的提醒记录（最新的在前）。
	 */
	public void loadHistory(Context context)
	{
		for (Object a : AlarmsHistoryTable.getInstance(context).queryList(AlarmsHistoryTable.FindHistotyType.IncludeAll))
			alarms.add(0, (AlarmItem) a, false);
		alarms.notifyUpdate(new ArrayListObservable.ArrayUpdateEvent(ArrayListObservable.UpdateTypeToObserver.unknow, null));
	}

	/**
	 * 会话（4单聊、8临时聊天、9群聊）收到一条消息：更新（没有时新建，标题为title）该会话提醒的最新消息、时间与
	 * 未读数（加上unread），并把它移到列表最前；last_time<=0时用当前时间。
	 */
	public void addChatMessage(int alarmType, String dataId, String title, String content, long last_time, int unread, boolean atMe)
	{
		Context context = MyApplication.getInstance();
		AlarmItem a = getAlarm(alarmType, dataId);
		boolean isNew = a == null;
		if (isNew)
		{
			a = new AlarmItem();
			a.setAlarmType(alarmType);
			a.setDataId(dataId);
			a.setTitle(title);
			a.setFlagNum("0");
		}
		else
			alarms.remove(indexOf(alarmType, dataId), false);
		a.setFlagNum(String.valueOf(StringUtils.parseIntOrDefault(a.getFlagNum(), 0) + unread));
		a.setAlarmContent(content);
		a.setDate(last_time > 0 ? last_time : System.currentTimeMillis());
		if (atMe)
			a.setAtMe(true);
		alarms.add(0, a, false);
		try
		{
			if (isNew)
				AlarmsHistoryTable.getInstance(context).insertRecord(a);
			else
				AlarmsHistoryTable.getInstance(context).updateRecord(a);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		alarms.notifyUpdate(new ArrayListObservable.ArrayUpdateEvent(
				isNew ? ArrayListObservable.UpdateTypeToObserver.add : ArrayListObservable.UpdateTypeToObserver.unknow, a));
	}

	/**
	 * 把提醒的未读数设为指定值（进入聊天界面时清零），并保存到本地记录；没有该提醒时不做处理。
	 */
	public void resetUnread(int alarmType, String dataId, int unread, boolean notifyObservers)
	{
		AlarmItem a = getAlarm(alarmType, dataId);
		if (a == null)
			return;
		a.setFlagNum(String.valueOf(unread));
		saveAndNotify(a, notifyObservers);
	}

	/**
	 * 把类型为alarmType、数据id为dataId（可为null）的提醒的未读数加上delta（不小于0），并保存到本地记录；
	 * 没有该提醒时不做处理。
	 */
	public void setCountByKey(int alarmType, String dataId, int delta)
	{
		for (int i = 0; i < alarms.size(); i++)
		{
			AlarmItem a = alarms.get(i);
			if (a.getAlarmType() != alarmType || !java.util.Objects.equals(a.getDataId(), dataId))
				continue;
			a.setFlagNum(String.valueOf(Math.max(0, StringUtils.parseIntOrDefault(a.getFlagNum(), 0) + delta)));
			saveAndNotify(a, true);
			return;
		}
	}

	public boolean isAlwaysTop(int alarmType, String dataId)
	{
		AlarmItem a = getAlarm(alarmType, dataId);
		return a != null && a.isAlwaysTop();
	}

	/**
	 * @return 数据id为dataId的任一提醒（不论类型）已置顶时返回true
	 */
	public boolean isAnyAlwaysTop(String dataId)
	{
		for (int i = 0; i < alarms.size(); i++)
		{
			AlarmItem a = alarms.get(i);
			if (a.isAlwaysTop() && dataId != null && dataId.equals(a.getDataId()))
				return true;
		}
		return false;
	}

	/**
	 * 设置/取消提醒的置顶并保存到本地记录；置顶时没有该提醒则以title为标题新建一条放到列表最前。
	 */
	public static void setAlwaysTopNow(Context context, boolean alwaysTop, int alarmType, String dataId, String title)
	{
		AlarmCache cache = MyApplication.from(context).getAppComponent().getAlarmCache();
		AlarmItem a = cache.getAlarm(alarmType, dataId);
		boolean isNew = a == null;
		if (isNew && !alwaysTop)
			return;
		if (isNew)
		{
			a = new AlarmItem();
			a.setAlarmType(alarmType);
			a.setDataId(dataId);
			a.setTitle(title);
			a.setFlagNum("0");
			a.setDate(System.currentTimeMillis());
			cache.alarms.add(0, a, false);
		}
		a.setAlwaysTop(alwaysTop);
		try
		{
			if (isNew)
				AlarmsHistoryTable.getInstance(context).insertRecord(a);
			else
				AlarmsHistoryTable.getInstance(context).updateAlwaysTop(a);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		cache.alarms.notifyUpdate(new ArrayListObservable.ArrayUpdateEvent(
				isNew ? ArrayListObservable.UpdateTypeToObserver.add : ArrayListObservable.UpdateTypeToObserver.unknow, a));
	}

	/**
	 * 删除群的提醒及其本地记录（退群或解散后），不清除聊天消息。
	 */
	public void removeGroupAlarm(String gid)
	{
		removeAlarmAt(MyApplication.getInstance(), indexOf(9, gid), true, false, false);
	}

	/**
	 * 删除列表中指定位置的提醒及其本地记录，并按需清除该会话的聊天消息（内存和/或本地库）。
	 * 无效的位置不做任何处理。
	 *
	 * @return true表示已删除
	 */
	public boolean removeAlarmAt(Context context, int index, boolean notifyObservers, boolean clearMessagesInCache, boolean clearMessagesInDb)
	{
		if (index < 0 || index >= alarms.size())
			return false;
		AlarmItem removed = alarms.remove(index, notifyObservers);
		try
		{
			AlarmsHistoryTable.getInstance(context).deleteRecord(removed.getAlarmType(), removed.getDataId());
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		deleteAlarmData(context, removed.getAlarmType(), removed.getDataId(), clearMessagesInCache, clearMessagesInDb);
		return true;
	}

	/**
	 * 清除一个会话的聊天消息：群聊（类型9）在群聊缓存中，其余在单聊缓存中。
	 */
	public static void deleteAlarmData(Context context, int alarmType, String dataId, boolean clearMessagesInCache, boolean clearMessagesInDb)
	{
		if (!clearMessagesInCache && !clearMessagesInDb)
			return;
		MessageCache messages = alarmType == 9
				? MyApplication.from(context).getAppComponent().getGroupChatMessages()
				: MyApplication.from(context).getAppComponent().getSingleChatMessages();
		if (clearMessagesInCache)
			messages.refreshObservable(context, dataId, clearMessagesInDb, true);
		else
			messages.clearHistory(context, dataId);
	}
}
