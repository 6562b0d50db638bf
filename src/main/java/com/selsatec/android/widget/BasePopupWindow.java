/*
 * Inflates the menu layout and lets the subclass wire its buttons in initContentViews before the
 * view is set. The window is shown full width over a half-transparent black background. A touch
 * released above the top of the popLayoutId view dismisses the window.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 从底部弹出的菜单式PopupWindow基类：子类在initContentViews中取得各按钮并设置监听器；
 * 点到popLayoutId对应区域之外时自动关闭。
 */
public abstract class BasePopupWindow extends PopupWindow
{
	/** 菜单项的点击监听器。 */
	protected View.OnClickListener listener;

	public BasePopupWindow(Activity activity, View.OnClickListener listener, int layoutResId, int popLayoutId)
	{
		super(activity);
		this.listener = listener;

		final View menuView = LayoutInflater.from(activity).inflate(layoutResId, null);
		// Called from this superclass constructor, so subclass fields are not yet initialised;
		// only the listener stored above is available.
		initContentViews(menuView);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));

		final View popLayout = menuView.findViewById(popLayoutId);
		menuView.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP && popLayout != null && event.getY() < popLayout.getTop())
				dismiss();
			return true;
		});
	}

	public View.OnClickListener getListener()
	{
		return listener;
	}

	/**
	 * 菜单布局填充后的回调（在构造方法中被调用）。
	 */
	protected abstract void initContentViews(View menuView);
}
