/*
 * Shows the users returned by a friend search and opens the info page of any user tapped. The
 * search value and type come from the intent, and requestData sends them with the local user's uid
 * to the server. onDataLoaded parses the response into the results list, which the adapter reads
 * through createItems and the click listener indexes. The title-bar refresh button runs the same
 * request again after a confirmation. onDataChanged switches between the list and an empty-result
 * layout based on the adapter's item count.
 */
package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;
import app.intent.ActivityIntents;

public class FindFriendResultActivity2 extends DataLoadableActivity
{
	private RecyclerView resultList = null;
	private ResultAdapter resultAdapter = null;
	private LinearLayout noResultLayout = null;

	/**
	 * Raw list shared by the adapter and the click listener. Each load replaces it instead of
	 * modifying it, and the same new list goes to setItems, so click positions map to the users
	 * shown.
	 */
	private ArrayList results = new ArrayList();
	
	private Button refreshBtn = null;
	
	/**
	 * Set in parseIntent: searchValue from index 0 and searchType from index 1 of the intent
	 * arguments.
	 */
	private String searchValue = null;
	private String searchType = null;
	
	
	private void setupList()
	{
        resultList.setHasFixedSize(true);
        // 添加列表项之间的分割线
        DividerItemDecoration didrawable = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // 设置分割线的样式
        didrawable.setDrawable(ContextCompat.getDrawable(this, R.drawable.sns_find_friend_result_recyclerview_divider2));
        resultList.addItemDecoration(didrawable);
		
		// 设置 RecyclerView 在列表中排列子项视图的方式
		resultList.setLayoutManager(new LinearLayoutManager(this));

		// Positions come from the adapter, so results must be the same list the adapter holds for
		// a position to pick the right user.
		resultAdapter = new ResultAdapter(this, new ARecyclerViewAdapter.ItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				UserEntity user = (UserEntity)results.get(position);
				if (user != null)
					startActivity(ActivityIntents.createFriendInfoIntent(FindFriendResultActivity2.this, user));
			}
		});
		resultList.setAdapter(resultAdapter);
        
        resultAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void parseIntent()
	{
		ArrayList<String> argList = ActivityIntents.parseFindFriendResultArgs(getIntent());
		
		this.searchValue = argList.get(0);
		this.searchType = argList.get(1);
	}
	
	@Override
	protected void initListeners()
	{		
		this.refreshBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialogs.AlertDialogBuilder(FindFriendResultActivity2.this)
				.setTitle(getResourceString(R.string.general_prompt))
				.setMessage(getResourceString(R.string.find_result_refresh))
				.setPositiveButton(getResourceString(R.string.general_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// loadData runs requestData again with the same search value and type, and
						// onDataLoaded replaces the shown users with the new response.
						loadData();
					}
				})
				.setNegativeButton(getResourceString(R.string.general_cancel), null)
				.show();
			}
		});
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.titleBarId = R.id.sns_friend_list_form_titleBar;
		
		setContentView(R.layout.sns_friend_result_list2);
		
		// 标题栏
		setTitle(R.string.sns_friend_list_form_title);
		
		// The title bar's general right button is reused as the refresh button, and initListeners
		// attaches its click handler.
		refreshBtn = getTitleBar().getRightGeneralButton();
		refreshBtn.setVisibility(View.VISIBLE);
		refreshBtn.setText(R.string.sns_friend_result_list2_refresh_btn);
		refreshBtn.setBackgroundResource(R.drawable.common_title_btn_refresh_t);
		
		noResultLayout = (LinearLayout)findViewById(R.id.sns_friend_list_form_noAlarmsLL);
		resultList = (RecyclerView) findViewById(R.id.sns_friend_list_form_listView);
		
		// 【2.3】列表项设置
		setupList();
	}
	
	@Override
	protected DataFromServer requestData(String... params)
	{
		// The order is the local uid, then searchType, then searchValue.
		return HttpRestHelper.findFriendsRandom(MyApplication.from(this).getAppComponent().getLocalUserInfo().getUser_uid(), searchType , searchValue);
	}

	@Override
	protected void onDataLoaded(Object result)
	{		
		// A null result only shows a no-result dialog, leaving the previous results on screen.
		if(result != null)
		{
			// A parse that yields null is replaced by an empty list, so the adapter and the click
			// listener always receive a list.
			ArrayList users = HttpRestHelper.parseFriendRequestList((String)result);
			
			if(users == null)
				users = new ArrayList();
			
			this.results = users;
			resultAdapter.setItems(users);
			resultAdapter.notifyDataSetChanged();
		}
		else
		{
			new AlertDialogs.AlertDialogBuilder(FindFriendResultActivity2.this)
			.setTitle(getResources().getString(R.string.general_prompt))
			.setMessage(getResourceString(R.string.fint_result_no_result))
			.setPositiveButton(getResourceString(R.string.general_ok), null)
			.show();
		}
	}
	
	/**
	 * RecyclerView通用列表项的数据封装辅助类。
	 */
	@SuppressWarnings("rawtypes")
	private class ResultAdapter extends ARecyclerViewAdapter
	{
		public ResultAdapter(Activity context, ARecyclerViewAdapter.ItemClickListener itemClickListener)
		{
			super(context, R.layout.sns_friend_result_list_item2, itemClickListener);
		}

		/**
		 * Gives the adapter the activity's current results list.
		 */
		@Override
		protected List createItems()
		{
			return results;
		}
		
		@Override
		protected void onDataChanged()
		{
			// No items shows the empty-result layout and hides the list. Any item reverses this.
			if(getItemCount() <= 0)
			{
				noResultLayout.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
			}
			else
			{
				noResultLayout.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// inflater and layoutId come from the base adapter. layoutId is the item layout passed
			// to the constructor.
			return new ResultViewHolder(inflater.inflate(layoutId, parent , false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			super.onBindViewHolder(holder, position);
			
			ResultViewHolder vh = (ResultViewHolder)holder;
			UserEntity u = (UserEntity)items.get(position);
			
			vh.nicknameView.setText(u.getNickNameWithRemark());
			
			// A non-blank status text replaces the uid in the second line and hides the uid label.
			// Otherwise the label and the uid are shown.
			if(!StringUtils.isEmpty(u.getWhatsUp(), true))
			{
				vh.uidLabelView.setVisibility(View.GONE);
				vh.uidView.setText(u.getWhatsUp());
			}
			else
			{
				vh.uidLabelView.setVisibility(View.VISIBLE);
				vh.uidView.setText(u.getUser_uid());
			}
			
			vh.avatarImageView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
			// Exactly one gender flag is visible: the woman flag whenever isMan() is false.
			vh.manFlagView.setVisibility(u.isMan()?View.VISIBLE:View.GONE);
			vh.womanFlagView.setVisibility(u.isMan()?View.GONE:View.VISIBLE);
			
			// 先清除该视图上可能复用的旧图片加载，并显示默认头像
			com.bumptech.glide.Glide.with(context).clear(vh.avatarImageView);
			vh.avatarImageView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
			
			// 有头像文件名时才加载用户头像
			if(!StringUtils.isEmpty(u.getUserAvatarFileName(), true))
			{
				AvatarLoader.loadAvatar(context, u.getUser_uid(), u.getUserAvatarFileName(), vh.avatarImageView
	            		, 25, R.drawable.default_avatar_yuan_50_3x, false, false);
			}
		}

		/**
		 * 列表项的 RecyclerView.ViewHolder 封装，用于缓存各子视图的引用。
		 */
		class ResultViewHolder extends RecyclerView.ViewHolder
		{
			/**
			 * Sub-views are looked up once when the holder is created, so binding does not search
			 * the view tree again.
			 */
			private TextView nicknameView = null;
			private TextView uidView = null;
			
			private ImageView avatarImageView = null;
			private TextView uidLabelView = null;
			
			private TextView manFlagView = null;
			private TextView womanFlagView = null;
			
			public ResultViewHolder(View itemView)
			{
				super(itemView);
				
				nicknameView = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_nickname);
				uidView = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_uid);
				
				avatarImageView = (ImageView) itemView.findViewById(R.id.sns_friend_list_form_item_nickname_imageView);
				uidLabelView = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_uidLabel);
				
				manFlagView = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_sexManFlagView);
				womanFlagView = (TextView)itemView.findViewById(R.id.sns_friend_list_form_item_sexWomanFlagView);
			}
		}
	}
}
