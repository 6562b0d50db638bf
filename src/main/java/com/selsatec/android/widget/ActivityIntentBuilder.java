/*
 * Keeps parallel lists of country codes and names, kept index-aligned by add, and maps a code to
 * its name through the index of the code's first occurrence.
 */
package com.selsatec.android.widget;

import java.util.ArrayList;

/**
 * 国家列表（代码与名称，按加入的顺序），商城的收货地址界面用它填充国家选择框。
 */
public class ActivityIntentBuilder
{
	private final ArrayList<String> codes = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();

	public void add(String code, String name)
	{
		codes.add(code);
		names.add(name);
	}

	public ArrayList<String> getCodes()
	{
		return codes;
	}

	public ArrayList<String> getNames()
	{
		return names;
	}

	/** 代码对应的国家名称，没有时原样返回代码。 */
	public String getCountryName(String code)
	{
		int i = codes.indexOf(code);
		return i >= 0 ? names.get(i) : code;
	}
}
