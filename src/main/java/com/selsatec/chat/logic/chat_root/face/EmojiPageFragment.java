/*
 * Shows the emoji faces as swipeable pages of a 7-column grid, with one indicator dot per page,
 * and passes taps on to a listener. After inflation, the face list is fetched from the
 * application's face data provider into a static field and padded with blank entries to a multiple
 * of 27. initViews then cuts that list into 27-face pages, builds one GridView and one RadioButton
 * per page, and hands the grids to FacePagerAdapter. initViews and the click handlers read the
 * static list through getFaceCount, so the list must already be loaded and padded when initViews
 * runs.
 */
package com.selsatec.chat.logic.chat_root.face;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selsatec.android.widget.AFragment;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.FaceEntity;

import java.util.List;

import emoji.FaceGridAdapter;

public class EmojiPageFragment extends AFragment {
	private Activity activity;
	private ViewPager pager;
	private LinearLayout pointLayout;
	/**
	 * Static, so every instance shares it. Each onInflated replaces it with the provider's list
	 * and pads it, so getFaceCount reports the padded size.
	 */
	private static List faceList = null;
	
	/**
	 * Appends blank FaceEntity items (empty desc and file name, no image) until the size is a
	 * multiple of 27. For example, 100 faces leave 100 - 3*27 = 19 on the last page, so 8 blanks
	 * are added, giving 108. A list already at a multiple, including an empty one, is left
	 * unchanged, so a second call adds nothing.
	 */
	private static void padFaceList() {
		if (faceList.size() % 27 != 0) {
			int rest = faceList.size() - faceList.size() / 27 * 27;
			rest = 27 - rest;// 最后一页还要补充几个才是27个的整数倍
			for (int i = 0; i < rest; i++)
				faceList.add(new FaceEntity("", "", null));
		}
	}

	public static int getFaceCount() {
		return faceList.size();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View contentView = inflater.inflate(R.layout.chatting_face_emojipage_fragment, null);
		return contentView;
	}
	
	@Override
	protected void onInflated() {
		super.onInflated();
		
		// Must come before padFaceList, which reads and grows this list.
		faceList = MyApplication.getInstance().getAppComponent().getFaceDataProvider().getFaces();
		
		padFaceList();
	}

	// 各表情页对应的GridView
	private GridView[] gridViews;
	private RadioButton[] indicators;

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		pager = (ViewPager) view.findViewById(R.id.frag_pager_face);
		pointLayout = (LinearLayout) view.findViewById(R.id.frag_point);

		DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
		// 单个表情的高度：屏宽的1/7，最大120像素
		int faceHeight = Math.min(120, (displayMetrics.widthPixels / 7));
		// Logs the screen size and the pager height computed below to standard output.
		System.out.println("表情页面尺寸(像素), 手机屏幕=" + displayMetrics.heightPixels + "*" + displayMetrics.widthPixels + ", 表情页面高度=" + (faceHeight * 4 + (15)));
		// 4排表情的高度再加上15像素的顶端间隙
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, faceHeight * 4 + (15));
		// For example, a 1080-pixel-wide screen gives 1080/7 = 154, capped to 120, so the pager is
		// 4*120+15 = 495 px tall. A 720-pixel screen gives 102 and 423 px.
		pager.setLayoutParams(layoutParams);
		// The 15-pixel top padding takes up the extra height, leaving four rows of faceHeight for
		// the grid.
		pager.setPadding(0, 15, 0, 0);

		int tatolCount = EmojiPageFragment.getFaceCount();
		// 注意：每页表情都是4*7=28个，但因为最后一个是删除键，所以每页是27个，然后计算整个下来会有几个表情页
		int pageSize = 27;

		// Ceiling division. Because the list is padded to a multiple of 27, the remainder term is
		// normally 0; for example, 108 faces give 4 pages. An empty list gives zero pages, no
		// grids and no dots.
		int pagerCount = tatolCount / pageSize + (tatolCount % pageSize == 0 ? 0 : 1);
		gridViews = new GridView[pagerCount];
		indicators = new RadioButton[pagerCount];
		for (int i = 0; i < pagerCount; i++) {
			int fromindex = i * pageSize;
			int toIndex = fromindex + pageSize;
			// Clamps the last slice to the end of the list; with a padded list every slice is
			// exactly 27 long.
			toIndex = (toIndex > tatolCount ? tatolCount : toIndex);// 取最小值

			// subList is a view backed by faceList, not a copy, so the page reads the static
			// list's own entries.
			List pageFaceList = faceList.subList(fromindex, toIndex);
			GridView gridView = new GridView(activity);
			// The page index stored as the tag is read back in the click handler to turn a cell
			// position into a global index.
			gridView.setTag(i);
			// The adapter receives the page's slice together with the slice's starting offset in
			// the full list.
			FaceGridAdapter gridAdapter = new FaceGridAdapter(gridView.getContext(), pageFaceList, fromindex);
			gridView.setNumColumns(7);
			gridView.setHorizontalSpacing(1);// 表情之间的横向间隙
			gridView.setVerticalSpacing(1);// 表情之间的垂直间隙
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			// 透明背景和选择器，并让表情居中显示
			gridView.setPadding(2, 0, 2, 0);
			gridView.setBackgroundResource(android.R.color.transparent);
			gridView.setSelector(android.R.color.transparent);
			gridView.setVerticalScrollBarEnabled(false);

			gridView.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			gridView.setLayoutParams(layoutParams1);
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					int pageIndex = ((Integer) (parent.getTag())).intValue();
					// For example, a tap on cell 5 of page 1 gives 1*27+5 = 32.
					int globalPosition = pageIndex * 27 + position;// 27=每页的表情数

					// Cell 27, the 28th grid slot, is the delete key. A global index past the
					// padded count is also treated as delete, so onDelete fires in both cases.
					int faceCount = EmojiPageFragment.getFaceCount();

					// 每页第28格（位置27）是删除键
					if (position == 27 || globalPosition >= faceCount) {
						if (listener != null)
							listener.onDelete();
					} else {
						// Only the remaining cells reach this point; position indexes the page
						// slice captured for this grid.
						FaceEntity entity = (FaceEntity) pageFaceList.get(position);

						// Padding entries have an empty desc, so tapping a blank cell does
						// nothing.
						if (!TextUtils.isEmpty(entity.getDesc())) {
							if (listener != null)
								listener.onFaceSelected(entity);
						}
					}
				}
			});

			gridViews[i] = gridView;

			RadioButton rb = new RadioButton(activity);
			// 设置单个背景
			rb.setBackgroundResource(R.drawable.selector_chat_face_pager_indicator);
			RadioGroup.LayoutParams layoutParams2 = new RadioGroup.LayoutParams(WidgetUtils.dipToPx(activity, 5), WidgetUtils.dipToPx(activity, 5));
			// Dots are 5 dp square, and every dot after the first gets a 6 dp left gap.
			if (i != 0)
				layoutParams2.leftMargin = WidgetUtils.dipToPx(activity, 6);
			pointLayout.addView(rb, layoutParams2);
			// Checks the first dot so the indicator matches the page the pager shows first.
			if (i == 0) {
				rb.setChecked(true);// 第一页默认为选中页
			}

			indicators[i] = rb;
		}

		FacePagerAdapter pagerAdapter = new FacePagerAdapter(gridViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checks only the dot whose index equals the selected page; nothing here unchecks
				// the others.
				for (int i2 = 0; i2 < indicators.length; i2++) {
					// 设置当前表情页面的指示单选按钮
					if (position == i2)
						indicators[i2].setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Serves the prebuilt GridViews by page index instead of creating views, and each page object
	 * is the GridView itself.
	 */
	public static class FacePagerAdapter extends PagerAdapter {
		private final GridView[] gridViews;

		public FacePagerAdapter(GridView[] views) {
			gridViews = views;
		}

		/**
		 * Detaches the grid from the pager without discarding it, so instantiateItem can add the
		 * same instance back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(gridViews[position]);
		}

		@Override
		public int getCount() {
			return gridViews.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(gridViews[position]);
			return gridViews[position];
		}

		/**
		 * Identity comparison works because instantiateItem returns the very view it added.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Read at tap time, so it can be set before or after the page views are built; while it is
	 * null, taps are ignored.
	 */
	private	FaceBoardView.FaceOperationListener listener;

	public void setListener(FaceBoardView.FaceOperationListener listener) {
		this.listener = listener;
	}
}
