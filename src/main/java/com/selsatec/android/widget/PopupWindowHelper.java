/*
 * Applies two shared settings to a PopupWindow: no clipping to the screen area, and dismissal on
 * outside touches.
 */
package com.selsatec.android.widget;

import android.widget.PopupWindow;

/**
 * PopupWindow的通用设置。
 */
public class PopupWindowHelper
{
	/**
	 * 允许窗体超出屏幕的可用区域（盖住系统栏，全屏半透明背景的弹出面板需要），点外部可关闭。
	 */
	public static void setupPopupWindow(PopupWindow popupWindow)
	{
		popupWindow.setClippingEnabled(false);
		popupWindow.setOutsideTouchable(true);
	}
}
