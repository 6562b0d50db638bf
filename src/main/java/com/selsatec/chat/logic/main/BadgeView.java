package com.selsatec.chat.logic.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读数角标：一个红底白字的小标签，由调用者加入目标视图target（FrameLayout，如底部导航的条目）；
 * 数量为0时隐藏。
 */
public class BadgeView
{
	private final TextView view;

	public BadgeView(Context context, View target)
	{
		float density = context.getResources().getDisplayMetrics().density;
		int height = (int) (16 * density);

		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFE53935);
		background.setCornerRadius(height / 2f);

		view = new TextView(context);
		view.setBackground(background);
		view.setTextColor(Color.WHITE);
		view.setTextSize(10);
		view.setGravity(Gravity.CENTER);
		view.setMinWidth(height);
		view.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lp.leftMargin = (int) (14 * density);
		lp.topMargin = (int) (4 * density);
		view.setLayoutParams(lp);
		view.setVisibility(View.GONE);
	}

	public View getView()
	{
		return view;
	}

	public void setCount(int count)
	{
		view.setText(String.valueOf(count));
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
