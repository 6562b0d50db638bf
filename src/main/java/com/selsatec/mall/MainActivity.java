/*
 * Deprecated mall home screen that shows MainFragment in contentLayout, hides the title bar's back
 * button and sets backToHome. After placing the fragment it creates and initializes a
 * SessionManager.
 */
package com.selsatec.mall;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;

import session.SessionManager;

/**
 * 商城主页面。
 * 
 */
@Deprecated
public class MainActivity extends ActivityRoot
{
	private SessionManager sessionManager = null;
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		titleBarId = R.id.common_mall_main_activity_titleBar;
		setContentView(R.layout.common_mall_main_activity);
		
		setTitle(R.string.common_mall_main_title);
		backToHome = true;
		getTitleBar().setLeftBackButtonVisible(false);
		getTitleBar().setLeftBackButtonVisible(false);
		
		MainFragment mainFragment = new MainFragment();		
		// replace swaps out any fragment already in contentLayout rather than stacking another on
		// top.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, mainFragment).commit();
		
		sessionManager = new SessionManager(this);
		sessionManager.init();
	}
}
