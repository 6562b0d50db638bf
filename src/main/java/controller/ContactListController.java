package controller;

import android.app.Activity;

import app.loader.FriendListLoader;

import com.selsatec.chat.logic.contact.FriendListFragment;

/**
 * 通讯录页面的控制器：初始化及切换到本页时从服务端重新加载好友列表（列表界面经FriendsViewModel观察缓存而刷新）。
 */
public class ContactListController
{
	protected Activity activity;
	protected FriendListFragment fragment;

	public ContactListController(Activity activity, FriendListFragment fragment)
	{
		this.activity = activity;
		this.fragment = fragment;
	}

	public void init()
	{
		refreshData();
	}

	/**
	 * Reloads on every selection, so each switch to this tab costs a request to the server.
	 */
	public void onTabSelected()
	{
		refreshData();
	}

	protected void refreshData()
	{
		// merges into the cache (the list was loaded on connect): new friends are added, online states refreshed
		new FriendListLoader(activity).execute();
	}
}
