/*
 * Shows the details of a one-to-one chat with the user in uid and offers actions on that chat:
 * clearing its history, searching its messages, muting it, pinning it to the top and starting a
 * group with the user. parseIntent supplies uid and nickname, initViews binds the widgets, and
 * initListeners wires them. onResume calls refreshView, which needs both of those to have run.
 * Friend status is read from the friends provider each time it is needed, so the chat type used by
 * the actions follows the current friend list. Clearing is a static task that works in two passes:
 * database work in the background, then a second pass on the main thread.
 */
package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AlarmCache;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.search.model.MsgSummaryContentDTO;
import com.selsatec.chat.logic.sns_group.GroupsFragment;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;

import chattask.UserProfileLauncher;
import app.search.result.MsgSummarySearchResult;
import util.StringUtils;
import app.intent.ActivityIntents;
import app.intent.CommonUtil;
import app.intent.SharedPrefs;

/**
 * 会话信息管理页面。
 * <p>
 * 简介：
 * <br>
 * 本页面主要提供某个会话的操作，例如，“清空聊天记录”、“聊天内容搜索”等。
 * <br><br>
 */
public class ChatInfoActivity extends ActivityRoot
{
	private static String LOG_TAG = ChatInfoActivity.class.getSimpleName();
	
	private TextView nickNameView = null;
	private ImageView avatarImageView = null;
	private TextView guestFlagView = null;
	private ImageView createGroupImageView = null;	
	private Button searchMsgHistoryBtn = null;	
	private Button clearMsgHistoryBtn = null;
	private Button msgNoPromtBtn = null;
	private CheckBox msgNoPromtSwitch = null;
	private Button topBtn = null;
	private CheckBox topSwitch = null;
	
	/**
	 * Set by parseIntent from the launch intent. uid keys every lookup on this page, and nickname
	 * is the name shown when the user is not a friend.
	 */
	private String uid = null;
	private String nickname = null;
	
	
	/**
	 * 清空指定会话的聊天记录及其提示消息。
	 * 
	 * @param context
	 * @param chatType 将要清空的聊天记录类型
	 * @param dataId  该会话对应的数据 id
	 */
	public static void clearChatRecords(Context context, int chatType, String dataId) 
	{
		// Runs the clearing off the main thread behind a loading indicator. The same context is
		// used for that indicator and for the result toast.
		new LoadingAsyncTask(context, "处理中，请稍候..")
		{
			@Override
			protected Boolean doInBackgroundImpl(Object... args)
			{
				// Stays false unless the cache exists and both clearing calls return without
				// throwing, so any other outcome ends in the failure toast.
				boolean res = false;
				
				try
				{
					// The cache is fetched on each run through the application component. A null
					// cache makes the task report failure without touching any data.
					AlarmCache alarmCache = MyApplication.getInstance().getAppComponent().getAlarmCache();
					// 仅在提示消息缓存可用时才执行清空
					if(alarmCache != null)
					{     
						// the database here; the shown list on the main thread (onPostExecuteImpl)
						AlarmCache.deleteAlarmData(context, chatType, dataId, false, true);
						
						// * 清除对应会话的提示消息
						alarmCache.updateLatestMessage(chatType, dataId, null, -1L, true);

						res = true;
					}
				}
				catch (Exception e)
				{
					Log.w(LOG_TAG, e);
				}
				
				return res;
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				// The background method returns a boxed boolean, so only a true outcome matches
				// Boolean.TRUE. Null and false both fall through to the failure toast.
				if(result != null && result == Boolean.TRUE)
				{
					// Second pass with the two flags reversed, run on the main thread only after
					// the background pass has succeeded.
					AlarmCache.deleteAlarmData(context, chatType, dataId, true, false);
					WidgetUtils.showToast(context, "聊天记录清空成功！", WidgetUtils.ToastType.OK);
				}
				else
					WidgetUtils.showToast(context, "清空失败，请稍后再试！", WidgetUtils.ToastType.ERROR);
			}
		}.execute();
	}
	
	private void showClearConfirmDialog()
	{
		// The chat type is decided when the button is pressed: 4 when isFriend() finds uid in the
		// friend list and 8 otherwise, the same rule the always-top switch uses.
		new AlertDialogs.AlertDialogBuilder(getThisActivity())
			.setTitle(getResourceString(R.string.general_are_u_sure))
			.setMessage("确定清空和\"" + nickname + "\"的所有聊天记录吗？")
			.setPositiveButton(getResourceString(R.string.general_clear), (dialog, which) -> clearChatRecords(getThisActivity(), isFriend() ? 4 : 8, uid))
			.setNegativeButton(getResourceString(R.string.general_cancel), null)
			.show();
	}
	
	private void startGroupChat()
	{
		// Only friends can be put into a new group. For anyone else a confirm dialog offers the
		// user's profile page to send a friend request, and cancelling does nothing.
		if(isFriend())
			GroupsFragment.startCreateGroup(getThisActivity(), uid);
		else
			WidgetUtils.showConfirmDialog(getThisActivity(), "对方还不是你的好友，无法创建群聊。点击\""+getResourceString(R.string.general_ok)+"\"按钮进入用户资料页面，可进行加好友操作！"
	    				, getResourceString(R.string.general_prompt)
	    				, o-> UserProfileLauncher.openUserPage(getThisActivity(), uid, null)
	    				, o-> {});
	}
	
	/**
	 * Returns null both when uid is not a friend and when the lookup throws, so refreshView treats
	 * either case as not a friend.
	 */
	private UserEntity getUserEntity()
	{
		try 
		{
			return getAppComponent().getFriendsProvider().findFriend(uid);
		} catch (Exception e) 
		{
			Log.w(LOG_TAG, e);
			return null;
		}
	}
	
	/**
	 * Asks the provider directly rather than going through getUserEntity. A thrown exception
	 * counts as not a friend.
	 */
	private boolean isFriend()
	{
		try 
		{
			return getAppComponent().getFriendsProvider().hasFriend(uid);
		} catch (Exception e) 
		{
			Log.w(LOG_TAG, e);
			return false;
		}
	}
	
	/**
	 * Opens the message search page scoped to one chat by passing a summary DTO that holds only
	 * the chat type and the data id. The search button here passes chat type 0 with uid.
	 */
	public static void openMsgSearch(Context context, int chatType, String dataId)
	{
		MsgSummaryContentDTO msd = new MsgSummaryContentDTO();
		msd.setChatType(chatType);
		msd.setDataId(dataId);
		context.startActivity(MsgSummarySearchResult.buildDetailIntent(context, null, msd));
	}

	protected void refreshView()
	{
		// With either value missing nothing can be shown, so an error dialog appears and the
		// activity closes.
		if(uid == null || nickname == null)
		{
			WidgetUtils.showAlertDialog(this , getResourceString(R.string.general_error) , getResourceString(R.string.general_invalid_data));
			Log.w(LOG_TAG, "无效的数据：uidFromIntent="+uid + ", nicknameFromIntent="+nickname);
			this.finish();
		}
		else
		{
			UserEntity dataFromDB = getUserEntity();
			
			String nickname = this.nickname;
			
			// Friendship is taken from the stored user record here, not from isFriend(), so the
			// shown name, avatar and guest flag all come from the same lookup.
			boolean isFriend = dataFromDB != null;
			// Friends use the avatar file name in their record. Others use the one kept in the
			// alarm cache under chat type 8.
			String avatar = isFriend ? dataFromDB.getUserAvatarFileName() : getAppComponent().getAlarmCache().getAvatarFileName(8, uid);
			if(isFriend)
			{
				nickname = dataFromDB.getNickNameWithRemark();
				this.guestFlagView.setVisibility(View.GONE);
			}
			else
			{
				// Non-friends get the guest flag unless CommonUtil.isKnownErrorCode accepts uid.
				this.guestFlagView.setVisibility(CommonUtil.isKnownErrorCode(uid)?View.GONE:View.VISIBLE);
			}
			
			nickNameView.setText(nickname);
			
			// The switch means no prompt, so it is checked when the stored sound setting for uid
			// is off. The listeners from initListeners fire on any change, so a changed value here
			// is written back through them.
			msgNoPromtSwitch.setChecked(!SharedPrefs.isGroupSoundEnabled(this, uid));
			
			topSwitch.setChecked(getAppComponent().getAlarmCache().isAnyAlwaysTop(uid));
			
			// A friend whose avatar file name is empty skips loading and keeps the image already
			// in the view. Non-friends are always passed to the loader together with the default
			// drawable.
			if(!StringUtils.isEmpty(avatar) || !isFriend)
				AvatarLoader.loadAvatar(this, uid, avatar, avatarImageView, 30, R.drawable.default_avatar_yuan_60_3x, true, false);	
		}
	}
	
	@Override
	protected void parseIntent()
	{
		// Index 0 is the uid and index 1 the nickname. refreshView rejects a null in either.
		ArrayList<String> chatInfoArgs = ActivityIntents.parseChatInfoArgs(this.getIntent());
		
		this.uid = chatInfoArgs.get(0);
		this.nickname = chatInfoArgs.get(1);
	}

	/**
	 * 处理本页启动其它页面的事件。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 1016 is handled: on RESULT_OK this page hands result 2002 to its own
		// caller and closes. Every other request code is just logged.
		if (requestCode == 1016)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				setResult(2002);
				ChatInfoActivity.this.finish();
			}
		}
		else
		{
			Log.d(LOG_TAG, "!!! onActivityResult-> requestCode="+requestCode);
		}
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();

		refreshView();
	}
	
	@Override
	protected void initListeners()
	{
		avatarImageView.setOnClickListener((v)->{
			UserProfileLauncher.openUserPage(getThisActivity(), uid, null);
        });
		
		// The row button only flips the switch. The switch listener does the saving, so clicking
		// the row and toggling the switch share one write.
		msgNoPromtBtn.setOnClickListener((v)->{
			msgNoPromtSwitch.setChecked(!msgNoPromtSwitch.isChecked());
		});
		
		msgNoPromtSwitch.setOnCheckedChangeListener((buttonView, isChecked)->{
			// Stored inverted: checking no prompt turns the sound setting for uid off.
			SharedPrefs.setGroupSoundEnabled(getThisActivity(), !isChecked, uid);
		});
		
		
		topBtn.setOnClickListener((v)->{
			topSwitch.setChecked(!topSwitch.isChecked());
		});
		
		topSwitch.setOnCheckedChangeListener((buttonView, isChecked)->{
			// Uses the friend state at the moment of the change for the chat type, and the name on
			// screen, which for friends is the remark-aware name set by refreshView.
			AlarmCache.setAlwaysTopNow(getThisActivity(), isChecked, isFriend()?4:8, uid, nickNameView.getText().toString());
		});
		
		createGroupImageView.setOnClickListener((v) -> {
			startGroupChat();
        });
		
		clearMsgHistoryBtn.setOnClickListener((v)->{
			showClearConfirmDialog();
		});
		
		searchMsgHistoryBtn.setOnClickListener((v)->{
			openMsgSearch(getThisActivity(), 0, uid);
		});
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		titleBarId = R.id.sns_chat_info_activity_titleBar;
		
		// 【1】装载主UI
		setContentView(R.layout.sns_chat_info_activity);

		// 【2】执行【必须在】setContentView(int)后进行的初始化
		this.nickNameView = (TextView)findViewById(R.id.sns_chat_info_activity_nickNameView);
		this.avatarImageView = (ImageView)findViewById(R.id.sns_chat_info_activity_adavarImageView);
		this.guestFlagView = (TextView)findViewById(R.id.sns_chat_info_activity_guestFlagView);
		this.searchMsgHistoryBtn = (Button)findViewById(R.id.sns_chat_info_activity_searhMsgHistoryBtn);
		this.clearMsgHistoryBtn = (Button)findViewById(R.id.sns_chat_info_activity_clearMsgHistoryBtn);
		this.createGroupImageView = (ImageView)findViewById(R.id.sns_chat_info_activity_createGroupImageView);
		
		this.msgNoPromtBtn = (Button)findViewById(R.id.sns_chat_info_activity_msgNoPromtBtn);
		this.msgNoPromtSwitch = (CheckBox)findViewById(R.id.sns_chat_info_activity_msgNoPromt_switch);
		this.topBtn = (Button)findViewById(R.id.sns_chat_info_activity_topBtn);
		this.topSwitch = (CheckBox)findViewById(R.id.sns_chat_info_activity_top_switch);

		// 设置标题栏名称
		setTitle("聊天信息");
	}
}
