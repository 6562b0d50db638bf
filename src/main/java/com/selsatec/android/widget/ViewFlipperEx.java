/*
 * A ViewFlipper whose previous and next calls stop at the first and last child instead of wrapping
 * around; with no children, neither call moves.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 可按页前后翻动（到头/到尾时不再翻动）的ViewFlipper。
 */
public class ViewFlipperEx extends ViewFlipper
{
	public ViewFlipperEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void flipToPrevious()
	{
		if (getDisplayedChild() > 0)
			showPrevious();
	}

	public void flipToNext()
	{
		if (getDisplayedChild() < getChildCount() - 1)
			showNext();
	}
}
