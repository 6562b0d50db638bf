/*
 * Sets up the contact list screen. initViews sets the layout, title and title-bar button, places a
 * FriendListFragment with its letter index bar shown into the content layout, then hands that
 * fragment to a ContactListController and initialises it.
 */
package com.selsatec.chat.logic.contact;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;

import controller.ContactListController;

/**
 * 好友列表界面。
 *
 */
public class FriendListActivity extends ActivityRoot
{
	private ContactListController controller = null;
	private FriendListFragment fragment = null;
	
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
		titleBarId = R.id.contact_list_activity_titleBar;
        this.setContentView(R.layout.contact_list_activity);
        //***********************************************************************
        //** 设置TitleBar中间的标题文字。
        setTitle(R.string.portal_activity_partner);
		backToHome = true;

		//***********************************************************************
		//** 设置TitleBar（标题栏）导航按钮。
		getTitleBar().setLeftBackButtonVisible(false);

		//**** 用这个FriendListFragment来添加列表UI
		fragment = new FriendListFragment().setIndexBarVisible(true);
        // commit() is asynchronous, so the fragment's views may not exist yet when the controller
        // below is created and initialised.
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.contentLayout, fragment)
                .commit();

        controller = new ContactListController(this, fragment);
        controller.init();
	}
}
