/*
 * Wraps an ArrayList and, after each change made through its methods with notifying on, marks
 * itself changed and passes an ArrayUpdateEvent to every registered Observer. Single adds report
 * the added item and removes report the removed one, while addAll and clear report a null item, so
 * observers must accept null. Changes made to the list from getDataList reach no observer unless
 * the caller calls notifyUpdate.
 */
package com.selsatec.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

/**
 * 可被观察的ArrayList：数据变动（需要通知时）以{@link ArrayUpdateEvent}通知所有观察者。
 */
public class ArrayListObservable<T> extends Observable
{
	/** 数据变动的类型。 */
	public enum UpdateTypeToObserver
	{
		add, remove, unknow
	}

	/** 通知给观察者的数据变动事件。 */
	public static class ArrayUpdateEvent
	{
		private final UpdateTypeToObserver updateType;
		private final Object item;

		public ArrayUpdateEvent(UpdateTypeToObserver updateType, Object item)
		{
			this.updateType = updateType;
			this.item = item;
		}

		public UpdateTypeToObserver getUpdateType()
		{
			return updateType;
		}

		/** 变动涉及的数据项（可能为null）。 */
		public Object getItem()
		{
			return item;
		}
	}

	private final ArrayList<T> dataList = new ArrayList<T>();

	/**
	 * Returns the live list itself, so edits through it skip notification.
	 */
	public ArrayList<T> getDataList()
	{
		return dataList;
	}

	public T get(int index)
	{
		return dataList.get(index);
	}

	public int size()
	{
		return dataList.size();
	}

	/** 加到末尾并通知观察者。 */
	public void add(T item)
	{
		add(dataList.size(), item, true);
	}

	public void add(int index, T item, boolean notifyObservers)
	{
		dataList.add(index, item);
		if (notifyObservers)
			notifyUpdate(new ArrayUpdateEvent(UpdateTypeToObserver.add, item));
	}

	public void addAll(Collection<? extends T> items, boolean notifyObservers)
	{
		dataList.addAll(items);
		if (notifyObservers)
			notifyUpdate(new ArrayUpdateEvent(UpdateTypeToObserver.add, null));
	}

	public T remove(int index, boolean notifyObservers)
	{
		T removed = dataList.remove(index);
		if (notifyObservers)
			notifyUpdate(new ArrayUpdateEvent(UpdateTypeToObserver.remove, removed));
		return removed;
	}

	public void clear(boolean notifyObservers)
	{
		dataList.clear();
		if (notifyObservers)
			notifyUpdate(new ArrayUpdateEvent(UpdateTypeToObserver.remove, null));
	}

	public void notifyUpdate(ArrayUpdateEvent event)
	{
		// setChanged must come first, because Observable.notifyObservers does nothing while the
		// changed flag is unset.
		setChanged();
		notifyObservers(event);
	}

	public void addChangeObserver(Observer observer)
	{
		addObserver(observer);
	}

	public void removeChangeObserver(Observer observer)
	{
		deleteObserver(observer);
	}
}
