/*
 * Modal wait dialog showing a text message and an image with an optional looping view animation.
 * The constructor stores the message and style and then builds the content view. The animation is
 * loaded only for normalStyle1, and show starts it once the dialog is visible, so colorFullStyle
 * starts no view animation.
 */
package com.selsatec.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.chat.R;

/**
 * 带动画的等待窗口。
 */
public class AProgressDialog extends Dialog
{
	/**
	 * 动画风格。
	 */
	public enum AnimStyle
	{
		/** 普通风格。 */
		normalStyle1,
		/** 全彩风格。 */
		colorFullStyle
	}
	
	private String message = null;
	private TextView messageView = null;
	private ImageView imageView = null;
	private Animation loadingAnimation = null;
	private AnimStyle style;

	/**
	 * 构造方法。
	 * 
	 * @param context 上下文。
	 * @param message 显示的文本。
	 */
	public AProgressDialog(Context context, String message)
	{
		this(context, message, AnimStyle.normalStyle1);
	}

	/**
	 * 构造方法。
	 * 
	 * @param context 上下文。
	 * @param message 显示的文本。
	 * @param style 动画风格。
	 */
	public AProgressDialog(Context context, String message, AnimStyle style)
	{
		super(context, R.style.widget_loading_dialog);
		this.message = message;
		this.style = style;
		initView();
	}

	/**
	 * Called from the constructor after message and style are assigned, so both are available
	 * here; for colorFullStyle loadingAnimation stays null.
	 */
	protected void initView()
	{
		View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.widget_progress_dialog, null);
		LinearLayout mainLayout = (LinearLayout) loadingView.findViewById(R.id.widget_progress_dialog_view);
		imageView = (ImageView) loadingView.findViewById(R.id.widget_progress_dialog_img);
		messageView = (TextView) loadingView.findViewById(R.id.widget_progress_dialog_tipTextView);
		//加载动画资源文件  
		if (style == AnimStyle.normalStyle1)
		{
			loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.widget_loading_big1);
		}
		
		messageView.setText(message);
		// Only the inner layout is installed as content, stretched to match the parent, and the
		// window is then centered.
		setContentView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	/**
	 * Updates the stored text and the visible view together, so it can be called while the dialog
	 * is showing.
	 */
	public void setMessage(String message)
	{
		this.message = message;
		messageView.setText(message);
	}
	
	@Override
	public void show()
	{
		super.show();
		if (loadingAnimation != null)
		{
			// Started after super.show so the animation runs on a view that is attached; skipped
			// when no animation was loaded.
			imageView.startAnimation(loadingAnimation);
		}
	}
}
