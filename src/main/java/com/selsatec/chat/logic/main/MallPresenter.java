/*
 * Tracks whether the mall tab is selected and calls getMallContext on the app component when the
 * tab is selected, and again on each resume while it stays selected. The returned value is
 * discarded, so only the call's effect matters.
 */
package com.selsatec.chat.logic.main;

import android.app.Activity;

import com.selsatec.chat.MyApplication;

/**
 * 首页“商城”页面的控制器：切换到本页或回到前台时准备好商城的运行时信息（MallContext）。
 */
public class MallPresenter
{
	private final Activity activity;
	private boolean selected = false;

	public MallPresenter(Activity activity)
	{
		this.activity = activity;
	}

	public void onTabSelected()
	{
		selected = true;
		MyApplication.from(activity).getAppComponent().getMallContext();
	}

	public void onTabUnselected()
	{
		selected = false;
	}

	public void onResume()
	{
		if (selected)
			MyApplication.from(activity).getAppComponent().getMallContext();
	}
}
