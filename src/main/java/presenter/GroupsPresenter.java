package presenter;

import android.app.Activity;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.sns_group.GroupsFragment;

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
		MyApplication.getInstance().getAppComponent().getGroupsProvider().loadGroupsAsync(activity);
	}
}
