/*
 * Wraps a flipper of stacked views with previous and next buttons and a page count text, all taken
 * from one inflated layout. The constructor inflates that layout into this view, looks up the
 * children and then wires each button to step the flipper one way.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.chat.R;

/**
 *   多页视图。该组件是一个多视图管理组件，它里面有一个{@link ViewFlipperEx}，可以有成多个视图叠加，当前显示一个，其他则隐藏，
 *   它提供了前后移动功能，你可以通过{@link #getViewFlipper()}方法获取它里面的ViewFlipper，添加或删除你的视图。
 *   另外，它还自带了一个页号提示文本。
 *
 */
public class MultiImagesView extends LinearLayout{
	
	protected  ViewFlipperEx flipper = null;
	protected Button preButton = null;
	protected Button nextButton = null;
	protected TextView pageCountView = null;
	
	public MultiImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// attachToRoot is true, so the layout's views become children of this view and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.widget_multi_images_view, this, true);
		
		flipper = (ViewFlipperEx)this.findViewById(R.id.widget_multi_images_view_vf);
		preButton = (Button)this.findViewById(R.id.widget_multi_images_view_preBtn);
		nextButton = (Button)this.findViewById(R.id.widget_multi_images_view_nextBtn);
		pageCountView = (TextView)this.findViewById(R.id.widget_multi_images_view_pageCountView);
		
		// Called from the constructor, so an override in a subclass runs before that subclass's
		// own field initialisers.
		bindListeners();
	}
	
	protected void bindListeners(){
		preButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				flipper.flipToPrevious();
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				flipper.flipToNext();
			}
		});
	}
	
	/**
	 * Callers add or remove pages through this flipper.
	 */
	public ViewFlipperEx getViewFlipper() {
		
		return flipper;
	}
	

}
