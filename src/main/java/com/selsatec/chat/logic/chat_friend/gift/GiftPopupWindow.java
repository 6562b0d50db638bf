/*
 * Shows the gift panel as a popup that is as wide as its parent and taller than the display, with
 * a dimmed background, and closes on a touch released above the content area. It inflates the
 * layout first and then builds a GiftPanel whose findViewById searches that layout and whose
 * dismiss closes this window. Every public method forwards to that panel; loadData hands over
 * GiftManager's cached metadata without loading it, leaving loading to the panel's background
 * tasks.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.selsatec.android.widget.PopupWindowHelper;
import com.selsatec.chat.R;
import ui.ScreenUtils;

/**
 * 实体类功能说明：礼品面板tools的弹出窗口。
 *
 */
public class GiftPopupWindow
		extends
		PopupWindow
{
	// -------------------------------------------------------------------------
	private GiftPanel controller = null;
	private String userUid = null;
	private boolean simpleMode = false;
	private View contentView;

	public GiftPopupWindow(boolean simpleMode, Activity c, String userUid)
	{
		super(c);
		PopupWindowHelper.setupPopupWindow(this);

		this.simpleMode = simpleMode;
		this.userUid = userUid;
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 创建礼品工具面板
		contentView = inflater.inflate(
				R.layout.chatting_gift_main_popup, null);
		// 设置获取菜单内容面板VIEW
		initContent(contentView);

		this.setContentView(contentView);
		// 设置弹出窗体的宽和高
		this.setWidth(LayoutParams.MATCH_PARENT);
		Display m = c.getWindowManager().getDefaultDisplay();

		// The height is the display height plus ScreenUtils.getSystemBarHeight. For example, 1920
		// plus 72 gives 1992 pixels.
		this.setHeight(m.getHeight()
				+ (ScreenUtils.getSystemBarHeight(c)));
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.widget_choice_item_popup_AnimBottom);
		// 设置半透明的背景色
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));

		// 点击内容面板以上的区域时关闭菜单
		contentView.setOnTouchListener(createTouchListener());
		// 设置菜单内部处理Listener,主要解决EditText获取输入焦点的时候，这个窗口的显示。
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		controller = new GiftPanel(simpleMode, c, userUid)
		{
			@Override
			protected void dismiss()
			{
				GiftPopupWindow.this.dismiss();
			}

			@Override
			protected View findViewById(int id)
			{
				return GiftPopupWindow.this.contentView
						.findViewById(id);
			}
		};
	}

	/**
	 * 创建触屏监听事件：在内容面板以上的区域松开时关闭本窗口。
	 *
	 * @return
	 */
	protected OnTouchListener createTouchListener()
	{
		return new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 获取菜单内容面板布局的顶部坐标
				int y = GiftPopupWindow.this.contentView
						.findViewById(R.id.chatting_gift_main_popup_popupContentLL)
						.getTop();
				// 获取触摸坐标
				int upY = (int) event.getY();
				// 获取事件动作
				int action = event.getAction();
				// 松开动作
				if (action == MotionEvent.ACTION_UP && upY < y)
				{
					GiftPopupWindow.this.dismiss();
				}
				return true;
			}
		};
	}

	/**
	 * 初始化内容。
	 */
	protected void initContent(View view)
	{
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 刷新积分数据。
	 */
	public void refresh()
	{
		// Reloads only the score; gift and package data are not refreshed.
		controller.loadScore();
	}

	/**
	 * 取消UI层的注册。
	 */
	public void unregister()
	{
		controller.unregister();
	}

	/**
	 * 注册UI。
	 */
	public void register()
	{
		controller.register();
	}

	public void loadData()
	{
		// Passing false avoids loading on the UI thread; the panel's tasks load any object that
		// has not been loaded yet.
		controller.loadAll(GiftManager.getInstance().getGiftsMeta(false), GiftManager.getInstance().getPackageMeta(false, this.getContentView().getContext()));
	}
}
