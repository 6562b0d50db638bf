/*
 * Hosts the group list: a GroupsFragment fills the content area, and a GroupsPresenter built
 * around it, with an empty refreshData, drives it. The intent's first argument, when present, sets
 * isTopLevel; a top-level screen returns to home and hides the back button.
 */
package com.selsatec.chat.logic.sns_group;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;

import app.intent.ActivityIntents;
import presenter.GroupsPresenter;

import java.util.ArrayList;

public class GroupsActivity extends ActivityRoot
{
	private GroupsFragment groupsFragment = null;
	private GroupsPresenter fragmentHelper = null;
	private boolean isTopLevel = true;
	
	@Override
	protected void parseIntent()
	{
		// With no arguments, isTopLevel keeps its default of true.
		ArrayList args = ActivityIntents.parseGroupsArgs(getIntent());
		if(args.size() > 0)
		{
			this.isTopLevel = (Boolean) args.get(0);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.titleBarId = R.id.groupchat_groups_list_view_titleBar;
		
		this.setContentView(R.layout.groupchat_groups_activity);
		this.setTitle("群聊");
		this.backToHome = isTopLevel;
		this.getTitleBar().setLeftBackButtonVisible(!isTopLevel);

		this.groupsFragment = new GroupsFragment();
		
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.contentLayout, this.groupsFragment);
		transaction.commit();

		// 接管逻辑
		this.fragmentHelper = new GroupsPresenter(this
				, groupsFragment)
		{
			@Override
			protected void refreshData()
			{
				
			}
		};
		
		// commit only schedules the fragment transaction; the presenter is built and initialised
		// in the same call.
		this.fragmentHelper.init();
	}

}
