/*
 * Main screen that hosts five tab pages in a ViewPager driven by a bottom navigation bar: alarms,
 * friends, groups, mall and "my", at positions 0 to 4. Tapping a nav item moves the pager. Each
 * page selection moves the nav item back into step, notifies that tab's presenter and sets the
 * title. Activity-scoped view models publish unread counts for alarms and friend requests, which
 * become badges on the first two nav items and a count in the alarms title. The app-wide
 * BadgeManager is observed from initViewModels until onDestroy so that it can refresh the
 * friend-request count.
 */
package com.selsatec.chat.logic.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.selsatec.android.widget.ViewPager4Fixed;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.alarm.AlarmsFragment;
import com.selsatec.chat.logic.alarm.impl.AlarmsViewModel;
import com.selsatec.chat.logic.contact.FriendListFragment;
import com.selsatec.chat.logic.contact.viewmodel.FriendsReqViewModel;
import com.selsatec.chat.logic.main.mainimpl.AbstractMainActivity;
import com.selsatec.chat.logic.main.mainimpl.MainFragmentPagerAdapter;
import com.selsatec.chat.logic.more.MyFragment;
import com.selsatec.chat.logic.sns_group.GroupsFragment;
import com.selsatec.chat.logic.search.SearchMainActivity;
import com.selsatec.mall.MainFragment;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import controller.ContactListController;
import presenter.GroupsPresenter;
import presenter.MyPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

public class MainActivity  extends AbstractMainActivity{
	
	private static final String TAG4 = MainActivity.class.getSimpleName();


	private ViewPager4Fixed contentViewPager;

	private BottomNavigationView bottomNavigationView;

	/**
	 * Pages are held in pager order; each fragment's index is the position tested by the
	 * is...TabSelected methods.
	 */
	private List<Fragment> pageFragments = new ArrayList<>(5);

	/**
	 * Badges are created lazily on the first count update and reused afterwards.
	 */
	private BadgeView alarmsBadge = null;
	private BadgeView friendsBadge = null;

	private AlarmsFragment alarmsFragment = null;
	private FriendListFragment friendListFragment = null;
	private GroupsFragment groupsFragment = null;

	private AlarmsPresenter alarmsPresenter = null;
	private ContactListController friendsPresenter = null;
	private GroupsPresenter groupsPresenter = null;
	private MallPresenter mallPresenter = null;
	private MyPresenter morePresenter = null;

    private AlarmsViewModel alarmsViewModel = null;
	private FriendsReqViewModel friendsReqViewModel = null;

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Hides the friend list's index hint while a scroll involves the friends page.
			if (isFriendsTab(position)) {
				friendListFragment.hideIndexHint();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// The index bar is shown only while the pager is idle, so it is hidden during any drag
			// or settle.
			friendListFragment.setIndexBarVisible(state==ViewPager.SCROLL_STATE_IDLE);
		}

		@Override
		public void onPageSelected(int position) {
			Log.i("AAAAA","【111-2】MainFragmentPagerChangeListener.onPageSelected，选中的position="+position + ", contentViewPager.getCurrentItem()="+contentViewPager.getCurrentItem());

			if(isAlarmsTabSelected()){
				// Moves the nav bar into step when the page was changed by a swipe; after a nav
				// tap the item is already the selected one.
				bottomNavigationView.setSelectedItemId(R.id.main_bottom_nav_alarms);
				alarmsPresenter.onTabSelected();
				setTitle(R.string.portal_activity_news);
				// Replaces the plain title just set with one that includes the cached unread
				// count.
				refreshNewsTitle();
			} else if(isFriendsTabSelected()){
				bottomNavigationView.setSelectedItemId(R.id.main_bottom_nav_friends);
				friendsPresenter.onTabSelected();
				setTitle(R.string.portal_activity_partner);
			} else if(isGroupsTabSelected()){
				bottomNavigationView.setSelectedItemId(R.id.main_bottom_nav_groups);
				groupsPresenter.onTabSelected();
				setTitle(R.string.portal_activity_group);
			} else if(isMallTabSelected()){
				bottomNavigationView.setSelectedItemId(R.id.main_bottom_nav_mall);
				mallPresenter.onTabSelected();
				setTitle(R.string.portal_activity_mall);
			} else if(isMoreTabSelected()){
				bottomNavigationView.setSelectedItemId(R.id.main_bottom_nav_my);
				morePresenter.onTabSelected();
				setTitle(R.string.portal_activity_more);
			} else {
				Log.e(TAG4, "无效的position="+position);
			}
			// After the branch above, the index bar stays visible only while the friends tab is
			// current.
			friendListFragment.setIndexBarVisible(MainActivity.this.isFriendsTabSelected());

			// The mall presenter is told it is unselected on every selection of another tab,
			// whether or not the mall was the previous tab.
			if (!isMallTabSelected()) {
				mallPresenter.onTabUnselected();
			}
		}
	}

	private boolean isAlarmsTabSelected(){
		// The null checks let these be called before initViews assigns the pager, in which case
		// they report false.
		return contentViewPager!=null && contentViewPager.getCurrentItem()==0;
	}

	private boolean isFriendsTabSelected(){
		return contentViewPager!=null && isFriendsTab(contentViewPager.getCurrentItem());
	}

	/**
	 * Takes a position rather than the current item so that onPageScrolled can test the page being
	 * scrolled.
	 */
	private boolean isFriendsTab(int position) {
		return position==1;
	}

	private boolean isGroupsTabSelected(){
		return contentViewPager!=null && contentViewPager.getCurrentItem()==2;
	}

	private boolean isMallTabSelected(){
		return contentViewPager!=null && contentViewPager.getCurrentItem()==3;
	}

	private boolean isMoreTabSelected(){
		return contentViewPager!=null && contentViewPager.getCurrentItem()==4;
	}

	private class BottomNavItemSelectedListener implements NavigationBarView.OnItemSelectedListener{

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			Log.i("AAAAA","【111-1】bottomNavigationView.setOnItemSelectedListener中，选中的item.getItemId()="+item.getItemId()+", bottomNavigationView.getSelectedItemId()?"+bottomNavigationView.getSelectedItemId());
			int itemId = item.getItemId();
			if (itemId == R.id.main_bottom_nav_alarms) {
				// Passing false skips the smooth scroll so the page switches at once;
				// onPageSelected then does the per-tab work.
				contentViewPager.setCurrentItem(0, false);
			} else if (itemId == R.id.main_bottom_nav_friends) {
				contentViewPager.setCurrentItem(1, false);
			} else if (itemId == R.id.main_bottom_nav_groups) {
				contentViewPager.setCurrentItem(2, false);
			} else if (itemId == R.id.main_bottom_nav_mall) {
				contentViewPager.setCurrentItem(3, false);
			} else if (itemId == R.id.main_bottom_nav_my) {
				contentViewPager.setCurrentItem(4, false);
			}
			// Returning true keeps the tapped item shown as selected.
			return true;
		}
	}

	private void initViewModels() {
		Log.i(TAG4, "@@@@4【AlarmsViewModel】MainActivity中的initLiveDataObserver，被调用了？？？？？？");

		// Providers scoped to this activity return the same view model instances for the
		// activity's lifetime, including across recreation.
		alarmsViewModel= new ViewModelProvider(this).get(AlarmsViewModel.class);
		friendsReqViewModel= new ViewModelProvider(this).get(FriendsReqViewModel.class);

		// A change to the alarms list triggers an unread-count refresh, whose result arrives at
		// handleAlarmsUnreadLoaded and updates both the badge and the title.
		alarmsViewModel.getAlarmsLiveData().observe(this, this::handleAlarmsListChanged);

		alarmsViewModel.getAlarmsUnreadLoadedLiveData().observe(this, this::handleAlarmsUnreadLoaded);

		friendsReqViewModel.getUnreadCountChangedLiveData().observe(this, this::handleFriendsUnreadCountChanged);

		// Friend requests that arrive (or are read) while this screen lives reach the badge through the BadgeManager.
		MyApplication.getInstance().getAppComponent().getBadgeManager().addObserver(friendRequestBadgeObserver);
	}

	/**
	 * A field initializer runs at construction, so the observer exists before initViewModels
	 * registers it; it reads friendsReqViewModel only when called, after that field is set.
	 */
	private final Observer friendRequestBadgeObserver = (o, arg) -> friendsReqViewModel.refreshUnreadCount();

	@Override
	protected void onDestroy() {
		// Unregisters the observer added in initViewModels; the lambda captures this activity, so
		// leaving it registered would keep the destroyed activity reachable from BadgeManager.
		MyApplication.getInstance().getAppComponent().getBadgeManager().removeObserver(friendRequestBadgeObserver);
		super.onDestroy();
	}



	private void handleAlarmsListChanged(List<?> v) {
		Log.i(TAG4, "@@@ YY位置MainActivity中的viewModel4Alarms.getAlarmsLiveData()观察者被通知了，viewModel4Alarms.hash="+ alarmsViewModel.hashCode());
		alarmsViewModel.refreshUnreadCount();
	}
	private void handleAlarmsUnreadLoaded(Integer unreadCount) {
		Log.i(TAG4, "@@@ YY位置MainActivity中的viewModel4Alarms.getAlarmsUnreadLoadedLiveData("+unreadCount+")观察者被通知了，viewModel4Alarms.hash="+ alarmsViewModel.hashCode());

		// The Integer is unboxed when passed to updateAlarmsBadge, so a null value would throw
		// NullPointerException.
		updateAlarmsBadge(unreadCount);
	}
	private void handleFriendsUnreadCountChanged(Integer unreadCount) {
		Log.i(TAG4, "@@@ YY位置MainActivity中的viewModel4FriendReq.getUnreadCountChangedLiveData("+unreadCount+")观察者被通知了，viewModel4Alarms.hash="+ alarmsViewModel.hashCode());

		// The same unboxing applies here, so a null count throws NullPointerException.
		updateFriendsBadge(unreadCount);
	}

	private void updateFriendsBadge(int unreadCount) {
		if(friendsBadge==null) {
			// Takes the nav bar's first child as its menu view, and that menu's child at index 1
			// as the friends item, following the menu order.
			BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
			BottomNavigationItemView friendsTab = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);

			friendsBadge = new BadgeView(this, friendsTab);
			friendsTab.addView(friendsBadge.getView());
		}

		// Negative counts are clamped to 0, so -2 shows the same as 0.
		if(unreadCount>0){
			friendsBadge.setCount(unreadCount);
		} else {
			friendsBadge.setCount(0);
		}
	}

	private void updateAlarmsBadge(int unreadCount) {
		if(alarmsBadge==null) {
			BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
			// Index 0 is the alarms item, the first entry in the menu order.
			BottomNavigationItemView alarmsTab = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(0);

			alarmsBadge = new BadgeView(this, alarmsTab);
			alarmsTab.addView(alarmsBadge.getView());
		}

		if(unreadCount>0){
			alarmsBadge.setCount(unreadCount);
		} else  {
			alarmsBadge.setCount(0);
		}
		// The alarms title is updated in step with the badge.
		updateNewsTitle(unreadCount);
	}


	private void refreshNewsTitle(){
		// Reads the count from the app-wide alarm cache instead of waiting for the view model to
		// publish one.
		updateNewsTitle(MyApplication.getInstance().getAppComponent().getAlarmCache().getUnreadCount());
	}

	private void updateNewsTitle(int unreadCount) {
		String title = getResourceString(R.string.portal_activity_news);
		// With 3 unread, the title reads the news string followed by " (3)"; zero or a negative
		// count shows the plain string.
		if (unreadCount > 0) {
			title += " ("+unreadCount+")";
		}
		// The title is applied only while the alarms tab is current, so updates that arrive on
		// other tabs do not overwrite their titles.
		if (isAlarmsTabSelected()) {
			setTitle(title);
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the alarms tab is current, the alarms fragment sees every touch first; the event
		// still goes through normal dispatch, and that result is returned.
		if(isAlarmsTabSelected() && alarmsFragment!=null){
			alarmsFragment.onInterceptTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void setupPage(Bundle savedInstanceState) {
		super.setupPage(savedInstanceState);
		initViewModels();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The view models stay null until initViewModels runs, so each refresh is guarded.
		if(alarmsViewModel !=null) {
			alarmsViewModel.refreshUnreadCount();
		}


		// Only the mall tab, and only when it is current, is told about resume.
		if (isMallTabSelected()) {
			mallPresenter.onResume();
		}

		if(friendsReqViewModel !=null) {
			friendsReqViewModel.refreshUnreadCount();
		}
	}

	@Override
	protected void initListeners() {
	}



	@Override
	protected void initViews(Bundle savedInstanceState) {
		titleBarId=R.id.main_activity_titleBar;
		setContentView(R.layout.main_activity);


		backToHome = true;

		getTitleBar().setLeftBackButtonVisible(false);
		// 全局搜索（好友、群、聊天记录）
		getTitleBar().addRightButton(R.drawable.common_title_btn_search).setOnClickListener(v -> startActivity(new Intent(this, SearchMainActivity.class)));

		bottomNavigationView = (BottomNavigationView)findViewById(R.id.bottomNavigationView);
		contentViewPager = (ViewPager4Fixed)findViewById(R.id.contentViewPager);

		// The order of these adds fixes the positions 0 to 4 used across this class and the nav
		// item order below.
		pageFragments.add(alarmsFragment=new AlarmsFragment());
		pageFragments.add(friendListFragment=new FriendListFragment());
		pageFragments.add(groupsFragment=new GroupsFragment());
		pageFragments.add(new MainFragment());
		pageFragments.add(new MyFragment());

		// A limit of 4 from any of the five positions keeps every other page attached, so no tab
		// fragment is torn down when switching tabs.
		contentViewPager.setOffscreenPageLimit(4);

		contentViewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), pageFragments));
		contentViewPager.addOnPageChangeListener(new PageChangeListener());

		bottomNavigationView.setItemIconTintList(null);
		bottomNavigationView.setOnItemSelectedListener(new BottomNavItemSelectedListener());

		// The item ids are listed in the same order as the pages.
		final List<Integer> BOTTOM_NAVIGATION_VIEW_MENU_ITEM_IDS =
				Arrays.asList(new Integer[]{
						R.id.main_bottom_nav_alarms,
						R.id.main_bottom_nav_friends,
						R.id.main_bottom_nav_groups,
						R.id.main_bottom_nav_mall,
						R.id.main_bottom_nav_my});
		WidgetUtils.clearItemTooltips(bottomNavigationView, BOTTOM_NAVIGATION_VIEW_MENU_ITEM_IDS);

		alarmsPresenter = new AlarmsPresenter(this);
		// The presenters are created after the fragments because the friends and groups presenters
		// take their fragment.
		friendsPresenter = new ContactListController(this, friendListFragment);
		groupsPresenter = new GroupsPresenter(this, groupsFragment);
		mallPresenter = new MallPresenter(this);
		morePresenter = new MyPresenter(this);

		// The first page is shown without a page selection event, so the alarms presenter is told
		// here directly.
		alarmsPresenter.onTabSelected();
	}



}
