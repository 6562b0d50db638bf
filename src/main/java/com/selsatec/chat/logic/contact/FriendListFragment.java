/*
 * Shows the friend list with three fixed header rows, one footer and an optional letter index bar,
 * and keeps it in step with two activity-scoped view models. The view models are fetched in
 * onPreCreate, and addHeaders reads friendsReqViewModel, so onPreCreate must run before
 * createView. createView builds the adapter and its sections, then starts observing. onResume, and
 * becoming visible, both start reloads; the results arrive through LiveData observers that rebind
 * the friends or the friend-request header. While its view exists the fragment also installs a
 * gift-received observer, and it owns a gift popup that is created on demand.
 */
package com.selsatec.chat.logic.contact;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.friend.list.FooterItem;
import app.friend.list.FriendIndexItem;
import app.friend.list.HeaderItem;
import app.friend.list.IndexItem;

import com.selsatec.android.widget.DataLoadableFragment;
import com.selsatec.android.widget.LetterIndexBar;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.GiftPopupWindow;
import com.selsatec.chat.logic.contact.viewholder.foot.FriendCountItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.AddFriendItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.FriendRequestItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.GroupItemViewHolder;
import com.selsatec.chat.logic.contact.viewmodel.FriendsReqViewModel;
import com.selsatec.chat.logic.contact.viewmodel.FriendsViewModel;

import java.util.List;
import java.util.Observer;

import app.chat.dispatch.GiftReceivedHandler;

import app.intent.ActivityIntents;

import chattask.UserProfileLauncher;

public class FriendListFragment extends DataLoadableFragment implements
		LetterIndexBar.OnLetterSelectedListener, FriendListAdapter.Listener
{
	private final static String TAG3 = FriendListFragment.class.getSimpleName();
	private RecyclerView recyclerView;
	private LetterIndexBar indexBar;
	private TextView indexLetterView;

	private boolean indexBarVisible;
	private FriendListAdapter adapter;
	private LinearLayoutManager layoutManager;

	private FriendsViewModel friendsViewModel;
	private FriendsReqViewModel friendsReqViewModel;

	/**
	 * Created lazily by showGiftPopup and kept across view rebuilds. initViews2 registers it again
	 * and onDestroyView unregisters it.
	 */
	private GiftPopupWindow giftPopup = null;
	private Observer friendsObserver = null;
	//########################################## 本类内的私有方法-Begin
    private void observeViewModels() {
		FriendListFragment that= this;
		// A null list keeps the rows already shown and only logs a warning. Content is shown only
		// once a non-null list arrives.
		that.friendsViewModel.getFriendsLiveData().observe(this, (friends) -> {
			if (null != friends) {
				that.showContent();
				that.adapter.setFriends(friends);

			} else {
				Log.w(TAG3, "【TODO Fix】FriendListFragment.viewModel4Friends.getFriendsDataReloadLiveData()"
						+ ".observe()方法中收到的userInfos==null!");
			}
			Log.i(TAG3, "@@@@【FriendListFragment】收到reload完成的postValue！");
		});
		// 数据变动时刷新可见条目
		that.friendsViewModel.getLiveStatusLiveData().observe(this, (status) -> {
			that.refreshVisibleItems(that.layoutManager, that.adapter);
			Log.i(TAG3, "@@@@【FriendListFragment】收到dataChanged完成的postValue！");
		});

		// 未读好友请求数变动时更新第一个头部条目
		that.friendsReqViewModel.getUnreadCountLiveData().observe(this, (unreadreqCount) -> {
			// Header 0 is the friend-request row, and it receives a new IndexItem carrying the
			// latest count.
			that.adapter.updateHeaderData(0, new IndexItem(unreadreqCount));
			that.adapter.notifyItemChanged(0);
			Log.i(TAG3, "@@@@【FriendListFragment】收到unreadreqCount变动的postValue！");
		});
    }

	private void initViews2()
	{
		recyclerView = (RecyclerView) contentView.findViewById(R.id.usersRecyclerView);
		indexBar = (LetterIndexBar) contentView.findViewById(R.id.quickIndexBar);
		indexLetterView = (TextView) contentView.findViewById(R.id.indexLetterTextView);

		// Headers and footers are added before the adapter is attached and before the layout
		// manager is set.
		adapter = createAdapter();
		adapter.setListener(this);
		addHeaders();
		addFooters();
		recyclerView.setAdapter(adapter);

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// setIndexBarVisible may have run before the view existed, so the stored flag is applied
		// here.
		if (indexBarVisible)
		{
			indexBar.setVisibility(View.VISIBLE);
			indexBar.setOnLetterIndexSelectionListener(this);

		} else
		{
			indexBar.setVisibility(View.GONE);
		}
		
		// 观察对方赠送的礼物
		friendsObserver = new GiftReceivedHandler(getActivity());
		// This replaces any gift observer the provider held; onDestroyView sets it back to null.
		MyApplication.getInstance().getAppComponent().getGiftsProvider().setGiftReceivedObserver(friendsObserver);
		// A popup kept from an earlier view is registered again, matching the unregister in
		// onDestroyView.
		if(giftPopup != null)
			giftPopup.register();
	}

	protected void addHeaderItem(Class viewHolderClass, int layoutRes, HeaderItem item)
	{
		adapter.addHeaderEntry(viewHolderClass, layoutRes, item);
	}

	public void hideIndexHint()
	{
		indexLetterView.setVisibility(View.GONE);
		indexBar.clearSelection();
	}

	//########################################## 本类内的私有方法-End
	public void addFooters()
	{
		addFooterItem(FriendCountItemViewHolder.class, R.layout.contact_item_footer, new FooterItem());
	}

	public void addHeaders()
	{
		// Order matters here. onHeaderClick maps indexes 0, 1 and 2 to these rows, and the
		// unread-count observer updates index 0.
		addHeaderItem(FriendRequestItemViewHolder.class, R.layout.contact_item_header_friendreq, new IndexItem(friendsReqViewModel.getUnreadCount()));
		addHeaderItem(AddFriendItemViewHolder.class, R.layout.contact_item_header_addfriend, new HeaderItem());
		addHeaderItem(GroupItemViewHolder.class, R.layout.contact_item_header_groups, new HeaderItem());
	}

	protected FriendListAdapter createAdapter()
	{
		return new FriendListAdapter(this);
	}
	
	// 显示礼物弹窗
	public void showGiftPopup()
	{
		// The popup is created and registered only once; later calls just reload and show it.
		if(giftPopup == null)
		{
			giftPopup = new GiftPopupWindow(true, getActivity(), null);
			giftPopup.register();
		}
		
		giftPopup.loadData();
		giftPopup.showAtLocation(getView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@Override
	protected int getContentLayoutRes()
	{
		return R.layout.contact_list_fragment;
	}

	protected void addFooterItem(Class viewHolderClass, int layoutRes, FooterItem item)
	{
		adapter.addFooterEntry(viewHolderClass, layoutRes, item);
	}

	/**
	 * Returns this so it can be chained at construction. Before the view exists only the flag is
	 * stored, and initViews2 applies it later.
	 */
	public FriendListFragment setIndexBarVisible(boolean indexBarVisible)
	{
		this.indexBarVisible = indexBarVisible;

		if (indexBar != null)
		{
			indexBar.setVisibility(indexBarVisible ? View.VISIBLE : View.GONE);
			indexBar.setOnLetterIndexSelectionListener(this);
			indexBar.invalidate();
		}
		return this;
	}

	//############################ Adapter.Listener的回调实现-Begin
	/**
	 * 通讯录头部条目的点击回调.<br>
	 * 
     * @param index 头部条目的位置
     */
	@Override
	public void onHeaderClick(int index)
    {
		Log.i(TAG3, "点击了头item，index="+index+"!!!!!!!");
		// index is an adapter position, which matches the header order set in addHeaders.
		if(index == 0)// 朋友请求
		{
			startActivity(ActivityIntents.createFriendsReqListIntent(getActivity()));
		}
		else if(index == 1)// 搜索朋友
		{
			startActivity(ActivityIntents.createFindFriendFormIntent(getActivity()));
		}
		else if(index == 2)// 群组列表
		{
			startActivity(ActivityIntents.createGroupsIntent(getContext(), false));
		}
    }

    @Override
    public void onFooterClick(int index)
    {
    }

	@Override
	public void onLetterSelected(String letter)
	{
		indexLetterView.setVisibility(View.VISIBLE);
		indexLetterView.setText(letter);

		List data = adapter.getFriends();
		if (data == null || data.isEmpty())
			return;
		// ↑ jumps to the very top, ☆ to the first friend after the headers, and # to the first
		// friend in section #. If no friend is in section #, nothing scrolls.
		if ("↑".equalsIgnoreCase(letter))
		{
			layoutManager.scrollToPositionWithOffset(0, 0);
		} else if ("☆".equalsIgnoreCase(letter))
		{
			layoutManager.scrollToPositionWithOffset(adapter.getHeaderCount(), 0);
		} else if ("#".equalsIgnoreCase(letter))   //最后一个
		{
			for (int i = 0; i < data.size(); i++)
			{
				if (((FriendIndexItem) data.get(i)).getSectionLetter().equals("#"))
				{
					layoutManager.scrollToPositionWithOffset(adapter.getHeaderCount() + i, 0);
					break;
				}
			}

		} else
		{
			// Finds the first friend whose section letter sorts at or after the chosen one, so a
			// letter with no friends lands on the next section. Example: choosing C with sections
			// A, B and D jumps to the first D. If every section sorts before the letter, nothing
			// scrolls.
			for (int i = 0; i < data.size(); i++)
			{
				if (((FriendIndexItem) data.get(i)).getSectionLetter().compareTo(letter) >= 0) //判断第一个以letter字母开头的item。
				{
					layoutManager.scrollToPositionWithOffset(i + adapter.getHeaderCount(), 0);
					break;
				}
			}
		}
	}

	@Override
	public void onSelectionCleared()
	{
		indexLetterView.setVisibility(View.GONE);
	}

	@Override
	public void onFriendClick(FriendIndexItem item)
    {
    	UserProfileLauncher.openUserPage(getActivity(), item.getUser().getUser_uid(), null);
    }
    
	
	//############################ Adapter.Listener的回调实现-End
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		final int VIEW_PROFILE_CODE = 1003;
		// Only results for request code 1003 refresh the popup, and only if it has been created.
		if(requestCode == VIEW_PROFILE_CODE)
		{
			// 刷新礼物弹窗的数据
			if(giftPopup != null)
				giftPopup.refresh();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clears the gift observer set in initViews2, so gifts are no longer handled once the view
		// is gone.
		MyApplication.getInstance().getAppComponent().getGiftsProvider().setGiftReceivedObserver(null);
		if(giftPopup != null)
			giftPopup.unregister();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG3, "@@@@ AA-onResume已被调用，马上开始 reloadFriendsData()、reloadUnreadCountData()... "
				+System.currentTimeMillis());
		// Reloads on every resume; the results come back through the observers set in createView.
		friendsViewModel.reloadFriendsData();
		friendsReqViewModel.reloadUnreadCountData();
	}
	
	/**
	 * @see com.selsatec.android.widget.DataLoadableFragment#createView(android.view.LayoutInflater,
	 *      android.view.ViewGroup)
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container)
	{
		// initViews2 finds its views through contentView, so the base createView must run first.
		View v = super.createView(inflater, container);
		initViews2();
		observeViewModels();
		return v;
	}

	@Override
	public void onPreCreate()
	{
		// Both view models come from the activity's ViewModelProvider, so they outlive this
		// fragment's view and are shared within that activity.
		friendsViewModel = new ViewModelProvider(getActivity()).get(FriendsViewModel.class);
		friendsReqViewModel = new ViewModelProvider(getActivity()).get(FriendsReqViewModel.class);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// The adapter check skips reloads when the hint arrives before the view has been built.
		if(adapter != null && isVisibleToUser)// 变为可见时刷新数据
		{
			Log.i(TAG3, "@@@@ AA-setUserVisibleHint已被调用，马上开始 reloadFriendsData()、reloadUnreadCountData()... "
					+System.currentTimeMillis());
			friendsViewModel.reloadFriendsData();
			friendsReqViewModel.reloadUnreadCountData();
		}
	}
}
