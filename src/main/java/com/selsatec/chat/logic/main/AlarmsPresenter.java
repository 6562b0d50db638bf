package com.selsatec.chat.logic.main;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.selsatec.chat.logic.alarm.impl.AlarmsViewModel;

/**
 * 首页“消息”页面的控制器：切换到本页时重新发布提醒列表和未读数（界面经AlarmsViewModel刷新）。
 */
public class AlarmsPresenter
{
	private final FragmentActivity activity;

	public AlarmsPresenter(FragmentActivity activity)
	{
		this.activity = activity;
	}

	public void onTabSelected()
	{
		AlarmsViewModel viewModel = new ViewModelProvider(activity).get(AlarmsViewModel.class);
		viewModel.reloadAlarms();
		viewModel.refreshUnreadCount();
	}
}
