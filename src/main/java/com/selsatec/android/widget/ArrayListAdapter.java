/*
 * Base adapter whose rows live in an ArrayList filled by createListData during construction.
 * getCount, getItem and removeItem all read through getListData, so overriding that method changes
 * the source for all of them. setListData swaps the list and refreshes the view.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以ArrayList为数据源的列表Adapter基类，子类实现getView。
 * <p>
 * 数据在构造时由{@link #createListData()}取得；getCount/getItem都经由{@link #getListData()}读数据，
 * 子类可覆盖它改用别的数据源。
 */
public abstract class ArrayListAdapter extends BaseAdapter
{
	protected Activity activity;
	protected Context context;
	protected LayoutInflater layoutInflater;
	/** 列表项的布局资源id。 */
	protected int layoutResId;
	protected ArrayList listData;

	public ArrayListAdapter(Activity activity, int layoutResId)
	{
		this.activity = activity;
		this.context = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.layoutResId = layoutResId;
		// createListData runs inside this constructor, before subclass field initialisers have
		// run, so an override must not rely on subclass fields.
		this.listData = createListData();
	}

	/**
	 * 构造时提供初始数据，默认是一个空列表。
	 */
	protected ArrayList createListData()
	{
		return new ArrayList();
	}

	public ArrayList getListData()
	{
		return listData;
	}

	/**
	 * 设置数据并刷新列表。
	 */
	public void setListData(ArrayList listData)
	{
		this.listData = listData;
		notifyDataSetChanged();
	}

	public Context getContext()
	{
		return context;
	}

	public boolean isValidPosition(int position)
	{
		return position >= 0 && position < getCount();
	}

	/**
	 * 删除一项并刷新列表。
	 */
	public void removeItem(int position)
	{
		if (isValidPosition(position))
		{
			getListData().remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		ArrayList data = getListData();
		// A null list set through setListData counts as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getListData().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so an item's id changes when rows above it are removed.
		return position;
	}
}
