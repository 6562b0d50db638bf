/*
 * A frame holding an inflated layout with a ViewPager and a container for page indicators, which
 * keeps the indicators in step with the current page. initPages replaces both lists, refills the
 * indicator container, installs a new adapter over the views list and marks the first indicator.
 * The page listener registered in the constructor then re-marks the indicators on each page
 * change. The views and indicators lists are shared by the adapter and selectIndicator.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 多页视图：layoutId布局中的ViewPager显示各页，layoutBottomId对应的容器中放各页的指示器。
 */
public class SimpleViewPager extends FrameLayout
{
	/** 页指示器：当前页变化时被通知是否选中。 */
	public static class DefaultPaggerIndicatorImageView extends ImageView
	{
		public DefaultPaggerIndicatorImageView(Context context)
		{
			super(context);
		}

		public void setIndicatorSelected(boolean isCurrentPage)
		{
			// The selected indicator is fully opaque; the others are drawn at 40% opacity.
			setAlpha(isCurrentPage ? 1f : 0.4f);
		}
	}

	/** 布局填充出的根视图。 */
	protected View layoutView;
	private final ViewPager viewPager;
	private final ViewGroup layoutBottom;
	private final ArrayList<View> views = new ArrayList<View>();
	private final ArrayList<DefaultPaggerIndicatorImageView> indicators = new ArrayList<DefaultPaggerIndicatorImageView>();

	public SimpleViewPager(Activity activity, int layoutId, int layoutBottomId, int viewPagerId)
	{
		super(activity);
		// Inflated without attaching and then added, so layoutView is the layout's own root rather
		// than this frame.
		layoutView = LayoutInflater.from(activity).inflate(layoutId, this, false);
		addView(layoutView);
		viewPager = (ViewPager) layoutView.findViewById(viewPagerId);
		layoutBottom = (ViewGroup) layoutView.findViewById(layoutBottomId);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selectIndicator(position);
			}
		});
	}

	/**
	 * 用新的各页与指示器替换原有内容，显示第1页。
	 */
	public void initPages(ArrayList pageViews, ArrayList pageIndicators)
	{
		views.clear();
		views.addAll(pageViews);
		indicators.clear();
		layoutBottom.removeAllViews();
		for (Object o : pageIndicators)
		{
			// Each element must be both a DefaultPaggerIndicatorImageView and a View, or the cast
			// throws ClassCastException.
			indicators.add((DefaultPaggerIndicatorImageView) o);
			layoutBottom.addView((View) o);
		}
		viewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// Pages are the views themselves, so instantiateItem returns the view as its key
				// object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
		});
		selectIndicator(0);
	}

	private void selectIndicator(int position)
	{
		// Indicators and pages are matched only by index; with more indicators than pages, the
		// extra ones stay dimmed.
		for (int i = 0; i < indicators.size(); i++)
			indicators.get(i).setIndicatorSelected(i == position);
	}

	/** 各页的视图。 */
	public List getViews()
	{
		// Returns the live list that backs the adapter.
		return views;
	}
}
