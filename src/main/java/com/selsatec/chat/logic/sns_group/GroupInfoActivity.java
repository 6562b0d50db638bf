/*
 * Shows and edits one group chat's details for the local user, starting from a GroupEntity taken
 * from the launching intent instead of a server request. initViews binds the widgets and renders
 * that entity through onDataLoaded. initListeners wires each row to a dialog, a local preference
 * write, or a member screen started for result. Edits that reach the server run through
 * GroupUpdateTask, whose handleResult patches the shared groupEntity field, pushes it to the
 * groups provider and calls refreshView to redraw. Owner status, checked against the entity's
 * owner uid, decides which bottom buttons show and which edits are allowed.
 */
package com.selsatec.chat.logic.sns_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.selsatec.android.widget.alert.AlertDialogs.AlertDialogBuilder;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AlarmCache;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import chattask.UserProfileLauncher;
import app.config.AppComponents;
import app.chat.dispatch.ChatNavigator;
import app.intent.ActivityIntents;
import app.intent.SharedPrefs;
import chat.group.notice.GroupSystemMessages;
import util.StringUtils;

/**
 * 群聊信息界面activity.
 *
 */
public class GroupInfoActivity extends DataLoadableActivity
{
	private static String TAG = "GroupInfoActivity";
	
	private Button groupNameButton;
	private TextView groupNameText;
	private Button qrcodeButton;
	private Button ownerButton;
	private TextView ownerNameText;
	private Button nickNameInGroupButton;
	private TextView nickNameInGroupText;
	private Button msgNoPromptButton;
	private CheckBox msgNoPromptSwitch ;
	private Button topButton;
	private CheckBox topSwitch ;
	private Button showNickButton;
	private CheckBox showNickSwitch;
	private ViewGroup noticeLayout;
	private TextView noticeView;
	private Button membersButton;
	private TextView membersCountText;
	private Button inviteButton;
	
	/**
	 * Only one of these two layouts is visible at a time; updateButtonsVisibility picks it from
	 * owner status on each refresh.
	 */
	private ViewGroup ownerButtonsLayout;
	private ViewGroup memberButtonsLayout;
	
	private Button transferButton;
	private Button dismissButton;
	private Button exitGroupButton;
	
	private Button searchHistoryButton;
	private Button clearHistoryButton;

	/**
	 * 传递过来的群资料
	 */
	private GroupEntity groupEntity = null;

	/**
	 * Only the owner gets the rename dialog; everyone else gets a warning toast. Saving rejects
	 * empty input and sends a GNAME update only when the text differs from the current name. The
	 * task's fifth argument is the caller's own group nickname, taken from GroupOwnership.
	 */
	private void editGroupName()
	{
	    if(!GroupOwnership.isSelf(groupEntity.getG_owner_user_uid()))
		{
			WidgetUtils.showToast(this, "只有群主可以修改群名称!", ToastType.WARN);
		}
		else
		{
			final View view = this.getLayoutInflater().inflate(R.layout.groupchat_groupinfo_edit_gname, 
					(ViewGroup)findViewById(R.id.groupchat_groupinfo_edit_gname_LL));
			
			final EditText gNameView = (EditText) view.findViewById(R.id.groupchat_groupinfo_edit_gnameView);
			gNameView.setText(groupEntity.getG_name());

			new AlertDialogBuilder(this)
				.setTitle("群聊名称")
				.setView(view)
				.setPositiveButton(getResourceString(R.string.general_save)
						, (dialog, which) -> // do save  
						{
							if(StringUtils.isEmpty(gNameView.getText().toString()))
							{
								Toast.makeText(this, "群名称不能为空!", Toast.LENGTH_LONG).show();
							}
							else
							{
								// The comparison uses the trimmed input, so changing "Team" to
								// "Team  " sends no request.
								if(!groupEntity.getG_name().equals(gNameView.getText().toString().trim()))
								{
									new GroupUpdateTask().execute(GroupUpdateTask.UPDATE_TYPE_GNAME
											, gNameView.getText().toString()
											, groupEntity.getG_id(), getAppComponent().getLocalUserInfo().getUser_uid()
											, GroupOwnership.getGroupNickname(GroupInfoActivity.this, groupEntity.getG_id()));
								}
							}
				})
				.setNegativeButton(getResourceString(R.string.general_cancel),null)
				.show();
		}
	}

	/**
	 * 编辑"我"的群昵称对话框
	 */
	private void editNicknameInGroup()
	{
		// The dialog is prefilled with the stored nickname, which may be null; the save handler
		// below treats null as an empty string.
		final View view = this.getLayoutInflater().inflate(R.layout.groupchat_groupinfo_edit_nickname_in_group, 
				(ViewGroup)findViewById(R.id.groupchat_groupinfo_edit_nickname_in_group_LL));
		
		final EditText nicknameInGroupView = (EditText) view.findViewById(R.id.groupchat_groupinfo_edit_nickname_in_groupView);
		nicknameInGroupView.setText(groupEntity.getNickname_ingroup());

		new AlertDialogBuilder(this)
			.setTitle("\"我\"的群昵称")
			.setView(view)
			.setPositiveButton(getResourceString(R.string.general_save)
					, (dialog, which) -> // do save  
					{
						UserEntity currentUser = getAppComponent().getLocalUserInfo();
						// Nothing is sent when there is no current user or when the trimmed
						// input equals the stored nickname. A null nickname counts as empty.
						if(currentUser != null && 
								!nicknameInGroupView.getText().toString().trim().equals(groupEntity.getNickname_ingroup() == null ? "" : groupEntity.getNickname_ingroup()))
						{
							// The NICKNAME branch reads params[1] to params[3]. On success,
							// handleResult stores args[1] as the new nickname, so the new text
							// must stay in position 1.
							new GroupUpdateTask().execute(GroupUpdateTask.UPDATE_TYPE_NICKNAME_IN_GROUP
									, nicknameInGroupView.getText().toString(), groupEntity.getG_id()
									, currentUser.getUser_uid());
						}
			})
			.setNegativeButton(getResourceString(R.string.general_cancel),null)
			.show();
	}

	/**
	 * 清空群聊聊天记录确认对话框
	 */
	private void clearChatHistory()
	{
		// Deletion is handed to ChatInfoActivity.clearChatRecords with the group id. This screen
		// only asks for confirmation and keeps its own fields unchanged.
		new AlertDialogBuilder(getThisActivity()). setTitle(getResourceString(R.string.general_are_u_sure))
				.setMessage("确定清空本群的聊天记录吗？")
				.setPositiveButton(getResourceString(R.string.general_clear), (dialog, which) -> ChatInfoActivity.clearChatRecords(getThisActivity(), 9, groupEntity.getG_id() )). setNegativeButton(getResourceString(R.string.general_cancel), null)
				.show();
	}

	/**
	 * 解散群确认对话框
	 */
	private void dismissGroup()
	{
	    // Ownership is checked before the dialog opens. If ownership changed in the meantime, the
	    // server can still answer "2", and handleResult turns that into a specific warning.
	    if(!this.isOwner())
		{
			WidgetUtils.showToast(getThisActivity(), "只有群主才能解散群!", ToastType.WARN);
		}
		else
		{
			// Without a local user no dialog appears and nothing happens.
			if(getAppComponent().getLocalUserInfo() != null)
			{
				new AlertDialogBuilder(getThisActivity())
					.setTitle(getResourceString(R.string.general_prompt))
					.setMessage("一旦解散群，所有与此群有关的记录都会被删除，确认解散吗？")
					.setPositiveButton(getResourceString(R.string.general_ok)
							, (dialog, which) -> // do dismiss 
							{
									// The order (uid, display nickname, group id) must match the
									// DISMISS branch, which passes params[1] to params[3] straight
									// to HttpRestHelper.dismissGroup.
									new GroupUpdateTask().execute(
											GroupUpdateTask.UPDATE_TYPE_DISMISS_GROUP
											, getAppComponent().getLocalUserInfo().getUser_uid()
											, GroupOwnership.getDisplayNickname(getThisActivity(), groupEntity.getNickname_ingroup())
											, groupEntity.getG_id());
					})
					.setNegativeButton(getResourceString(R.string.general_cancel),null)
					.show();
			}
		}
	}

	/**
	 * 编辑群公告对话框
	 */
	private void editNotice()
	{
	    // The warning appears only when the user is not the owner and no notice exists yet. A
	    // non-owner with an existing notice still reaches the read-only dialog below.
	    if(!GroupOwnership.isSelf(groupEntity.getG_owner_user_uid()) 
	            && StringUtils.isEmpty(groupEntity.getG_notice()))
		{
			WidgetUtils.showToast(this, "只有群主可以编辑群公告!", ToastType.WARN);
		}
		else
		{
			final View view = this.getLayoutInflater()
					.inflate(R.layout.groupchat_groupinfo_edit_notice, (ViewGroup)findViewById(R.id.groupchat_groupinfo_edit_notice_LL));
			View lastEditInfoLayout = (ViewGroup)view.findViewById(R.id.groupchat_groupinfo_edit_notice_updateUserInfo_LL);
			ImageView lastEditAvatarImg = (ImageView) view.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditAvatarView);
			TextView lastEditNameText = (TextView) view.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditNameView);
			TextView lastEditDateText = (TextView) view.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditTimeView);
			
			final EditText noticeView = (EditText) view.findViewById(R.id.groupchat_groupinfo_edit_noticeView);

			// This flag decides both whether the text field is editable and which of the two
			// dialogs is built.
			boolean isOwner = GroupOwnership.isSelf(groupEntity.getG_owner_user_uid());

			// 如果最近更新用户信息为空，则不显示此视图
			if(StringUtils.isEmpty(groupEntity.getG_notice_updateuid()))
			{
				lastEditInfoLayout.setVisibility(View.GONE);
			}
			else
			{
				//noinspection ConstantConditions
				UserEntity contact = getAppComponent().getFriendsProvider().findFriend(groupEntity.getG_notice_updateuid());
				// When the last editor is not in the friends list, a null file name is passed
				// together with the default drawable.
				AvatarLoader.loadAvatar(getThisActivity(), groupEntity.getG_notice_updateuid()
						, contact == null ? null : contact.getUserAvatarFileName()
						,lastEditAvatarImg, 25, R.drawable.default_avatar_yuan_50_3x, false, false);
				lastEditNameText.setText(groupEntity.getG_notice_updatenick());
				// This time string is the yyyy-MM-dd HH:mm value that handleResult writes after a
				// local save, or whatever the entity arrived with.
				lastEditDateText.setText(groupEntity.getG_notice_updatetime());
			}
			
			noticeView.setEnabled(isOwner);
		    noticeView.setText(groupEntity.getG_notice());

			if(isOwner)
			{
				new AlertDialogBuilder(getThisActivity())
					.setTitle("群公告")
					.setView(view)
					.setPositiveButton(getResourceString(R.string.general_save)
						, (dialog, which) -> // do save  
						{
								// Saving is skipped when there is no local user, or when the
								// trimmed input equals the stored notice. A null notice counts as empty.
								if(getAppComponent().getLocalUserInfo() != null
										&& !noticeView.getText().toString().trim().equals(groupEntity.getG_notice() == null ? "" : groupEntity.getG_notice()))
								{
									// The order here is notice, uid, group id, matching the NOTICE
									// branch. handleResult later reads the notice back from
									// args[1].
									new GroupUpdateTask() .execute(GroupUpdateTask.UPDATE_TYPE_NOTICE
											, noticeView.getText().toString()
											, getAppComponent().getLocalUserInfo().getUser_uid()
                                                , groupEntity.getG_id());
								}
					})
					.setNegativeButton(getResourceString(R.string.general_cancel),null)
					.show();
			}
			else
			{
				// Non-owners see the same view with the field disabled and only a cancel button,
				// so the notice can be read but not saved.
				new AlertDialogBuilder(getThisActivity())
					.setTitle("群公告")
					.setView(view)
					.setPositiveButton(null,null)
					.setNegativeButton(getResourceString(R.string.general_cancel),null)
					.show();
			}
		}
	}

	/**
	 * 退群确认对话框
	 */
	private void exitGroup()
	{
		// The owner is refused at confirmation time and pointed to dismissal instead. The exit
		// task takes only its type; it reads the group from the activity and the user from its own
		// currentUser field.
		new AlertDialogBuilder(getThisActivity())
				.setTitle(getResourceString(R.string.general_prompt))
				.setMessage("一旦退群，与此群有关的聊天记录都会被删除，确认退群吗？")
				.setPositiveButton(getResourceString(R.string.general_ok)
						, (dialog, which) -> // do exit 
						{
							if(!isOwner())
							{
								new GroupUpdateTask() .execute(GroupUpdateTask.UPDATE_TYPE_EXIT_GROUP);
							}
							else
							{
								WidgetUtils.showToast(getThisActivity(), "您是本群群主，请使用\"解散本群\"!", ToastType.WARN);
							}
				}).setNegativeButton(getResourceString(R.string.general_cancel), null)
				.show();
	}

	/**
	 * The result depends on the current groupEntity, so after a transfer result replaces the
	 * entity, the answer changes with it.
	 */
	private boolean isOwner()
	{
		return GroupOwnership.isSelf(groupEntity.getG_owner_user_uid());
	}
	
	/**
	 * 初始化下部按钮显示（群主和非群主看到的不一样）.
	 */
	private void updateButtonsVisibility()
	{
	    if(this.isOwner())
	    {
	        ownerButtonsLayout.setVisibility(View.VISIBLE);
	        memberButtonsLayout.setVisibility(View.GONE);
	    }
	    else
	    {
	        ownerButtonsLayout.setVisibility(View.GONE);
	        memberButtonsLayout.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * Re-renders after groupEntity changes. The button sets are chosen first, then onDataLoaded
	 * repaints every field, including the members button label.
	 */
	private void refreshView()
	{
	    updateButtonsVisibility();
	    onDataLoaded(groupEntity);
	}

    @Override
    protected void parseIntent()
    {
        // Only the first parsed intent argument is used, and it is cast to GroupEntity.
        this.groupEntity = (GroupEntity)ActivityIntents.parseGroupInfoArgs(getIntent()).get(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode)
        {
            
            // Codes 1008 and 1009 come from the members and invite buttons. Either screen can
            // change membership, so the returned count string replaces the stored one before
            // redrawing.
            case 1008:
            case 1009:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    // 更新群成员数
                    String ret = data.getStringExtra("__currentGroupMemberCount__");
                    groupEntity.setG_member_count(ret);
                    refreshView();
                }
            }
            break;
            // Code 1010 comes from the transfer button. The returned entity carries the new owner,
            // so refreshView swaps the bottom button set and the members label. A missing entity
            // leaves the screen as it was.
            case 1010:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    // 更新后的群资料
                    final GroupEntity newGroupEntity = (GroupEntity)data.getSerializableExtra("__updatedGroupInfo__");
                    if(newGroupEntity != null)
                    {
                        this.groupEntity = newGroupEntity;  
                        refreshView();
                    }
                }
            }
            break;
            default:
                Log.d(TAG, "!!! onActivityResult-> requestCode="+requestCode);
        }
    }
	
    @Override
    protected void initListeners()
	{
		ownerButton.setOnClickListener((v)->
		{
			UserProfileLauncher.openUserPage(getThisActivity(), groupEntity.getG_owner_user_uid(), null);	
		});

		qrcodeButton.setOnClickListener((v) ->
		{
			// 打开二维码显示界面
			startActivity(ActivityIntents.createJoinGroupQrIntent(getThisActivity(), groupEntity.getG_id()));
		});
		// Each row button only flips its switch. The switch's change listener does the storing, so
		// tapping the row or the switch takes the same path.
		msgNoPromptButton.setOnClickListener(v ->
		{
			msgNoPromptSwitch.setChecked(!msgNoPromptSwitch.isChecked());
		});
		// The switch means "no prompt" while the stored flag means "sound enabled". For example,
		// checked stores false, and onDataLoaded negates it back when reading.
		msgNoPromptSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
		{
			SharedPrefs.setGroupSoundEnabled(
					GroupInfoActivity.this, !isChecked //注意要取反！
							, groupEntity.getG_id());
		});
		topButton.setOnClickListener(v ->
		{
			topSwitch.setChecked(!topSwitch.isChecked());
		});
		topSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
		{
			// Pins or unpins this group through AlarmCache, passing its id and name; onDataLoaded
			// reads the state back from getAlarmCache().isAlwaysTop.
			AlarmCache.setAlwaysTopNow(getThisActivity(), isChecked
					, 9, groupEntity.getG_id(), groupEntity.getG_name());
		});
		showNickButton.setOnClickListener(v ->
		{
			showNickSwitch.setChecked(!showNickSwitch.isChecked());
		});
		// The value written here is read back by SharedPrefs.isGroupSoundNotifyEnabled in
		// onDataLoaded.
		showNickSwitch.setOnCheckedChangeListener((buttonView, showNickName) ->
		{
			SharedPrefs.setGroupSoundNotify(
					GroupInfoActivity.this, showNickName, groupEntity.getG_id());
		});

		groupNameButton.setOnClickListener(v ->
		{
			editGroupName();
		});
		nickNameInGroupButton.setOnClickListener(v ->
		{
			editNicknameInGroup();
		});
		noticeLayout.setOnClickListener(v ->
		{
			editNotice();
		});
	    // The members, invite and transfer buttons share one intent factory and differ in mode and
	    // request code. onActivityResult branches on those codes: 1008, 1009 and 1010.
	    membersButton.setOnClickListener(v ->
        {
            ActivityCompat.startActivityForResult(getThisActivity(), ActivityIntents.createGroupMemberIntent(getThisActivity()
                    ,  1 // 显示群员模式 
                    , groupEntity.getG_id()
                    , GroupOwnership.isSelf(groupEntity.getG_owner_user_uid())
                    , null)
                    , 1008, null);
        });
	    inviteButton.setOnClickListener(v -> 
	    {
	         ActivityCompat.startActivityForResult(getThisActivity(), ActivityIntents.createGroupMemberIntent(getThisActivity()
	                    , 2// 显示邀请群聊群员模式
	                    , groupEntity.getG_id()
	                    , GroupOwnership.isSelf(groupEntity.getG_owner_user_uid()) 
	                    , null)
	                    , 1009, null);
	    });

		exitGroupButton.setOnClickListener(v ->
		{
			exitGroup();
		});
		dismissButton.setOnClickListener(v ->
		{
			dismissGroup();
		});
		transferButton.setOnClickListener(v ->
		{
		       ActivityCompat.startActivityForResult(getThisActivity(), ActivityIntents.createGroupMemberIntent(getThisActivity()
                       ,  3 // 显示选择群主群员范围模式 
	                   , groupEntity.getG_id()
	                   , GroupOwnership.isSelf(groupEntity.getG_owner_user_uid())
	                   , null)
	                   , 1010, null);
		});

		clearHistoryButton.setOnClickListener(v ->
		{
			clearChatHistory();
		});
		searchHistoryButton.setOnClickListener(v ->
		{
			ChatInfoActivity.openMsgSearch(getThisActivity(), 1, groupEntity.getG_id()); 
		});
	}

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        titleBarId = R.id.groupchat_groupinfo_title_bar;
        setContentView(R.layout.groupchat_groupinfo);
        groupNameButton = (Button) this.findViewById(R.id.groupchat_groupinfo_groupNameBtn);
        groupNameText = (TextView) findViewById(R.id.groupchat_groupinfo_groupName_text);
        qrcodeButton = (Button) this.findViewById(R.id.groupchat_groupinfo_qrcodeBtn);
        ownerButton = (Button) this.findViewById(R.id.groupchat_groupinfo_ownerBtn);
        ownerNameText = (TextView) findViewById(R.id.groupchat_groupinfo_ownerName_text);
        nickNameInGroupButton = (Button) this.findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn);
        nickNameInGroupText = (TextView) findViewById(R.id.groupchat_groupinfo_nickNameInGroup_text);
        msgNoPromptButton = (Button) this.findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn);
        msgNoPromptSwitch = (CheckBox) this.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch);
        topButton = (Button) this.findViewById(R.id.groupchat_groupinfo_topBtn);
        topSwitch = (CheckBox) this.findViewById(R.id.groupchat_groupinfo_top_switch);
        showNickButton = (Button) this.findViewById(R.id.groupchat_groupinfo_showNickBtn);
        showNickSwitch = (CheckBox) this.findViewById(R.id.groupchat_groupinfo_showNick_switch);
        noticeLayout = (ViewGroup) this.findViewById(R.id.groupchat_groupinfo_notice_LL);
        noticeView = (TextView) this.findViewById(R.id.groupchat_groupinfo_noticeView);
        membersButton = (Button) this.findViewById(R.id.groupchat_groupinfo_membersBtn);
        membersCountText = (TextView) this.findViewById(R.id.groupchat_groupinfo_members_count);
        inviteButton = (Button) this.findViewById(R.id.groupchat_groupinfo_inviteBtn);

        ownerButtonsLayout = (ViewGroup) this.findViewById(R.id.groupchat_groupinfo_ownerBtns_ll);
	    memberButtonsLayout = (ViewGroup) this.findViewById(R.id.groupchat_groupinfo_memberBtns_ll);

	    transferButton = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_transferBtn);
	    dismissButton = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn);
	    exitGroupButton = (Button) this.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn);
	    searchHistoryButton = (Button) this.findViewById(R.id.groupchat_groupinfo_searhHistoryBtn);
	    clearHistoryButton = (Button) this.findViewById(R.id.groupchat_groupinfo_clearhHistoryBtn);
	    
	    // The button sets are chosen from the intent's entity before the first render.
	    this.updateButtonsVisibility();
        setTitle("群聊信息");

 		// The screen renders the intent's entity right away; requestData has nothing to fetch and
 		// returns null.
 		setAutoLoad(false);

 		onDataLoaded(groupEntity);
    }

    @Override
    protected DataFromServer requestData(String... params)
    {
        return null;
    }

    @Override
    protected void onDataLoaded(Object data)
    {
        // A null value, or any type other than GroupEntity, shows an error dialog and closes the
        // screen without touching the widgets.
        if(data == null || !(data instanceof GroupEntity))
        {
            new AlertDialogBuilder(GroupInfoActivity.this)
                .setTitle(getResourceString(R.string.general_error))
                .setMessage(getResourceString(R.string.general_invalid_data))
                .setPositiveButton(getResourceString(R.string.general_ok), null)
                .show();
            finish();
            return;
        }
        
        GroupEntity ge = (GroupEntity)data;
        groupNameText.setText(ge.getG_name());
        ownerNameText.setText(ge.getG_owner_name());
        nickNameInGroupText.setText(GroupOwnership.getDisplayNickname(this, ge.getNickname_ingroup()));
        msgNoPromptSwitch.setChecked(!SharedPrefs.isGroupSoundEnabled(
                GroupInfoActivity.this, ge.getG_id()));//注意要取反！
        topSwitch.setChecked(getAppComponent().getAlarmCache().isAlwaysTop(
                9, ge.getG_id()));
        showNickSwitch.setChecked(SharedPrefs.isGroupSoundNotifyEnabled(
                GroupInfoActivity.this, ge.getG_id()));

        // When the notice is empty, the row shows a hint inviting the owner to tap and set one.
        boolean isNoticeEmpty = StringUtils.isEmpty(ge.getG_notice(), true);
        noticeView.setText(isNoticeEmpty ? "还没有设置公告，群主可点击进行设置！" : ge.getG_notice());

        // The member count is a string with a suffix appended, so "12" shows as "12人".
        membersCountText.setText(ge.getG_member_count() + "人");
    	// The owner sees the manage label and others the view label. After a transfer, refreshView
    	// updates this through onDataLoaded.
    	membersButton.setText(this.isOwner()?"管理群员":"查看群员");
    }
  	
  	
  	/**
     * 群信息修改异步HTTP请求封装任务。<br>
     * <p>
     * 入参格式(群名称): String groupName, String groupId, String selfUid, String selfNameInGroup<br>
     * 入参格式(群昵称): String nicknameInGroup, String groupId, String selfUid<br>
     * 入参格式(群公告): String notice, String currentUid, String groupId<br>
     * 入参格式(退群): 无<br>
     * 入参格式(解散群): String currentUid, String selfNameInGroup, String groupId<br>
     * 
     * <p>
     * 执行结果返回格式："1" --> 修改成功，"2" --> 已不是群主，其它 --> 修改失败<p>
     * 
     */
    protected class GroupUpdateTask extends LoadingAsyncTask
    {
        /**
         * The values only need to be distinct. Callers pass one as params[0], and both
         * doInBackgroundImpl and handleResult branch on it.
         */
        private static final int UPDATE_TYPE_GNAME = 0;
        private static final int UPDATE_TYPE_NOTICE = 2;
        private static final int UPDATE_TYPE_DISMISS_GROUP = 4;
        private static final int UPDATE_TYPE_EXIT_GROUP = 3;
        private static final int UPDATE_TYPE_NICKNAME_IN_GROUP = 1;

        /**
         * 任务参数用的操作类型。对应以下静态常量：<br>
         * <ul>
         *    <li>{@link #UPDATE_TYPE_GNAME}</li>
         *    <li>{@link #UPDATE_TYPE_NOTICE}</li>
         *    <li>{@link #UPDATE_TYPE_DISMISS_GROUP}</li>
         *    <li>{@link #UPDATE_TYPE_EXIT_GROUP}</li>
         *    <li>{@link #UPDATE_TYPE_NICKNAME_IN_GROUP}</li>
         * </ul>
         */
        private int operation = 0;

        /**
         * Keeps the execute arguments so handleResult can read the submitted value at args[1]
         * after the background call.
         */
        private Object[] args = null;
        /**
         * Captured once at construction. The EXIT branch needs it non-null, and a successful
         * notice save records its uid as the editor.
         */
        private UserEntity currentUser = null;

        public GroupUpdateTask()
        {
            super(GroupInfoActivity.this, GroupInfoActivity.this.getResourceString(R.string.general_submitting));
            this.currentUser = GroupInfoActivity.this.getAppComponent().getLocalUserInfo();
        }

        @Override
        protected DataFromServer doInBackgroundImpl(Object... params)
        {
            args = params;

            // params[0] must be an Integer from one of the UPDATE_TYPE constants, and every caller
            // puts it first.
            this.operation = (Integer) params[0];

            if(this.operation == UPDATE_TYPE_GNAME)
            {
                return HttpRestHelper.updateGroupName((String) params[1], (String) params[2]
                        , (String) params[3], (String) params[4]);
            }
            else if(this.operation == UPDATE_TYPE_NICKNAME_IN_GROUP)
            {
                return HttpRestHelper.updateNicknameInGroup((String) params[1], (String) params[2]
                        , (String) params[3]);
            }
            else if(this.operation == UPDATE_TYPE_NOTICE)
            {
                return HttpRestHelper.updateGroupNotice((String) params[1], (String) params[2]
                        , (String) params[3]);
            }
            else if(this.operation == UPDATE_TYPE_EXIT_GROUP)
            {
                // Leaving is sent as removing oneself: one inner list [group id, own uid, own
                // group nickname] wrapped in an outer list, with the same uid and nickname given
                // as the actor.
                if(!isOwner() && this.currentUser != null)
                {
                    ArrayList tempRupsArray = new ArrayList<>();
                    ArrayList rups = new ArrayList<>();
                    rups.add(groupEntity.getG_id());
                    rups.add(this.currentUser.getUser_uid());
                    rups.add(GroupOwnership.getGroupNickname(
                            context, groupEntity.getG_id()));
                    tempRupsArray.add(rups);

                    return HttpRestHelper.submitRemoveGroupMembers(this.currentUser.getUser_uid()
                            , GroupOwnership.getGroupNickname(
                                    context, groupEntity.getG_id()),
                            groupEntity.getG_id(), tempRupsArray);
                }
            }
            else if(this.operation == UPDATE_TYPE_DISMISS_GROUP)
            {
                // Ownership is checked again in the background. If the check fails, control falls
                // through to the failed result below.
                if(isOwner())
                {
                    return HttpRestHelper.dismissGroup((String) params[1], (String) params[2]
                            , (String) params[3]);
                }//~ end if(isOwner())
            }//~ end if(operation == ...)

            // Reached when the EXIT or DISMISS precondition fails or the type matches no branch; a
            // DataFromServer with success false is returned.
            DataFromServer df = new DataFromServer();
            df.setSuccess(false);

            return df;
        }

        @Override
        protected void handleResult(Object result)
        {
            String msg = null;

            String resultStr = ((String) result);
            // Only the string "1" counts as success. "2" gets its own message below for notice and
            // dismissal, and any other value is a plain failure.
            final boolean isOK = "1".equals(resultStr);

            // 操作成功
            if(isOK)
            {
                msg = getResourceString(R.string.user_info_update_success);
            }
            else
            {
                msg = getResourceString(R.string.general_faild);
            }

            // 操作成功时，设置相关数据
            if(isOK)
            {
                if(operation == UPDATE_TYPE_GNAME)
                {
                    // args[1] holds the submitted name; a system message announcing the rename is
                    // then sent to the group.
                    groupEntity.setG_name((String) args[1]);

                    GroupSystemMessages.sendGroupRenamed(
                            GroupInfoActivity.this, groupEntity.getG_id(),
                            groupEntity.getG_name());
                }
                else if(operation == UPDATE_TYPE_NICKNAME_IN_GROUP)
                {
                    groupEntity.setNickname_ingroup((String) args[1]);
                }
                else if(operation == UPDATE_TYPE_NOTICE)
                {
                    groupEntity.setG_notice((String) args[1]);
                    // The editor fields are filled in locally with the current user, their group
                    // nickname and the current minute. The next editNotice shows them on its
                    // last-edit line.
                    groupEntity.setG_notice_updateuid(this.currentUser.getUser_uid());
                    groupEntity.setG_notice_updatenick(GroupOwnership.getGroupNickname(context
                            , groupEntity.getG_id()));
                    groupEntity.setG_notice_updatetime(
                            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                            new Date()));
                }
                else if(operation == UPDATE_TYPE_DISMISS_GROUP || operation == UPDATE_TYPE_EXIT_GROUP)
                {
                    AppComponents ll = getAppComponent();

                    // After dismissal or exit, the group's alarm entry is removed, then its
                    // provider entry at the index indexOfGroup finds for the group id.
                    ll.getAlarmCache().removeGroupAlarm(groupEntity.getG_id());
                    ll.getGroupsProvider().removeGroupAt(
                            ll.getGroupsProvider().indexOfGroup(groupEntity.getG_id()), true);
                }

                // updateGroup and refreshView run after every successful type, including after
                // removal.
                GroupInfoActivity.this.getAppComponent().getGroupsProvider().updateGroup(groupEntity);
                GroupInfoActivity.this.refreshView();

                if(operation == UPDATE_TYPE_DISMISS_GROUP)
                {
                    // The caller learns the outcome from the result code: 2001 after dismissal,
                    // 2002 after exit.
                    setResult(2001);
                    finishActivity();
                    msg = "此群已被您成功解散！";
                }
                else if(operation == UPDATE_TYPE_EXIT_GROUP)
                {
                    setResult(2002);
                    finishActivity();
                    msg = "您已退出此群！";
                }
                else if(operation == UPDATE_TYPE_NOTICE)
                {
                    String noticeStr = (String) args[1];
                    // For a non-empty notice, the success toast is replaced by a prompt to
                    // broadcast it. Clearing the notice just shows the toast.
                    if(!StringUtils.isEmpty(noticeStr, true))
                    {
                        new AlertDialogBuilder(GroupInfoActivity.this)
                            .setTitle("通知确认").setMessage("该公告已修改成功，是否通知全部群成员？")
                            .setPositiveButton("通知", (dialog, which) -> // do notify 
                        {
                                // The notice is cut by StringUtils.truncate with 450 and placed
                                // under an @-everyone line with a notice tag. Once the send
                                // callback fires, this screen closes.
                                String message = "@所有人\n【群公告】"
                                        + StringUtils.truncate(noticeStr, 450);
                                ChatNavigator.sendTextMessage(
                                        GroupInfoActivity.this, 2, groupEntity.getG_id(), null
                                        , message, null, Collections.singletonList("0")
                                        , (observable, data1) ->
                                        finishActivity());
                        }).setNegativeButton(getResourceString(R.string.general_no),null)
                            .show();

                        msg = null;
                    }
                }
            }//~ end if(isOK)
            else
            {
                // A "2" reply means ownership was lost. Only notice edits and dismissal have a
                // specific text; other failures keep the generic message.
                if(operation == UPDATE_TYPE_NOTICE)
                {
                    if("2".equals(resultStr))
                    {
                        msg = "您已不是群主，本次修改失败！";
                    }
                }
                else if(operation == UPDATE_TYPE_DISMISS_GROUP && "2".equals(resultStr))
                {
                    msg = "您已不是群主，本次解散群失败！";
                }
            }
            // msg is null only when the broadcast prompt was shown. The toast is styled OK on
            // success and WARN otherwise.
            if(msg != null)
            {
                WidgetUtils.showToast(GroupInfoActivity.this, msg, isOK ? ToastType.OK : ToastType.WARN);
            }
        }

        private void finishActivity()
        {
            GroupInfoActivity.this.finish();
        }
    }//<~ end 群信息修改异步HTTP请求封装任务
}
