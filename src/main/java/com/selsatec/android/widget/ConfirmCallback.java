package com.selsatec.android.widget;

/**
 * 确认对话框按钮的回调。
 */
public interface ConfirmCallback
{
	/**
	 * @param attachment 随回调带回的数据（可能为null）。
	 */
	void onConfirm(Object attachment);
}
