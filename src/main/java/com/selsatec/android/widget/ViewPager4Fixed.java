/*
 * A ViewPager that catches IllegalArgumentException from touch handling, logs it and reports the
 * event as not handled, so the exception does not propagate.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 修正了多点触控时ViewPager偶发"pointerIndex out of range"异常的ViewPager。
 */
public class ViewPager4Fixed extends ViewPager
{
	public ViewPager4Fixed(Context context)
	{
		super(context);
	}

	public ViewPager4Fixed(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			Log.w(ViewPager4Fixed.class.getSimpleName(), e);
			// Returning false means the event is not intercepted, so child views keep receiving
			// it.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			Log.w(ViewPager4Fixed.class.getSimpleName(), e);
			// Returning false tells the parent that the event was not consumed.
			return false;
		}
	}
}
