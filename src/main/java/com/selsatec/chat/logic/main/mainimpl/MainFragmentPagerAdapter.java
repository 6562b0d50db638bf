/*
 * Serves pager pages straight from a list given at construction: the page count is the list size
 * and page n is element n.
 */
package com.selsatec.chat.logic.main.mainimpl;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页的页面适配器：按位置给出固定的几个页面（Fragment）。
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter
{
	private final List<Fragment> fragments;

	public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments)
	{
		super(fm);
		// The list is kept by reference, so changes made to it later change what getItem and
		// getCount return. A position at or beyond its size throws IndexOutOfBoundsException.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}
}
