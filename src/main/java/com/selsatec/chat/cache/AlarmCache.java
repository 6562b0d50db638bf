package com.selsatec.chat.cache;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.sqlite.AlarmsHistoryTable;

import alarm.AlarmItem;

/**
 * 首页“消息”列表（最近聊天等提醒）的内存缓存。每条提醒由类型（4 好友聊天、8 临时聊天、9 群聊 ...）
 * 和数据id（uid或gid）确定；列表的本地记录保存在AlarmsHistoryTable中。
 */
public class AlarmCache
{
	private static final String TAG = "b";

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
		{
			try
			{
				count += Integer.parseInt(alarms.get(i).getFlagNum());
			}
			catch (NumberFormatException e)
			{
				// 没有未读数
			}
		}
		return count;
	}

	public AlarmItem getAlarm(int alarmType, String dataId)
	{
		int i = indexOf(alarmType, dataId);
		return i >= 0 ? alarms.get(i) : null;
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
