/*
 * Hosts the "more" tab: sets the layout and title, hides the title bar's back button, places a new
 * MyFragment into contentLayout, then creates and starts a MyPresenter kept in updateChecker.
 */
package com.selsatec.chat.logic.more;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;

import presenter.MyPresenter;

/**
 * 更多界面（包括：用户详细信息界面、系统关于界面）。
 */
public class MyActivity extends ActivityRoot {

	// 主功能Fragment
	private MyFragment contentFragment = null;

	private MyPresenter updateChecker = null;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		titleBarId = R.id.main_my_titleBar;
		this.setContentView(R.layout.main_my_activity);

		this.setTitle(R.string.portal_activity_more);
		backToHome = true;

		getTitleBar().setLeftBackButtonVisible(false);

		// 显示功能Fragment界面
		contentFragment = new MyFragment();
		// replace() swaps out any fragment already in contentLayout, and commit() schedules the
		// transaction rather than running it immediately.
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.contentLayout
		, contentFragment).commit();

		// The presenter is built with this activity and started once the fragment transaction has
		// been committed.
		updateChecker = new MyPresenter(this);
		updateChecker.start();
	}
}
