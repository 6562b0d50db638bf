package com.selsatec.chat.cache;

import app.common.ObserverList;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observer;

/**
 * 加好友请求：尚未处理的请求（请求者uid→昵称）、未读请求数和最新请求的时间。
 * 变化时以未读数通知观察者（“新的朋友”条目和首页角标）。
 */
public class FriendRequestsProvider
{
	private final Map<String, String> pendingRequests = new LinkedHashMap<>();
	private final ObserverList observers = new ObserverList();
	private int unreadCount = 0;
	private long latestRequestTime = 0;

	public void addObserver(Observer observer)
	{
		observers.addObserver(observer);
	}

	public void removeObserver(Observer observer)
	{
		observers.removeObserver(observer);
	}

	/**
	 * 记下一个请求：unreadIncrement加到未读数上，pending为true时该请求计为尚未处理。
	 */
	public synchronized void addRequest(String uid, String nickname, long time, int unreadIncrement, boolean pending, boolean notifyObservers)
	{
		if (pending && uid != null)
			pendingRequests.put(uid, nickname);
		unreadCount += unreadIncrement;
		latestRequestTime = Math.max(latestRequestTime, time);
		if (notifyObservers)
			observers.notifyObservers(unreadCount);
	}

	/** 对方拒绝了请求：不再是尚未处理的请求 */
	public synchronized void markRejected(String uid, String nickname)
	{
		pendingRequests.remove(uid);
		observers.notifyObservers(unreadCount);
	}

	public synchronized boolean hasPendingRequest(String uid)
	{
		return uid != null && pendingRequests.containsKey(uid);
	}

	/** 请求列表已看过：未读数清零 */
	public synchronized void resetAddFriendCount()
	{
		unreadCount = 0;
		observers.notifyObservers(unreadCount);
	}

	public synchronized int getUnreadCount()
	{
		return unreadCount;
	}

	public synchronized long getLatestRequestTime()
	{
		return latestRequestTime;
	}
}
