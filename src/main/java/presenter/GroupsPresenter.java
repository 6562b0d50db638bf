/*
 * Loads the group list from the server when the page is initialized and again each time its tab is
 * selected. The load runs in a GroupLoadTask, whose completion hook refills the application's
 * groups provider.
 */
package presenter;

import android.app.Activity;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.sns_group.GroupsFragment;

import java.util.ArrayList;

import chattask.GroupLoadTask;

/**
 * 群组列表页面的控制器：初始化及切换到本页时从服务端重新加载群组列表（列表界面经GroupsViewModel观察缓存而刷新）。
 */
public class GroupsPresenter
{
	protected Activity activity;
	protected GroupsFragment fragment;

	public GroupsPresenter(Activity activity, GroupsFragment fragment)
	{
		this.activity = activity;
		this.fragment = fragment;
	}

	public void init()
	{
		refreshData();
	}

	public void onTabSelected()
	{
		refreshData();
	}

	protected void refreshData()
	{
		// the server's list replaces the one loaded on connect (appending it again would list each group twice)
		new GroupLoadTask(activity)
		{
			@Override
			protected void onLoadComplete(ArrayList groupList)
			{
				GroupOwnership groups = MyApplication.getInstance().getAppComponent().getGroupsProvider();
				// The argument tells clear whether the server returned an empty list; clearing has
				// to happen before addAllGroups.
				groups.getGroups().clear(groupList.isEmpty());
				groups.addAllGroups(groupList);
			}
		}.execute();
	}
}
