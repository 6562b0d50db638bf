/*
 * Draws a horizontal row of count indicator dots centred in the view, with the dot at index drawn
 * from the selected bitmap and the rest from the unselected one. setCount and setIndex redraw at
 * once; setSpace takes effect at the next draw.
 */
package com.selsatec.mall.logic.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selsatec.chat.R;
import app.intent2.ViewUtils;

/**
 * 图片箱指示状态点绘图控件.
 *
 */
public class IndicationDotList extends View {
	private int count = 0;
	private int spacing = 16;
	private int index = 0;

	private Bitmap selectedDot = null;
	private Bitmap unselectedDot = null;

	/**
	 * Static and taken from the unselected bitmap, so all instances share the size set by the last
	 * one constructed.
	 */
	private static int dotWidth = 0;
	private static int dotHeight = 0;

	public IndicationDotList(Context context, AttributeSet atts) {
		super(context, atts);
		unselectedDot = ViewUtils
				.drawableToBitmap(getResources().getDrawable(
						R.drawable.chatting_morefunc_pager_indicator_unselected_icon));
		selectedDot = ViewUtils
				.drawableToBitmap(getResources().getDrawable(
						R.drawable.chatting_morefunc_pager_indicator_selected_icon));
		dotWidth = unselectedDot.getWidth();
		dotHeight = unselectedDot.getHeight();
	}

	public void draw(Canvas canvas) {
		int gap = spacing; // 指示点之间间距;

		int totalWidth = getWidth(); // 控件框总宽度;
		// Centres the row: with a view 200 wide, 3 dots 10 wide and gap 16, the row is 30+32=62
		// wide and starts at (200-62)/2=69.
		int fromLeft = (totalWidth - dotWidth * count - gap * (count - 1)) / 2; // realWidth*count+gap*(count-1)=totalWidth;
		// The dot top sits 12 pixels plus half a dot height above the bottom edge.
		int dotTop = getHeight() - 12 - dotHeight / 2;
		Paint paint = new Paint();

		for (int i = 0; i < count; i++) {
			if (i == index) {
				canvas.drawBitmap(selectedDot, fromLeft + dotWidth * i + gap
						* i, dotTop, paint);
			} else {
				canvas.drawBitmap(unselectedDot, fromLeft + dotWidth * i + gap
						* i, dotTop, paint);
			}
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setIndex(int index) {
		this.index = index;
		invalidate();
	}

	public void setSpace(int space) {
		spacing = space;
	}
}
