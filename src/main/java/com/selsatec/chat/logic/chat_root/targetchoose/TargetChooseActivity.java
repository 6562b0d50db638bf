/*
 * Lets the user pick one chat target (a recent conversation, a friend, a group or a group member)
 * and returns it to the calling activity. parseIntent reads a bitmask of enabled sources plus
 * optional per-source filters, initViews builds the title, radio buttons and list and starts the
 * first load, and requestData turns the chosen source into a list of TargetEntity rows.
 * onDataLoaded hands that list to TargetAdapter, whose click listeners flip each row's selected
 * flag. The title-bar OK button then returns the first selected row under "selected_user",
 * together with the caller's extra object under "extra_obj".
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alarm.AlarmItem;
import app.intent.ActivityIntents;
import chattask.GroupInfoTask;
import chattask.UserProfileLauncher;
import emoji.AvatarTextHelper;
import util.StringUtils;

import com.bumptech.glide.Glide;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import app.common.ArrayUtil;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.sns_group.GroupMemberActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天目标选择页面（比如通讯录就属于其中一种）。
 *
 */
public class TargetChooseActivity extends DataLoadableActivity {
	private final static String TAG = TargetChooseActivity.class.getSimpleName();
	
	/** 列表展示的数据源数组，其元素是TargetEntity实例 */
	private ArrayList dataList = new ArrayList();
	/**
	 * Created in setupRecyclerView, which initViews calls, so onResume and the selection helpers
	 * below rely on initViews having run first.
	 */
	private TargetAdapter adapter;
	
	private ViewGroup radioButtonsContainer;
	private RadioButton latestChattingRb, friendsRb, groupsRb, groupMemberRb;
	private ViewGroup addGroupLayout = null;
	private Button okButton = null;
	private RecyclerView recyclerView;

	// ======== 以下参数通过Intent获得
	/** 数据来源类型 */
	private int sourceType = -1;
	/**
	 * Each filter stays null when the caller passes none, and requestData then keeps every item
	 * from that source.
	 */
	private TargetSourceFilter4LatestChatting latestChattingFilter = null;
	private TargetSourceFilter4Friend friendFilter = null;
	private TargetSourceFilter4Group groupFilter = null;
	private TargetSourceFilter4GroupMember groupMemberFilter = null;
	/**
	 * Not read by this screen; it is only passed back unchanged in the result intent when OK
	 * succeeds.
	 */
	private Serializable extraObj = null;
	/**
	 * Required only by the group-member source: requestData sends it to the server query and to
	 * the group-owner check.
	 */
	private String groupId = null;
	private boolean latestChattingEnabled = false;
	private boolean friendsEnabled = false;
	private boolean groupsEnabled = false;
	private boolean groupMemberEnabled = false;
	/** 是否显示复选框，用于表示条目的选取状态 */
	private boolean checkboxVisible = true;
	/** 单选模式下，布尔值为true，多选模式下，布尔值为false */
	private boolean singleSelectMode = false;


	/**
	 * The argument list is positional, so index 0 must be the source bitmask and indexes 1 to 6
	 * the four filters, the extra object and the group id. A wrong type at any index fails with a
	 * ClassCastException here.
	 */
	@Override
	protected void parseIntent()
	{
		// 解析传递过来的参数
		ArrayList params = ActivityIntents.parseTargetChooseArgs(getIntent());
		// 第1个参数是：数据来源类型
		int dataSourceType = (int)params.get(0);
		// Kept whole so initViews can tell a single-source request (exactly 1, 2, 4 or 8) from a
		// combined one. For example, 3 is 1|2, which enables recent chats and friends and shows
		// both radio buttons.
		sourceType = dataSourceType;
		// 解析数据来源类型（一个整数）的每个位，以确定其表示的各个数据来源类型
		latestChattingEnabled = (dataSourceType & 1) == 1;
		friendsEnabled = (dataSourceType & 2) == 2;
		groupsEnabled = (dataSourceType & 4) == 4;
		groupMemberEnabled = (dataSourceType & 8) == 8;
		// 第2个参数是：最近聊天数据到数据源类型的每个对象是否需要处理，如果需要，则处理逻辑是什么（为null时表示不需要处理）
		Object latestChattingFilterObj = params.get(1);
		// 第3个参数是：好友数据到数据源类型的每个对象是否需要处理，如果需要，则处理逻辑是什么（为null时表示不需要处理）
		Object friendFilterObj = params.get(2);
		// 第4个参数是：群聊数据到数据源类型的每个对象是否需要处理，如果需要，则处理逻辑是什么（为null时表示不需要处理）
		Object groupFilterObj = params.get(3);
		// 第5个参数是：群成员数据到数据源类型的每个对象是否需要处理，如果需要，则处理逻辑是什么（为null时表示不需要处理）
		Object groupMemberFilterObj = params.get(4);
		// 第6个参数是通过选择页面返回到调用者页面时需要一起带回去的额外信息
		Object extraObjObj = params.get(5);
		// 第7个参数是群id（加载群成员时使用）
		Object groupIdObj = params.get(6);

		if(latestChattingFilterObj != null)
			latestChattingFilter = (TargetSourceFilter4LatestChatting)latestChattingFilterObj;

		if(friendFilterObj != null)
			friendFilter = (TargetSourceFilter4Friend)friendFilterObj;

		if(groupFilterObj != null)
			groupFilter = (TargetSourceFilter4Group)groupFilterObj;

		if(groupMemberFilterObj != null)
			groupMemberFilter = (TargetSourceFilter4GroupMember)groupMemberFilterObj;

		if(extraObjObj != null)
			extraObj = (Serializable)extraObjObj;

		if(groupIdObj != null)
			groupId = (String)groupIdObj;
	}

	/**
	 * Rebinds the visible rows on return to this screen, so name and avatar lookups in
	 * onBindViewHolder run again against the current friend data.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// 刷新列表显示
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners()
	{
		// RadioButton切换时加载对应来源的数据
		latestChattingRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				executeLoad(false, String.valueOf(1));
			}
		});

		friendsRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				executeLoad(false, String.valueOf(2));
			}
		});

		groupsRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				executeLoad(false, String.valueOf(4));
			}
		});

		// Unlike the other three sources, the group-member radio button passes true as the first
		// argument to executeLoad.
		groupMemberRb.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				executeLoad(true, String.valueOf(8));
			}
		});

		// The OK handler uses only the first selected row in list order, so in multi-select mode
		// any other selected rows are not returned.
		okButton.setOnClickListener(v -> {
			// 获取被选中的条目
			TargetEntity te = getSelectedEntity();
			// 找到有效的被选中条目
			if(te != null)
			{
				Log.i(TAG, "【目标选择】选择完成，id="+te.getTargetId()+", name="+te.getTargetName());
				// 生成返回给调用者的intent
				Intent data = new Intent();
				data.putExtra("selected_user", te);
				// 把本次上下文需要的额外数据一并返回到调用者
				data.putExtra("extra_obj", extraObj);
				setResult(RESULT_OK, data);
				// 结束本页面
				finish();
			}
			else
			{
				// With nothing selected, the page stays open and shows a prompt instead of
				// returning a result.
				WidgetUtils.showAlertDialog(getThisActivity(), getResourceString(R.string.general_prompt), getResourceString(R.string.target_choose_activity_selecte_target_empty));
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 设置标题栏的id
		titleBarId = R.id.target_choose_list_view_titleBar;
		// 设置目标选择主布局（注意：对下面的findViewById必须放在setContentView后，否则可能会找不到相应的View）
		setContentView(R.layout.target_choose_list);

		radioButtonsContainer = (ViewGroup)findViewById(R.id.target_choose_list_view_radioButonsContainer);
		latestChattingRb = (RadioButton)findViewById(R.id.target_choose_list_view_latestChattingRb);
		friendsRb = (RadioButton)findViewById(R.id.target_choose_list_view_friendsRb);
		groupsRb = (RadioButton)findViewById(R.id.target_choose_list_view_groupsRb);
		groupMemberRb = (RadioButton)findViewById(R.id.target_choose_list_view_groupMemberRb);
		addGroupLayout = (ViewGroup)findViewById(R.id.target_choose_list_view_addGroupLL);
		okButton = getTitleBar().getRightGeneralButton();

		// The OK button starts in its disabled style with plain OK text; updateOkButtonText
		// switches it once a row becomes selected.
		GroupMemberActivity.setupRightButton(this, okButton);
		setOkButtonState(false);

		recyclerView = findViewById(R.id.target_choose_list_listView);
		setupRecyclerView();

		// A bitmask with none of the four known bits set, such as 0 or 16, gets an alert naming
		// the value, and the page is asked to finish.
		if(!(latestChattingEnabled || friendsEnabled || groupsEnabled || groupMemberEnabled))
		{
			WidgetUtils.showAlertDialog(this, getResourceString(R.string.general_prompt), ArrayUtil.getFormattedString(getThisActivity(), R.string.target_choose_activity_no_surpported_source_type, sourceType));
			this.finish();
		}
		// When exactly one source is requested, the title names that source and the radio bar is
		// hidden, since there is nothing to switch between. Every branch, including the combined
		// one, turns on checkboxes and single-select mode.
		if(sourceType == 1)
		{
			setTitle(ArrayUtil.getFormattedString(getThisActivity(), R.string.target_choose_activity_selecte_some, latestChattingRb.getText()));
			okButton.setVisibility(View.VISIBLE);
			checkboxVisible = true;
			singleSelectMode = true;
			radioButtonsContainer.setVisibility(View.GONE);
		}
		else if(sourceType == 2)
		{
			setTitle(ArrayUtil.getFormattedString(getThisActivity(), R.string.target_choose_activity_selecte_some, friendsRb.getText()));
			okButton.setVisibility(View.VISIBLE);
			checkboxVisible = true;
			singleSelectMode = true;
			radioButtonsContainer.setVisibility(View.GONE);
		}
		else if(sourceType == 4)
		{
			setTitle(ArrayUtil.getFormattedString(getThisActivity(), R.string.target_choose_activity_selecte_some, groupsRb.getText()));
            okButton.setVisibility(View.VISIBLE);
			checkboxVisible = true;
			singleSelectMode = true;
			radioButtonsContainer.setVisibility(View.GONE);
		}
        else if(sourceType == 8)
        {
            setTitle(ArrayUtil.getFormattedString(getThisActivity(), R.string.target_choose_activity_selecte_some, groupMemberRb.getText()));
            okButton.setVisibility(View.VISIBLE);
			checkboxVisible = true;
			singleSelectMode = true;
			radioButtonsContainer.setVisibility(View.GONE);
        }
		else
		{
			// For a combined mask, only the radio buttons whose bits are set stay visible.
			setTitle(getResourceString(R.string.target_choose_activity_selecte_target));
			okButton.setVisibility(View.VISIBLE);
			checkboxVisible = true;
			singleSelectMode = true;
			radioButtonsContainer.setVisibility(View.VISIBLE);
			latestChattingRb.setVisibility(latestChattingEnabled ? View.VISIBLE : View.GONE);
			friendsRb.setVisibility(friendsEnabled ? View.VISIBLE : View.GONE);
			groupsRb.setVisibility(groupsEnabled ? View.VISIBLE : View.GONE);
			groupMemberRb.setVisibility(groupMemberEnabled ? View.VISIBLE : View.GONE);
		}


		// Automatic loading is switched off because the block below starts the first load by hand,
		// with the source code as a string.
		setAutoLoad(false);
		// The first enabled source in the order 1, 2, 4, 8 is checked and loaded. For mask 6
		// (2|4), friends wins over groups.
		if(latestChattingEnabled)
		{
			latestChattingRb.setChecked(true);
			loadData(String.valueOf(1));
		}
		else if(friendsEnabled)
		{
			friendsRb.setChecked(true);
			loadData(String.valueOf(2));
		}
		else if(groupsEnabled)
		{
			groupsRb.setChecked(true);
			loadData(String.valueOf(4));
		}
		else if(groupMemberEnabled)
		{
			groupMemberRb.setChecked(true);
			loadData(String.valueOf(8));
		}
	}



	/**
	 * Binds TargetEntity rows to R.layout.target_choose_list_item. It hands out the activity's
	 * dataList as its initial items and keeps one shared listener per action, which each row click
	 * points at its own entity before invoking it.
	 */
	private class TargetAdapter extends ARecyclerViewAdapter
	{
		private CheckClickListener checkListener = new CheckClickListener();

		private AvatarClickListener avatarListener = new AvatarClickListener();

		public TargetAdapter(Activity context, ItemClickListener itemClickListener)
		{
			super(context, R.layout.target_choose_list_item, itemClickListener);
		}

		/**
		 * Returns the same ArrayList object the activity holds at construction time; onDataLoaded
		 * later swaps in a new list through setItems.
		 */
		@Override
		protected List createItems()
		{
			return dataList;
		}

		/**
		 * Shows the placeholder layout instead of the list when there are no rows, then refreshes
		 * the OK button from the current selected count.
		 */
		@Override
		protected void onDataChanged()
		{
			if (getItemCount() > 0) {
				addGroupLayout.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			} else {
				addGroupLayout.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}

			int count = TargetChooseActivity.this.getSelectedCount();
			TargetChooseActivity.this.updateOkButtonText(count);
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemLayout = inflater.inflate(layoutId, parent, false);
			return new ItemViewHolder(itemLayout);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);

			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			// Items are TargetEntity instances built by the create* helpers; any other element
			// type fails this cast.
			final TargetEntity entity = (TargetEntity) items.get(position);
			
			if(checkboxVisible)
				itemHolder.checkBox.setVisibility(View.VISIBLE);
			else
				itemHolder.checkBox.setVisibility(View.GONE);
			// 列表显示的姓名/id/勾选处理
			itemHolder.nameView.setText(entity.getTargetName());
			itemHolder.idView.setText(entity.getTargetOtherInfo());
			itemHolder.checkBox.setChecked(entity.isSelected());

			// for latest chatting
			if (latestChattingRb.isChecked() && !StringUtils.isEmpty(entity.getTargetOtherInfo(), true)) {
				// On the recent-chats tab, a non-blank secondary line is replaced by the spannable
				// that AvatarTextHelper builds from the message summary.
				SpannableString ee = AvatarTextHelper.buildSpannable(getThisActivity(), entity.getTargetOtherInfo(),
						50, 50, 0);
				itemHolder.idView.setText(ee);
			}

			// 先清除该头像View上可能残留的图片加载
			Glide.with(context).clear(itemHolder.avatarView);
			
			// 非"@所有人"条目
			if(entity.getTargetChatType() != TargetEntity.TARGET_CHAT_TYPE_FOR_AT_ALL)
			{
				// ID显示的字体颜色恢复
				itemHolder.idView.setTextColor(getResources().getColor(R.color.gray_dark_for_text));
				
				// Recycled holders may still have a pending image load from an earlier row, which
				// is why the load for this avatar view is cleared just above, before a new default
				// and load are set. The tab decides both the default image and the size value
				// passed to AvatarLoader.
				boolean isForLatestChatting = latestChattingRb.isChecked();
				
				if (entity.getTargetChatType() == 1) {
					int defaultAvatarResId = isForLatestChatting ?
							R.drawable.default_avatar_for_contact_40dp_21pxround :
							R.drawable.default_avatar_yuan_50_3x;
					itemHolder.avatarView.setImageResource(defaultAvatarResId);
					if (entity.getTargetId() != null)
						AvatarLoader.loadAvatar(getContext(), entity.getTargetId(),
								entity.getUserAvatarFileName(), itemHolder.avatarView, isForLatestChatting ? 7 : 25,
								defaultAvatarResId, true, false);
				} else if (entity.getTargetChatType() == 0) {
					// A friend row: the friend cache is consulted so the newest avatar file name
					// and the remark-aware nickname are used instead of the values stored in the
					// entity.
					int defaultAvatarResId = isForLatestChatting ?
							R.drawable.default_avatar_for_contact_40dp_21pxround :
							R.drawable.default_avatar_yuan_50_3x;
					itemHolder.avatarView.setImageResource(defaultAvatarResId);
					String id = entity.getTargetId();
					if (id != null) {
						// 使用最新的头像文件名称
						String avatarFileName = null;
						UserEntity ue = getAppComponent().getFriendsProvider().findFriend(id);
						if (ue != null) {
							avatarFileName = ue.getUserAvatarFileName();
							// On the group-member tab the in-group name chosen by
							// createGroupMemberEntity is kept instead of the friend nickname.
							if (!groupMemberRb.isChecked()) {
								// 昵称
								itemHolder.nameView.setText(ue.getNickNameWithRemark());
							}
						}
						// The flag is true when the friend lookup found no avatar file name,
						// including when the id is not a friend.
						boolean isRealUid = StringUtils.isEmpty(avatarFileName, true);
						AvatarLoader.loadAvatar(getContext(), id,
								avatarFileName, itemHolder.avatarView, isForLatestChatting ? 7 : 25,
								defaultAvatarResId, isRealUid, false);
					}
				} else if (entity.getTargetChatType() == 2) {
					// Group rows always use the group default icon and load the group avatar by
					// id, whichever tab is showing.
					int defaultAvatarResId = R.drawable.groupchat_groups_icon_default_r21px;
					itemHolder.avatarView.setImageResource(defaultAvatarResId);
					if (entity.getTargetId() != null)
						AvatarLoader.loadGroupAvatar(Glide.with(getContext()), entity.getTargetId(),
								itemHolder.avatarView, 7, false, defaultAvatarResId);
				}


				// Only rows that are not "@all" get an avatar click handler, which opens the group
				// page or the user profile.
				itemHolder.avatarView.setOnClickListener(v -> {
					avatarListener.setEntity(entity);
					avatarListener.onClick(v);
				});
			}
			else
			{
				// "@所有人"条目的说明文字用红色显示，并使用固定图标
				itemHolder.idView.setTextColor(getResources().getColor(R.color.common_list_light_red_for_text));
				// The "@all" row gets a fixed icon and no avatar load.
				itemHolder.avatarView.setImageResource(R.drawable.contact_list_header_my_groups_ico_45dp_y);
			}
									    		
			// Tapping anywhere in the row content changes selection; the adapter is built with a
			// null item click listener, so this is the row's click path.
			itemHolder.contentLayout.setOnClickListener(v -> {
				checkListener.setEntity(entity);
				checkListener.onClick(v);
			});
		}



		/**
		 * A single instance serves every row; setEntity must be called just before onClick so the
		 * toggle acts on the tapped row.
		 */
		private class CheckClickListener implements View.OnClickListener
		{
			private TargetEntity entity = null;
			public void setEntity(TargetEntity entity)
			{
				this.entity = entity;
			}

			@Override
			public void onClick(View v)
			{
				if(entity != null)
				{
					// 多选模式下，切换本条目的选中状态
					if(!singleSelectMode)
					{
						// In multi-select mode a tap toggles only this row, so several rows may
						// end up selected.
						entity.setSelected(!entity.isSelected());
					}
					// 单选模式下，则先把其它已选中的元素先去除选中状态，然后再把本次意图选中的这个置为选中状态
					else
					{
						// 清空所有选中状态
						clearSelection();

						// 设置选中这个新的条目
						entity.setSelected(true);
					}
					// Full refresh so other rows show their cleared checkboxes in single-select
					// mode.
					notifyDataSetChanged();
				}
			}
		}

		private class AvatarClickListener implements View.OnClickListener
		{
			private TargetEntity entity = null;
			public void setEntity(TargetEntity entity)
			{
				this.entity = entity;
			}

			@Override
			public void onClick(View v)
			{
				// Rows without an id, such as those built from a null source id, do nothing on
				// avatar tap. Chat type 2 opens the group page, and every other type opens a user
				// profile.
				if(entity != null && entity.getTargetId() != null)
				{
					if (entity.getTargetChatType() == 2) {
						GroupInfoTask.openGroupPage(getThisActivity(), entity.getTargetId(), null);
					} else {
						UserProfileLauncher.openUserPage(getThisActivity(),
								entity.getTargetId(), null);
					}
				}

			}
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {
			private ViewGroup contentLayout = null;
			private TextView nameView = null;
			private TextView idView = null;
			private CheckBox checkBox = null;
			private ImageView avatarView = null;


			public ItemViewHolder(View itemView) {
				super(itemView);
				contentLayout = (ViewGroup) itemView.findViewById(R.id.target_choose_list_item_contentLL);
				nameView = (TextView) itemView.findViewById(R.id.target_choose_list_item_nameView);
				idView = (TextView) itemView.findViewById(R.id.target_choose_list_item_idView);
				checkBox = (CheckBox) itemView.findViewById(R.id.target_choose_list_item_selectCb);
				avatarView = (ImageView) itemView.findViewById(R.id.target_choose_list_item_imageView);
			}
		}


		/**
		 * Resets the flag on every current item; single-select mode calls it before marking the
		 * new row.
		 */
		private void clearSelection() {
			for (TargetEntity e : (List<TargetEntity>) getItems()) {
				e.setSelected(false);
			}
		}
	}

	private void resetOkButton() {
		GroupMemberActivity.styleSubmitButton(this, okButton, false);
		okButton.setText(getResourceString(R.string.general_ok));
	}

	/**
	 * false restores the default style and plain OK text, while true only restyles the button, so
	 * callers set the text afterwards.
	 */
	private void setOkButtonState(boolean enabled) {
		if (enabled) {
			GroupMemberActivity.styleSubmitButton(this, okButton, true);
		} else {
			resetOkButton();
		}
	}

	private TargetEntity createAtAllEntity() {
		TargetEntity te = new TargetEntity();
		te.setTargetChatType(TargetEntity.TARGET_CHAT_TYPE_FOR_AT_ALL);
		te.setTargetId("0");
		te.setTargetName(getResourceString(R.string.target_choose_activity_at_all));
		te.setTargetOtherInfo(getResourceString(R.string.target_choose_activity_group_owner_permision));
		te.setSelected(false);

		return te;
	}

	/**
	 * A null group yields null, which requestData skips. The secondary line shows the group's
	 * creation time.
	 */
	private TargetEntity createGroupEntity(GroupEntity ge) {
		TargetEntity te = null;
		if (ge != null) {
			te = new TargetEntity();
			te.setTargetChatType(2);
			te.setTargetId(ge.getG_id());
			te.setTargetName(ge.getG_name());
			te.setTargetOtherInfo(ArrayUtil.getFormattedString(getThisActivity(), R.string.target_choose_activity_group_create_time, ge.getCreate_time()));
			te.setSelected(false);
		}


		return te;
	}

	/**
	 * Chat type is 0 if the member is in the local friend list, otherwise 1. The name is chosen by
	 * GroupOwnership.pickName from the member's nickname and in-group nickname.
	 */
	private TargetEntity createGroupMemberEntity(GroupMemberEntity gme) {
		TargetEntity te = null;
		if (gme != null) {
			// 是否是好友，决定了条目的聊天类型
			boolean isFriend = getAppComponent().getFriendsProvider().hasFriend(gme.getUser_uid());
			int ct = isFriend ? 0 : 1;

			te = new TargetEntity();
			te.setTargetChatType(ct);
			te.setTargetId(gme.getUser_uid());
			te.setTargetName(GroupOwnership.pickName(gme.getNickname(), gme.getNickname_ingroup()));
			te.setTargetOtherInfo("ID："+gme.getUser_uid());

			te.setUserAvatarFileName(gme.getUserAvatarFileName());
			te.setSelected(false);
		}

		return te;
	}

	private TargetEntity createUserEntity(UserEntity ue) {
		TargetEntity te = null;
		if (ue != null) {

			te = new TargetEntity();
			te.setTargetChatType(0);
			te.setTargetId(ue.getUser_uid());
			te.setTargetName(ue.getNickname());
			te.setTargetOtherInfo("ID："+ue.getUser_uid());

			te.setUserAvatarFileName(ue.getUserAvatarFileName());
			te.setSelected(false);
		}

		return te;
	}

	/**
	 * Alarm types map to chat types as 4 to 0, 8 to 1 and 9 to 2. Any other alarm type gives -1,
	 * which matches none of the avatar branches in onBindViewHolder.
	 */
	private TargetEntity createLatestChattingEntity(AlarmItem ai) {
		TargetEntity te = null;
		if (ai != null) {
			int ct;
			switch (ai.getAlarmType()) {
				case 4:
					ct = 0;
					break;
				case 8:
					ct = 1;
					break;
				case 9:
					ct = 2;
					break;
				default:
					ct = -1;
					break;
			}

			te = new TargetEntity();
			te.setTargetChatType(ct);
			te.setTargetId(ai.getDataId());
			// 会话标题
			te.setTargetName(ai.getTitle());
			// 消息概要描述
			te.setTargetOtherInfo(ai.getAlarmContent());
			te.setUserAvatarFileName(ai.getAvatarFileName());

			te.setSelected(false);
		}

		return te;
	}


	/**
	 * 获取当前选中的条目。
	 * @return 返回的是TargetEntity对象
	 */
	private TargetEntity getSelectedEntity()
	{
		// Returns the first selected item in list order, or null when none is selected or the list
		// is empty.
		for(Object o : adapter.getItems())
		{
			if(((TargetEntity)o).isSelected())
			{
				return (TargetEntity)o;
			}
		}

		// 没有选中
		return null;
	}

	/**
	 * With a count above zero the button is enabled. In single-select mode the text is plain OK;
	 * in multi-select mode the count is appended, e.g. 3 selected gives the OK text followed by
	 * "(3)". A count of 0 resets the button.
	 */
	private void updateOkButtonText(int count) {
		if (count > 0) {
			setOkButtonState(true);
			if (singleSelectMode) {
				okButton.setText(getResourceString(R.string.general_ok));
			} else {
				okButton.setText(getResourceString(R.string.general_ok)
						+ "(" + count + ")");
			}
		} else {
			setOkButtonState(false);
		}
	}

	/**
	 * Counts selected items across the whole adapter list, not just the visible rows.
	 */
	public int getSelectedCount() {
		int count = 0;
		// 遍历每个元素，找出被选中的元素
		for(Object o : adapter.getItems())
		{
			// 当前元素被选中
			if(((TargetEntity)o).isSelected())
			{
				count += 1;
			}
		}

		return count;
	}

	/**
	 * params[0] is the source code as a string, "1", "2", "4" or "8". A string that does not parse
	 * becomes -1, and a code outside these four also falls through; in both cases the fresh
	 * DataFromServer is returned with no return value set.
	 */
	@Override
	protected DataFromServer requestData(String... params)
	{
		long now = System.currentTimeMillis();
		int type = StringUtils.parseIntOrDefault(params[0], -1);
		DataFromServer dfs = new DataFromServer();
		if (type != -1)
		{
			ArrayList list = new ArrayList();

			// Sources 1, 2 and 4 read local caches and always report success, returning an empty
			// list when the cache is null or empty. Each item is passed through its source filter
			// when one was given.
			if(type == 1)
			{
				ArrayListObservable alarms = getAppComponent().getAlarmCache().getAlarmsData();
				if (alarms != null && alarms.getDataList().size() > 0) {
					ArrayList ds = alarms.getDataList();
					for (Object object : ds) {
						AlarmItem ai = (AlarmItem) object;
						// 进一步判断要解析的最近聊天列表数据到数据源类型的每个对象是否需要处理
						boolean can = latestChattingFilter == null ? true : latestChattingFilter.allow(ai);
						if(!can)
							continue;

						TargetEntity te = createLatestChattingEntity(ai);
						if (te != null) {
							list.add(te);
						}
					}
				}

				// 结果组装
				dfs.setReturnValue(list);
				dfs.setSuccess(true);
			}
			else if(type == 2)
			{
				ArrayListObservable ues = getAppComponent().getFriendsProvider().getFriendList();
				if (ues != null && ues.getDataList().size() > 0) {
					ArrayList ds = ues.getDataList();
					for (Object object : ds) {
						UserEntity ue = (UserEntity) object;
						// 进一步判断要解析的好友列表数据到数据源类型的每个对象是否需要处理
						boolean can = friendFilter == null ? true : friendFilter.allow(ue);
						if(!can)
							continue;

						TargetEntity te = createUserEntity(ue);
						if (te != null) {
							list.add(te);
						}
					}
				}

				// 结果组装
				dfs.setReturnValue(list);
				dfs.setSuccess(true);
			}
			else if(type == 4)
			{
				ArrayListObservable groups = getAppComponent().getGroupsProvider().getGroups();
				if (groups != null && groups.getDataList().size() > 0) {
					ArrayList ds = groups.getDataList();
					for (Object object : ds) {
						GroupEntity ge = (GroupEntity) object;
						// 进一步判断要解析的群聊列表数据到数据源类型的每个对象是否需要处理
						boolean can = groupFilter == null ? true : groupFilter.allow(ge);
						if(!can)
							continue;

						TargetEntity te = createGroupEntity(ge);
						if (te != null) {
							list.add(te);
						}
					}
				}

				// 结果组装
				dfs.setReturnValue(list);
				dfs.setSuccess(true);
			}
			else if(type == 8)
			{
				// The group-member source queries the server with groupId. On failure the response
				// object is returned as is, carrying whatever the server helper set.
				dfs = HttpRestHelper.queryGroupMembers(groupId);
				// 成功获取到群成员列表
				if(dfs.isSuccess())
				{
					// On success the return value is a string that parseGroupMembers turns into
					// member objects. It is then replaced by the list of TargetEntity rows.
					ArrayList gmes = HttpRestHelper.parseGroupMembers((String)dfs.getReturnValue());
					if (gmes != null && gmes.size() > 0) {
						for (Object object : gmes) {
							GroupMemberEntity gme = (GroupMemberEntity) object;
							// 进一步判断要解析的群成员列表数据到数据源类型的每个对象是否需要处理
							boolean can = groupMemberFilter == null ? true : groupMemberFilter.allow(gme);
							if(!can)
								continue;

							TargetEntity te = createGroupMemberEntity(gme);
							if (te != null) {
								list.add(te);
							}
						}
					}


					// 如果是群主，则显示"@所有人"选项（构造实例）。
					boolean canAtAll = GroupOwnership.isGroupOwner(groupId);
					if (canAtAll) {
						// Inserted at index 0 so "@all" is the first row for the group owner.
						list.add(0, createAtAllEntity());
					}

					// 结果组装
					dfs.setReturnValue(list);
				}
			}
		}

		Log.i(TAG, "数据加载完成，本次耗时："
				+ ((System.currentTimeMillis() - now))
				+ "毫秒。");

		return dfs;
	}

	@Override
	protected void onDataLoaded(Object returnData)
	{
		// A null result is shown as an empty list, so the placeholder layout appears instead of
		// the list.
		if (returnData == null) {
			returnData = new ArrayList();
		}
        dataList = (ArrayList) returnData;

		// 刷新列表显示
		adapter.setItems(dataList);
		// setItems receives the new list, so later selection lookups through adapter.getItems()
		// see the rows just loaded.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets up the list with a fixed size, a vertical divider drawn with the custom drawable, and a
	 * linear layout manager.
	 */
	private void setupRecyclerView() {// 优化RecyclerView
		recyclerView.setHasFixedSize(true);// 使用这个可以避免RecyclerView重复计算大小
		DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.user_choose_recycleview_divider));
		recyclerView.addItemDecoration(divider);

		// 创建LayoutManager
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// 创建适配器
		adapter = new TargetAdapter(this, null);
		// The adapter is attached before any data is loaded, so the list starts empty until
		// onDataLoaded supplies rows.
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
