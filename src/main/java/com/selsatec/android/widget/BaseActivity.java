/*
 * Common base activity with shortcuts: a string resource lookup, a self reference for inner
 * classes, and the shared AppComponents from the MyApplication singleton.
 */
package com.selsatec.android.widget;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.selsatec.chat.MyApplication;

import app.config.AppComponents;

/**
 * 本项目所有Activity的最底层基类。
 */
public abstract class BaseActivity extends AppCompatActivity
{
	/**
	 * 获得对应id的字符串。
	 *
	 * @param resId 字符串的id。
	 * @return 对应id的字符串。
	 */
	public String getResourceString(int resId)
	{
		return getResources().getString(resId);
	}

	/**
	 * 返回本Activity自身（便于在内部类中引用）。
	 */
	public Activity getThisActivity()
	{
		return this;
	}

	/**
	 * 应用组件（当前用户及各缓存），即MyApplication的getAppComponent()。
	 */
	public AppComponents getAppComponent()
	{
		// Read from the application singleton rather than from this activity's context.
		return MyApplication.getInstance().getAppComponent();
	}
}
