package com.selsatec.chat.cache;

import app.common.ObserverList;

import java.util.Observer;

/**
 * 首页“通讯录”页签上的好友请求角标：数目与是否显示；变化时通知观察者（首页）。
 */
public class BadgeManager
{
	private final ObserverList observers = new ObserverList();
	private int count = 0;
	private boolean visible = false;

	public void addObserver(Observer observer)
	{
		observers.addObserver(observer);
	}

	public void removeObserver(Observer observer)
	{
		observers.removeObserver(observer);
	}

	/** 数目加上delta（不小于0） */
	public synchronized void updateBadge(int delta, boolean notifyObservers)
	{
		setBadge(Math.max(0, count + delta), notifyObservers);
	}

	public synchronized void setBadge(int count, boolean notifyObservers)
	{
		this.count = count;
		if (notifyObservers)
			observers.notifyObservers(this);
	}

	public synchronized void setBadgeVisible(boolean visible)
	{
		this.visible = visible;
		observers.notifyObservers(this);
	}

	public synchronized int getCount()
	{
		return count;
	}

	public synchronized boolean isVisible()
	{
		return visible;
	}
}
