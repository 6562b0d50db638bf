/*
 * Base activity that fixes the creation order and manages an optional custom title bar. onCreate
 * requests window features, runs the platform onCreate, then onPreSetup, then setupPage, which
 * calls parseIntent, initViews and initListeners in that order. Each setContentView override looks
 * up the title bar by titleBarId, so a subclass must set that id before setting content. setTitle
 * writes both the custom bar and the platform title.
 */
package com.selsatec.android.widget;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.common.MainIntents;

/**
 * Activity基类（初始化的共性功能处理统一放在此处）。
 */
public abstract class ActivityRoot extends BaseActivity
{
	/** 返回时是否回到首页的标识（默认为false）。 */
	protected boolean backToHome = false;
	/** 自定义的标题栏控件。*/
	private CustomeTitleBar titleBar = null;
	/**
	 * The value -1 means no custom title bar; findTitleBar then leaves titleBar null.
	 */
	protected int titleBarId = -1;

	/**
	 * 获得标题栏控件的引用。
	 * 
	 * @return 标题栏控件对象。
	 */
	public CustomeTitleBar getTitleBar() {
		return titleBar;
	}

	/**
	 * 加载页面元素。
	 * <p>
	 * 本方法从onCreate()中被调用，内部的调用顺序是固定的。
	 * </p>
	 * 
	 */
	protected void setupPage(Bundle savedInstanceState)
	{
		//获得intent参数。
		parseIntent();
		
		// 初始化各个views等
		initViews(savedInstanceState);
		
		// 初始化相关监听器等
		initListeners();
	}
	
	protected void findTitleBar() 
	{
		if (titleBarId != -1)
		{
			titleBar = (CustomeTitleBar) this
					.findViewById(titleBarId);
		}
	}
	
	/**
	 * 获得intent参数。
	 */
	protected void parseIntent()
	{}

	@Override
	public void onBackPressed()
	{
		// With backToHome set, the home intent is started and super is not called, so this
		// activity is not finished here.
		if (backToHome)
		{
			startActivity(MainIntents.createHomeIntent());
			return;
		}
		super.onBackPressed();
	}
	
	/**
	 * 初始化所有页面控件("初始化"中初始化各控件引用、控件属性设置等)。
	 */
	protected void initViews(Bundle savedInstanceState)
	{}

	/**
	 * 初始化所有页面控件监听器("初始化"中初始化各控件监听器等)。
	 */
	protected void initListeners()
	{}

	//------------------------ 以下是可覆盖修改的方法 ----------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Runs before super.onCreate and before any content is set, since window features must be
		// requested before content is added.
		requestFeatures();
		
		super.onCreate(savedInstanceState);
		
		//页面加载前处理。
		onPreSetup();

		//页面加载。
		setupPage(savedInstanceState);
	}

	/**
	 * 在Activity实际加载页面前的处理。
	 */
	protected void onPreSetup()
	{}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}

	protected void requestFeatures() 
	{
		// 不使用系统内置的标题栏。
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	//---------------封装setContentView----------------------------------------
			@Override
			public void setContentView(int layoutResId)
			{
				//注意：当layoutResId的内容不包含标题栏自定义控件时（即不使用自定义标题栏），
				//         这样titleBar对象将为空，所以在使用它之前一定要验证是否为null，否则
				//         会出现NullPointerException哦。
				super.setContentView(layoutResId);
				// The lookup must follow super.setContentView, since the title bar view exists
				// only once the content is installed.
				findTitleBar();
			}

			@Override
			public void setContentView(View view)
			{
				super.setContentView(view);
				findTitleBar();
			}

			@Override
			public void setContentView(View view, ViewGroup.LayoutParams params)
			{
				super.setContentView(view, params);
				findTitleBar();
			}
			
			@Override
			public void setTitle(CharSequence text)
			{
				//也同时设置自定义的标题。
				if (titleBar != null)
				{
					titleBar.getTitleView().setText(text);
				}
				
				//下面代码保持原样。
				super.setTitle(text);
			}
			
			@Override
			public void setTitle(int title) 
			{
				//也同时设置自定义的标题。
				if (titleBar != null)
				{
					// Resolves the string resource so the custom bar shows the same text the
					// platform title receives.
					titleBar.getTitleView().setText(this.getText(title));
				}
				
				//调用父的保持原样。
				super.setTitle(title);
			}
}
