/*
 * Runs a swipeable guide: one full-screen image page per drawable, plus a final inflated page with
 * its own background and a start button. onCreate reads mode and fromMore from the intent before
 * initPages builds the shared pages list and adapter, and initIndicators sizes its dots from that
 * list, so the call order matters. Page selection moves the highlighted dot through currentIndex.
 * On the last page, a left fling or the start button exits the guide. When the guide runs outside
 * the "more" menu, exiting records that the first run is done and opens the login screen.
 */
package com.selsatec.chat.logic.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;

import ui.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import app.intent.ActivityIntents;

public class HelpActivity extends BaseActivity implements  ViewPager.OnPageChangeListener, OnTouchListener ,GestureDetector.OnGestureListener {
	private GestureDetector mGestureDetector;
    private ViewPager viewPager;
    /**
     * The same list instance is handed to the adapter, so pages added after the adapter is
     * constructed are still visible to it. Its last element is always the inflated
     * guide_lastloading page.
     */
    private List pages;
    /**
     * All page views are built up front, so the adapter never creates views: it only attaches and
     * detaches entries of the shared list.
     */
    public static class ViewPagerAdapter extends PagerAdapter {
        private List pages;
        @SuppressWarnings("unchecked")
        public ViewPagerAdapter(List pages, Activity activity) {
            this.pages = pages;
            this.activity = activity;

        }
        public Activity activity;
        /**
         * The start button uses this mode: 1 marks the first run done and opens login, 0 only
         * finishes, and any other value does nothing.
         */
        public int mode;

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) pages.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages rather than throwing.
            if (pages != null) {
                return pages.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView((View) pages.get(position), 0);

            // Only the last page holds the start button, and the listener is set again each time
            // that page is instantiated. The lookup goes through the whole pager container, not
            // just the added page.
            if (position == pages.size() - 1) {
                Button btnStart = (Button) container.findViewById(R.id.iv_start_weibo);
                btnStart.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mode == 1) {
                            markFirstRunDone(activity);
                        	enterApp();
                        } else if(mode == 0){
                        	activity.finish();
                        }
                    }
                });
            }
            return pages.get(position);
        }
        
        private void enterApp() {
    		activity.startActivity(ActivityIntents.createLoginIntentAfterLogout(activity));
			activity.finish();
        }
        
        /**
         * Static so the activity's fling and scroll handlers can call it without an adapter. It
         * writes isFirstIn=false into the private "first_pref" preferences, and commit() writes
         * synchronously.
         */
        public static void markFirstRunDone(Context ctx) {
         	// 标识第一次启动完成
    		SharedPreferences prefs = ctx.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
            Editor ed = prefs.edit();
            ed.putBoolean("isFirstIn", false);
            ed.commit();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves nothing across state restoration.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
    
    /**
     * When true, initPages uses secondPageImages, and leaving the last page only finishes instead
     * of also marking the first run and opening login.
     */
    private boolean fromMore = false;

    private int[] pageImages = 
    {
			 R.drawable.help_one
			, R.drawable.help_two 
    		, R.drawable.help_three 
	};

    /**
     * Both image arrays currently list the same three drawables, so fromMore changes only how the
     * guide exits.
     */
    private int[] secondPageImages = 
    {
			 R.drawable.help_one
			, R.drawable.help_two 
    		, R.drawable.help_three 
	};

    private ImageView[] indicators;
    private int currentIndex;
    /**
     * Creates one dot per page, including the final page, with the first dot drawn selected; for
     * example, three images plus the last page give four dots. It must run after initPages, which
     * fills pages.
     */
    private void initIndicators() {
        LinearLayout linear = (LinearLayout) this.findViewById(R.id.ll);
        indicators = new ImageView[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			imageView.setPadding(WidgetUtils.dipToPx(this, 10.0f), WidgetUtils.dipToPx(this, 2.0f)
					, WidgetUtils.dipToPx(this, 10.0f), WidgetUtils.dipToPx(this, 2.0f));
			imageView.setClickable(true);
			imageView.setImageResource(i == 0 ?
					R.drawable.chatting_morefunc_pager_medium_indicator_selected_icon :
					R.drawable.chatting_morefunc_pager_medium_indicator_unselected_icon);
            imageView.setLayoutParams(params);
            linear.addView(imageView);
            indicators[i] = imageView;
            imageView.setEnabled(true);
        }
        currentIndex = 0;
        indicators[currentIndex].setEnabled(false);
    }

    private void selectIndicator(int position) {
        // Out-of-range positions and the already-selected index are ignored. Moving from 0 to 2
        // draws dot 2 as selected, redraws dot 0 as unselected and stores 2.
        if (position >= 0 && position <= pages.size() - 1 && currentIndex != position) {
        	indicators[position].setImageResource(R.drawable.chatting_morefunc_pager_medium_indicator_selected_icon);
			indicators[currentIndex].setImageResource(R.drawable.chatting_morefunc_pager_medium_indicator_unselected_icon);
            currentIndex = position;
        }
    }
    private ViewPagerAdapter adapter;
    
    private void initPages() {
        // The activity itself is the gesture listener, so the detector's callbacks land in onFling
        // and the other methods below.
        mGestureDetector = new GestureDetector(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        pages = new ArrayList<View>();
        adapter = new ViewPagerAdapter(pages, this);
        // The mode value is copied once here, so this.mode must already hold the intent's value;
        // later changes to the field never reach the adapter.
        adapter.mode = mode;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This local copy shadows the field of the same name, picking the array by fromMore.
        int[] pageImages = fromMore? secondPageImages : this.pageImages;
        
        // Each drawable is wrapped in its own full-size LinearLayout and stretched with FIT_XY, so
        // the image fills the page whatever the screen's aspect ratio.
        for (int pageImage : pageImages) {
        	// 每一个页面
            LinearLayout container = new LinearLayout(this);
            LayoutParams containerParam = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
            container.setLayoutParams(containerParam);
            
            LayoutParams contentParam = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			container.setOrientation(LinearLayout.HORIZONTAL);
            
            final ImageView imgView = new ImageView(this);
            imgView.setLayoutParams(contentParam);
            imgView.setImageResource(pageImage);
            imgView.setScaleType(ScaleType.FIT_XY);

            container.addView(imgView);
            // 添加每一个新的页面
            pages.add(container);
        }
        // 添加最后一页
        pages.add(inflater.inflate(R.layout.guide_lastloading, null));
        // The final page is the inflated layout, and its background image is replaced with
        // help_four here.
        final View lastPage = (View) pages.get(pages.size() - 1);
        final ImageView lastMsgImg = ((ImageView) lastPage.findViewById(R.id.img_bg));
        lastMsgImg.setImageResource(R.drawable.help_four);
        lastMsgImg.setScaleType(ScaleType.FIT_XY);
        
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // Page changes drive the indicator dots, and raw touches go to the gesture detector
        // through onTouch.
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
    }
    
	private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	boolean isTranslucentStatusBar = true;
    	// The translucent status bar is requested before super.onCreate and setContentView.
    	ScreenUtils.setStatusBarTranslucent(this, isTranslucentStatusBar);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.guide);
        // Index 0 is read as the Integer mode and index 1 as the Boolean fromMore. Unboxing
        // requires both entries to be present and non-null.
        ArrayList<Object> helpInfo = ActivityIntents.parseHelpArgs(getIntent());
	    mode = (Integer) helpInfo.get(0);
	    fromMore = (Boolean) helpInfo.get(1);
        // initPages has to come before initIndicators, since the dots are sized from the pages
        // list it fills.
        initPages();
        initIndicators();
    }

    /**
     * The minimum horizontal travel, in pixels of MotionEvent X, for a fling to count as a swipe.
     */
    private static final int DEVIATION_DISTANCE = 50;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A leftward fling means the start X exceeds the end X by more than 50; for example, 400
        // to 300 gives 100. On the last page it exits, and the velocity test only rejects exactly
        // zero. Returning false leaves the event unconsumed.
        if (e1.getX() - e2.getX() > DEVIATION_DISTANCE && Math.abs(velocityX) > 0) {
            if (this.currentIndex == pages.size() - 1) {
            	if(!fromMore) {
                    ViewPagerAdapter.markFirstRunDone(this);
                	startActivity(ActivityIntents.createLoginIntentAfterLogout(this));
            	}
            	finish();
             }
        } else if (e2.getX() - e1.getX() > DEVIATION_DISTANCE && Math.abs(velocityX) > 0) {
            // right
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageScrolled(int index, float off, int pix) {
    	if(index == pages.size()){
    		if(!fromMore)
    		{
    			ViewPagerAdapter.markFirstRunDone(this);
    			startActivity(ActivityIntents.createLoginIntentAfterLogout(this));
    		}
			finish();
		}
    }
    
    @Override
    public void onPageSelected(int index) {
        // Keeps the highlighted dot in step with the page the pager settles on.
        selectIndicator(index);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The touch is forwarded to the detector. Because its callbacks here all return false, the
        // ViewPager still handles the swipe itself.
        return mGestureDetector.onTouchEvent(event);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
}
