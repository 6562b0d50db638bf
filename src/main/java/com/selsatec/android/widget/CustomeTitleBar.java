/*
 * Inflates a title-bar layout into this horizontal LinearLayout and keeps references to its back
 * button, title, right button and right button container. A blue background is set only when the
 * XML attributes gave none. The back button calls onBackPressed when the view's context is an
 * Activity; callers can replace that listener through getLeftGeneralButton. addRightButton appends
 * 32dp square buttons with an 8dp right margin.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.chat.R;

/**
 * 自定义标题栏：左侧返回按钮、居中标题、右侧通用按钮（默认隐藏），另可追加右侧图标按钮。
 */
public class CustomeTitleBar extends LinearLayout
{
	private Button leftGeneralButton;
	private TextView titleView;
	private Button rightGeneralButton;
	private LinearLayout rightButtonsLayout;

	public CustomeTitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(android.view.Gravity.CENTER_VERTICAL);
		if (getBackground() == null)
			setBackgroundColor(0xFF1E88E5);
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
		leftGeneralButton = (Button) findViewById(R.id.widget_title_left_btn);
		titleView = (TextView) findViewById(R.id.widget_title_text);
		rightGeneralButton = (Button) findViewById(R.id.widget_title_right_btn);
		rightButtonsLayout = (LinearLayout) findViewById(R.id.widget_title_right_layout);

		// 默认点击返回按钮即关闭所在的Activity
		leftGeneralButton.setOnClickListener(v -> {
			// A context that is not itself an Activity, such as a wrapper around one, makes the
			// tap do nothing.
			if (getContext() instanceof Activity)
				((Activity) getContext()).onBackPressed();
		});
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public Button getLeftGeneralButton()
	{
		return leftGeneralButton;
	}

	public Button getRightGeneralButton()
	{
		return rightGeneralButton;
	}

	public void setLeftBackButtonVisible(boolean visible)
	{
		leftGeneralButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 在标题栏右侧追加一个以drawableResId为背景的按钮，并返回该按钮。
	 */
	public Button addRightButton(int drawableResId)
	{
		Button btn = new Button(getContext());
		btn.setBackgroundResource(drawableResId);
		// 占位图标上写明按钮的作用
		btn.setText(drawableResId == R.drawable.common_title_btn_search ? R.string.widget_title_bar_search : R.string.widget_title_bar_more);
		btn.setTextColor(0xFFFFFFFF);
		btn.setTextSize(12);
		btn.setPadding(0, 0, 0, 0);
		int size = WidgetUtils.dipToPx(getContext(), 32);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = WidgetUtils.dipToPx(getContext(), 8);
		rightButtonsLayout.addView(btn, lp);
		return btn;
	}
}
