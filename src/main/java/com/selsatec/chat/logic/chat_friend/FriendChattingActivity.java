/*
 * Runs the one-to-one chat screen with a friend or stranger. It reads the peer uid from the
 * launching intent and builds the message list adapter over that peer's observable message store.
 * It then keeps the title, online status, unread badge and input bar in step with that store.
 * initViews must wire things in a fixed order: adapter, then peer info, then call state, then the
 * quote, plus-panel and emoji controllers. onResume and onPause attach and detach the IM receiver
 * observers while the screen is in front, and results from screens opened here return through
 * onActivityResult keyed by request code.
 */
package com.selsatec.chat.logic.chat_friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.dispatch.ChatNavigator;
import app.chat.dispatch.GiftReceivedHandler;
import app.chat.dispatch.MessageResender;
import app.chat.dispatch.StateObserver;
import app.chat.dispatch.VideoCallRequestHandler;
import app.chat.dispatch.VoiceCallRequestHandler;
import app.chat.list.ChatMessageAdapter;
import app.common.ArrayUtil;
import app.common.BaseObserver;
import app.filesend.FileTransferSender;
import app.intent.ActivityIntents;
import app.intent.BroadcastHelper;
import app.intent.SharedPrefs;
import app.voice.PlusFunctionsPager;
import app.voice.UnreadBadge;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs.AlertDialogBuilder;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.GiftPopupWindow;
import com.selsatec.chat.logic.chat_friend.vv.VoiceCallOutDialog;
import com.selsatec.chat.logic.chat_root.AbstractChattingActivity;
import com.selsatec.chat.logic.chat_root.face.FaceBoardView;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selsatec.chat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.QuoteMeta;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.voip.CallControl;
import app.voip.CallStatus;

import app.util.ChatTempFiles;
import permission.PermissionHelper;

/**
 * 好友和陌生人聊天界面。
 *
 */
public class FriendChattingActivity extends AbstractChattingActivity {
	
	/**
	 * Used as the log tag in the friend-remark broadcast receiver.
	 */
	private static final String TAG = FriendChattingActivity.class.getSimpleName();
	
	/**
	 * Counts incoming messages that are added while the list is scrolled away from the bottom.
	 * loadMore resets it, and tapping it jumps to the newest message.
	 */
	private UnreadBadge unreadBalloonButton = null;
	private FriendMessageAdapter adapter;
	
	/** 顶部菜单。*/
	private Button backButton = null, seeMoreButton = null;
	private EditText messageEdit;
    private TextView nickNameView;
	private ImageView silentIconView;
	private TextView liveStatusView;
	/** 底部菜单。*/
	private Button sendButton; 
	/**
	 * 引用/@好友处理器
	 */
	ChatTempFiles quoteController = null;
	
	private SendVoiceDialog voiceDialog = null;
	private ListView listView;
	private Button voiceRecordButton = null; // 长按录音
	
	//---------------------------------------------------------------- 表情工具栏
	private Button openFaceButton;
	private FaceBoardView faceBoard;
	private LinearLayout rootLayout = null;

	/** 跳转参数--好友ID。*/
	private String friendUid = null;
	/** 是否通知跳入标记 */
	private boolean fromNotification = false;
	/** requestTime：请求开始时间，当从系统通知进入时，如果超过26秒后将显示超时提示 */
	private long requestTime = 0L;
	/** 附件（加号）按钮。 */
	private Button plusButton;
	/**
	 * Starts as an empty placeholder from initListAdapter, and loadFriendInfo replaces it with the
	 * peer's real store. The adapter reads this field live through getDataSource, so the swap is
	 * visible to it without rebinding.
	 */
	private ArrayListObservable messageObservable = null;
	/**
	 * messageObserver stays null until loadFriendInfo finds the peer. liveStatusObserver is built
	 * during field initialisation, added in onResume and removed in bindMessages.
	 */
	private BaseObserver messageObserver = null, liveStatusObserver = createRemarkObserver();
	/**
	 * Holds the remark receiver so onDestroy can unregister the same instance that
	 * registerReceivers registered.
	 */
	private BroadcastReceiver receiver = null;
	private FrameLayout bottomContentLayout = null;
	/** 聊天加号展开面板的控制器 */
	private PlusFunctionsPager toolBoxHandler = null;
	private GiftPopupWindow giftPopup = null;
	/**
	 * Installed as the type-three observer in onCreate and cleared in onDestroy.
	 */
	private Observer chatObserver = new GiftReceivedHandler(this);
	/** 实时通话状态控制器 */
	private CallControl realTimeCallState = null;
	/**
	 * Built in initViews from realTimeCallState. It is installed as the type-thirty-one-second
	 * observer in onResume and removed in onPause.
	 */
	private Observer sessionObserver = null;
	/**
	 * Set as the type-seventeen observer in onResume and cleared in onPause.
	 */
	private final Observer userUpdateObserver = new VideoCallRequestHandler(this);

	/**
	 * Only refreshes the list. It occupies the type-three-second slot between onResume and
	 * onPause.
	 */
	private BaseObserver messageListObserver = createRefreshObserver();

	//------------------------------------------------------------------ 列表适配器 开始
	/**
	 * 本Adapter扩充{@link ChatMessageAdapter}以便覆盖自身的一些实现.
	 */
	private class FriendMessageAdapter extends ChatMessageAdapter {
		public FriendMessageAdapter(Activity context, ListView listView, int chatType,
				String chatId) {
			super(context, listView, chatType, chatId, false);
		}

		/**
		 * 此方法内的代码负责取得需要由适配器展现的数据内容.
		 * @return 需要由适配器展现的数据内容.
		 */
		@Override
		protected ArrayListObservable getDataSource() {
			// Returns the field itself, so after loadFriendInfo swaps messageObservable the
			// adapter sees the new store on its next read.
			return messageObservable;
		}

		@Override
		protected void onVoipRecordClicked(VoipRecordMeta meta) {
			// VoIP type 0 starts a voice call again. Any other type goes through checkAndSendText,
			// which after media permission opens the outgoing video-call screen.
			if(meta.getVoipType() == 0) {
				checkAndStartVoiceCall();
			} else {
				checkAndSendText();
			}
		}

		@Override
		protected void loadMore() {
			// 重置未读气泡
			if(unreadBalloonButton != null) {
				// Loading older items clears the badge, because the user is then reading away from
				// the bottom on purpose.
				unreadBalloonButton.reset();
			}
		}

		@Override
		protected void resendMessage(Message message) {
			// Forwarded outgoing messages go through dispatchResend; all others go through plain
			// resend. Both use chat type 0 and this chat's id.
			if(message.isForwardOutgoing()) {
				MessageResender.dispatchResend((Activity) context, true, 0,
						message, chatId, null, null);
			} else {
				MessageResender.resend((Activity) context, 0,
						message, chatId, null);
			}
		}

		@Override
		protected void onItemUpdated(int type, boolean succeeded, String fingerPrint, String newContent) {
			// Only a successful update is sent on. Type 1 goes as an image and type 2 as a voice
			// message, both to friendUid with the fingerprint and new content; failures and other
			// types are dropped.
			if(succeeded) {
				if(type == 1) {
					ChatNavigator.sendImageMessage((Activity) context, 0, friendUid, null, fingerPrint, newContent, null);
				} else if(type == 2) {
					ChatNavigator.sendVoiceMessage((Activity) context, 0, friendUid, null, fingerPrint, newContent, null);
				}
			}
		}
	}
	//------------------------------------------------------------------ 列表适配器 结束

	private BaseObserver createMessageObserver() {
		// Attached to the peer's store in loadFriendInfo and detached in bindMessages during
		// onDestroy.
		return new BaseObserver() {
			@Override
			protected void onUpdate(Observable observable, Object obj) {
				// 不管任何情况，都刷新UI
				adapter.notifyDataSetChanged();

				// A null event still gets the refresh above but skips all scrolling and badge
				// handling.
				if(obj != null) {
					ArrayListObservable.ArrayUpdateEvent event = (ArrayListObservable.ArrayUpdateEvent)obj;
					// Your own outgoing messages always scroll to the bottom. For incoming ones,
					// the list scrolls if isAtBottom() is true; otherwise an added item
					// increments the unread badge by 1.
					if(event.getItem() != null && ((Message) event.getItem()).isOutgoing()) {
						// 自已发出的新消息
						if (adapter != null) {
							// 无条件滚动到最底部
							adapter.scrollToBottom();
						}
					} else {
						// Example: if the user has scrolled up and the badge shows 2, an incoming
						// add moves it to 3 and keeps the scroll position. A remove or edit in
						// that state only refreshes.
						if(! adapter.isAtBottom()) {
							// 属于新消息加入事件时，增加未读气泡提示数
							if(event.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
									&& unreadBalloonButton != null) {
								unreadBalloonButton.increment(1);
							}
						} else {
							if (adapter != null) {
								adapter.scrollToBottom();
							}
						}
					}
				}
			}
		};
	}

	private BaseObserver createRefreshObserver() {
		// Used for events that change existing items, where scroll position and badge should stay
		// as they are.
		return new BaseObserver() {
			@Override
			public void onUpdate(Observable observable, Object obj) {
				adapter.notifyDataSetChanged();
			}
		};
	}

	/** 创建聊天对方(好友)的实况监听器 */
	private BaseObserver createRemarkObserver() {
		// 监听好友状态（比如是否在线）
		return new StateObserver() {
			// Both callbacks delegate to updateLiveStatus, which ignores any uid other than
			// friendUid. Status changes for other contacts are therefore harmless here.
			@Override
			protected void onStateOff(String nickname, String userUid) {
				updateLiveStatus(userUid, false);
			}

			@Override
			protected void onStateOn(String nickname, String userUid) {
				updateLiveStatus(userUid, true);
			}
		};
	}

	/**
	 * Detaches this screen from the peer's data despite its name. It looks the store up again for
	 * userId, removes messageObserver when both exist, and always removes liveStatusObserver; it
	 * is called only from onDestroy.
	 */
	private void bindMessages(String userId) {
		messageObservable = getAppComponent().getSingleChatMessages().getObservable(this, userId);
		if(messageObservable != null) {
			if(messageObserver != null) {
				messageObservable.removeChangeObserver(messageObserver);
			}
		}
		UserEntity.removeLiveStatusChangeObs(liveStatusObserver);
	}

	private void sendTextMessage() {
		// Whether current user is on a real time call
		if (realTimeCallState != null && realTimeCallState.isInCall()) {
			// A live call blocks opening another one: the user gets a notice and nothing else
			// happens.
			new AlertDialogBuilder(getThisActivity())
			.setTitle(getResourceString(R.string.general_faild))
			.setMessage(getResourceString(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
			.setPositiveButton(getResourceString(R.string.general_got_it), null)
			.show();
		} else {
			// Opens the outgoing video-call screen for friendUid. openChatting ignores the
			// nickname argument.
			openChatting(this, friendUid, String.valueOf(nickNameView.getText()));
		}
	}

	final void checkAndSendText() {
		// sendTextMessage runs only inside the permission callback, after PermissionHelper has
		// handled the media permission.
		PermissionHelper.requestMediaPermission(this, (o, arg) -> sendTextMessage(), null);
	}

	private void startVoiceCall() {
		// The peer lookup happens before the in-call check. A missing peer gets an invalid-data
		// toast, but only when no call is running.
		UserEntity userEntity = this.getAppComponent().getFriendsProvider().findFriend(friendUid);
		// Whether current user is on a real time call
		if (realTimeCallState != null && realTimeCallState.isInCall()) {
			new AlertDialogBuilder(getThisActivity())
					.setTitle(getResourceString(R.string.general_faild))
					.setMessage(getResourceString(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
					.setPositiveButton(getResourceString(R.string.general_got_it), null)
					.show();
		} else if (userEntity != null) {
			new VoiceCallOutDialog(getThisActivity(), friendUid) {
				@Override
				protected void onRejected() { }
				@Override
				protected void onAccepted() {
					// Runs from the dialog's onAccepted hook with true, the peer uid and -1;
					// onRejected leaves the call state untouched.
					realTimeCallState.startCall(true, friendUid, -1);
				}
			}.show();
		} else {
			WidgetUtils.showToast(getThisActivity(), getResourceString(R.string.general_invalid_data), WidgetUtils.ToastType.WARN);
		}
	}

	final void checkAndStartVoiceCall() {
		PermissionHelper.requestMediaPermission(this, (o, arg) -> startVoiceCall(), null);
	}

	/**
	 * 发送当前输入框内的内容作为文字消息.
	 */
	private void sendCurrentText() {
		// The input and quote are cleared inside the onSent callback rather than right after the
		// call, so the text stays until the send reports back.
		sendCurrentTextWithObserver((observable, data) -> {
			messageEdit.setText(""); // 清空输入框
			if (quotePreview != null) {
				quotePreview.clear(); // 清除引用内容
			}
		});
	}

	//------------------------------------------------------------------ 事件绑定 开始
	
	/**
	 * 进入好友信息Activity页的静态封装方法。
	 * 
	 * @param context 上下文对像
	 */
	public static void openFriendProfile(final Activity context, String userUid, String userNickName) {
		// Request code 1017 matters: onActivityResult closes this chat when the profile screen
		// returns result 2002.
		Intent intent = ActivityIntents.createChatInfoIntent(context, userUid, userNickName);
		context.startActivityForResult(intent, 1017);
	}

	public static void openChatting(Activity context, String chattingUid, String nickname) {
		// Starts the outgoing video-call screen for chattingUid. The nickname parameter is not
		// used.
		Intent intent = ActivityIntents.createVideoCallOutIntent(context, chattingUid);
		context.startActivity(intent);
	}
	
	private void bindListeners() {
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确保输入法隐藏
				ArrayUtil.hideKeyboard(getThisActivity(), messageEdit);
				// 确保toolBox隐藏
				faceBoard.hideToolbox();

				// 延迟触发，好留一定的时间给输入法关闭
				if(! toolBoxHandler.isShowing()) {
					// When the panel is already showing, the toggle closes it at once because no
					// keyboard is closing.
					bottomContentLayout.postDelayed(() -> {
						toggleAndScroll();
					}, 50);
				} else {
					toggleAndScroll();
				}
			}

			private void toggleAndScroll() {
				// Scrolling after the toggle keeps the newest message in view above the panel.
				toolBoxHandler.toggle();
				adapter.scrollToBottom();
			}
		});

		// Tapping the input hides both bottom panels so the keyboard owns the bottom area.
		messageEdit.setOnClickListener(view -> {
			adapter.scrollToBottom();
			faceBoard.hideToolbox();
			toolBoxHandler.hide();
		});

		// Focus alone, for example from the hardware keyboard, also hides both panels.
		messageEdit.setOnFocusChangeListener((view, hasFocus) -> {
			if (hasFocus) {
				faceBoard.hideToolbox();
				toolBoxHandler.hide();
			}
		});

		messageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSendButtonVisibility();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				updateSendButtonVisibility();
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSendButtonVisibility();
			}

			// Show/Hide sendButton in runtime
			private void updateSendButtonVisibility() {
				String msg = messageEdit.getText().toString();
				// Any non-empty text, even spaces, swaps the plus button for send. Clearing the
				// box, as sendCurrentText does on success, brings the plus button back.
				if (msg != null && msg.length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					plusButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					plusButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// 点击ListView收回键盘
		listView.setOnTouchListener((view, event) -> {
			// Down, up and move each close the keyboard and both panels. Returning false lets the
			// list still scroll and handle item clicks.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					ArrayUtil.hideKeyboard(FriendChattingActivity.this, messageEdit);
					toolBoxHandler.hide();
					faceBoard.hideToolbox();
					break;
			}
			return false;
		});
	}
	
	//------------------------------------------------------------ 初始化工具栏模块 开始
	
	private void initToolBoxHandler()
	{
		// 初始化toolBox按钮的处理器
		toolBoxHandler = new ToolBoxActionHandler(this, this, bottomContentLayout);
	}
	//------------------------------------------------------------ 初始化工具栏模块 结束
	
	//------------------------------------------------------------ 初始化表情工具栏模块 开始
	
	/** 初始化表情工具栏 */
	private void initFaceBoard()
	{
		openFaceButton = (Button)findViewById(R.id.chatting_list_view_openFaceBtn);
		// 初始化faceBoard
		faceBoard = (FaceBoardView)findViewById(R.id.i_faceboard);
		// messageEdit must already be found, because the board writes picked emoji into it.
		faceBoard.setInputEt(messageEdit);
		super.setupFaceListener(this, faceBoard, messageEdit);
		// 接管faceBoard的入口按钮点击事件
		faceBoard.setOnToolBoxListener(new FaceBoardView.ToolBoxListener() {
			@Override
			public void onHide() {
				// On close the list scrolls down and the button returns to its emoji icon.
				adapter.scrollToBottom();
				// 换成表情按钮
				openFaceButton.setBackgroundResource(R.drawable.chat_face_btn); 
			}

			/** 弹出表情工具条 */
			@Override
			public void onShow() {
				// 隐藏附加菜单
				toolBoxHandler.hide();
				adapter.scrollToBottom();
				// 同时，换成键盘按钮
				openFaceButton.setBackgroundResource(R.drawable.chat_keyboard_btn);
			}
		});

		// The board supplies the click behaviour, so the same button both opens and closes it.
		openFaceButton.setOnClickListener(faceBoard.createToolboxClickListener(1));
	}
	
	//------------------------------------------------------------ 初始化表情工具栏模块 结束
	
	/** 初始化消息列表适配器 */
	private void initListAdapter() {
		// The empty placeholder keeps getDataSource non-null if loadFriendInfo cannot find the
		// peer.
		if(messageObservable == null) {
			messageObservable = new ArrayListObservable();
		}

		// Clicking the badge jumps to the newest message.
		unreadBalloonButton = new UnreadBadge(FriendChattingActivity.this, R.id.chatting_list_view_unreadBallonBtn) {
			@Override
			protected void onBadgeClick() {
				if (adapter != null) {
					adapter.scrollToBottom();
				}
			}
		};

		// The adapter is built with chatType and forId, so onCreate and parseIntent must have set
		// them first.
		adapter = new FriendMessageAdapter(this, listView, chatType, forId);
		// 为列表控件listView设置适配器
		listView.setAdapter(adapter);
	}

	/** 加载好友(or陌生人，即聊天对方)的信息，比如昵称、在线状态等 */
	private void loadFriendInfo() {
		// 取得当前聊天对象的完整信息
		UserEntity chattingMateEntity = getAppComponent().getFriendsProvider().findFriend(friendUid);
		// For an unknown peer the user gets a prompt whose button closes the screen. The list
		// stays on the empty placeholder and messageObserver stays null.
		if (chattingMateEntity == null) {
			new AlertDialogBuilder(getThisActivity())
			    .setTitle(getResourceString(R.string.general_prompt))
			    .setMessage(ArrayUtil.getFormattedString(this, R.string.chat_has_been_not_lover_hint, friendUid))
			    .setPositiveButton(getResourceString(R.string.general_got_it), (dlg,i) -> finish())
			    .show();
		} else {
			// 显示Title中的信息（如昵称）
			updateTitle(chattingMateEntity.getNickNameWithRemark());
			// 显示实况标识
			updateLiveStatus(friendUid, chattingMateEntity.isOnline());
			// 绑定与聊天对象之间的聊天消息
			messageObserver = createMessageObserver();
			// Replaces the placeholder store, using the entity's uid rather than friendUid.
			messageObservable = getAppComponent().getSingleChatMessages().getObservable(this, chattingMateEntity.getUser_uid());
			messageObservable.addChangeObserver(messageObserver);
			// The adapter gets the store's data list directly, so later store changes only need
			// notifyDataSetChanged.
			adapter.setListData(messageObservable.getDataList());
			// 刷新UI
			adapter.notifyDataSetChanged();
			// 滚到最底部
			if(! highlightPendingOnce(listView)) {
				adapter.scrollToBottom();
			}
		}
	}
	
	private void updateLiveStatus(String userUid, boolean online) {
		// Events for a null uid or for any other user leave the view unchanged.
		if (userUid != null && userUid.equals(friendUid)) {
			if (online) {
				liveStatusView.setText(R.string.chat_activity_livestatus_onlie_desc);
				WidgetUtils.setLeftDrawable(getThisActivity(), R.drawable.sns_friend_list_form_item_status_online_ico2, liveStatusView);
			} else {
				liveStatusView.setText(R.string.chat_activity_livestatus_offline_desc);
				WidgetUtils.setLeftDrawable(getThisActivity(), R.drawable.sns_friend_list_form_item_status_offline_ico2, liveStatusView);
			}
		}
	}

	private void refreshLiveStatus() {
		// A peer missing from the friends provider is shown as offline.
		UserEntity entity = getAppComponent().getFriendsProvider().findFriend(friendUid);
		if(entity != null) {
			updateLiveStatus(friendUid, entity.isOnline());
		} else {
			updateLiveStatus(friendUid, false);
		}
	}
	
	/**
	 * 更新标题栏上的昵称。
	 * @param newTitle 标题栏新昵称要显示的字符串
	 */
	private void updateTitle(String newTitle) {
		// chatName is kept in step with the visible title for other code that reads it.
		chatName = newTitle;
		nickNameView.setText(newTitle);
	}

	@Override
	protected ChatMessageAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected EditText getInputEditText() {
		return messageEdit;
	}

	@Override
	protected void registerReceivers() {
		super.registerReceivers();
		// Stores the instance in receiver so onDestroy can unregister it.
		BroadcastHelper.registerFriendRemarkReceiver(this, receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String _friendUid = intent.getStringExtra("friend_uid");
				String _newFriendNickNameWithRemark = intent.getStringExtra(
						"friend_nickname_with_remark");
				Log.i(TAG, "【好友备注更新】收到 (friendUid="+_friendUid+"，friendNicknameWithRemark="+_newFriendNickNameWithRemark+") 已修改完成的广播通知！");

				// 仅当本好友修改完成后才刷新新的标题
				if (_friendUid != null && _friendUid.equals(friendUid)) {
					updateTitle(_newFriendNickNameWithRemark);
					Log.i(TAG, "【好友备注更新】当前聊天界面标题更新成功！");
				}
			}
		});
	}

	@Override
	protected void refreshMessages() {
		adapter.notifyDataSetChanged();
	}
	
	public void showGiftPopup() {

		// Created, loaded and registered only once. Later calls reuse it, and onDestroy
		// unregisters it.
		if (giftPopup == null) {
			giftPopup = new GiftPopupWindow(false, this, friendUid);
			giftPopup.loadData();
			giftPopup.register();
		}
		// Anchored at the plus button, at the bottom centre of the window.
		giftPopup.showAtLocation(plusButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		
	}

	@Override
	public void finish() {
		// Every close path here comes through this check: the back button, the missing-peer dialog
		// and profile result 2002.
		if (realTimeCallState != null && realTimeCallState.isInCall()) {
			// 当前正处于通话中，如果你还要关闭界面，那就：
			new AlertDialogBuilder(this)
					.setTitle(R.string.general_prompt)
					.setMessage(getString(R.string.real_time_chat_end_chatting))
					.setPositiveButton(R.string.general_yes, (dlg, i) -> {
						// 结束会话
						realTimeCallState.endCall(true);
						// 真正执行finsh()
						super.finish();
					})
					.setNegativeButton(getString(R.string.general_no), null)
					.show();
		} else {
			// 如果当前没有通话，真正执行finsh()
			super.finish();
		}
	}

	public void sendMessage(String text, boolean withQuote, Observer onSent) {
		// forId was set to friendUid in parseIntent.
		String friendId = forId;
		QuoteMeta qm = null;

		// A quote is attached only when the caller asks for it and a preview exists. The timeout
		// reply from initViews sends without one.
		if (withQuote && quotePreview != null) {
			qm = quotePreview.buildQuoteMeta(chatType, friendId);
		}
		// Chat type 0 marks this as a one-to-one message.
		ChatNavigator.sendTextMessage(this, 0, friendId,
				null, text, qm, null, onSent);
	}

	/**
	 * 发送当前文本框的文本信息 
	 */
	protected void sendCurrentTextWithObserver(Observer onSent) {
		sendMessage(messageEdit.getText().toString(), true, onSent);
	}

	@Override
	protected void parseIntent() {
		super.parseIntent();
		// The positions are fixed: 0 is the uid, 1 the notification flag as a Boolean, and 2 the
		// request time in milliseconds as a Long. A null at 1 or 2 throws on unboxing.
		ArrayList args = ActivityIntents.parseFriendChattingArgs(getIntent());
		this.friendUid = (String) args.get(0);
		this.fromNotification = (Boolean) args.get(1);
		this.requestTime = (Long) args.get(2);
		// forId mirrors friendUid and is used by the adapter, sendMessage and the plus-panel
		// target filter.
		this.forId = friendUid;
		// Left null until updateTitle runs in loadFriendInfo.
		this.chatName = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 1006, 1011 and 1015 come from ToolBoxActionHandler, and 1017 comes from
		// openFriendProfile.
		switch (requestCode) {

		case 1001:
		case 1002:
			// Results for 1001 and 1002 go to the quote controller.
			quoteController.handleActivityResult(requestCode, resultCode, data);
			break;

		case 1003:
			if (giftPopup != null) {
				// The gift popup is refreshed only if it has already been opened.
				giftPopup.refresh();
			}
			break;
		//-------------------------------------------------------------------------- 【文件发送】
		case 1004:
			// File results are sent to friendUid as chat type 0.
			FileTransferSender.handleFilePickResult(this, requestCode, resultCode, data, 0, friendUid, null);
			break;

		case 1006:
			super.handleVideoRecorded(data);
			break;

		case 1011:
			// Both plus-panel target choosers use 1011, so both results land here.
			super.handleContactCardResult(this, adapter, data);
			break;

		case 1015:
			super.handleLocationResult(this, data);
			break;

		case 1012:
			super.handleForwardResult(this, adapter, data);
			break;

		case 1017:
			// Only result 2002 from the profile screen closes the chat, and it still passes
			// finish's in-call check.
			if (resultCode == 2002) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before delegating, so anything reading chatType during base creation sees 0.
		chatType = 0;
		super.onCreate(savedInstanceState);
		// 绑定礼品消息接收观察者
		getAppComponent().getImMessageReceiver().setTypeThreeObserver(chatObserver);
		if (giftPopup != null) {
			giftPopup.loadData();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The call is ended first, before the voice dialog, playback and observers are released.
		realTimeCallState.endCall(true);

		if (voiceDialog != null) {
			voiceDialog.dismiss();
		}
		if (adapter != null) {
			adapter.stopPlaying();
		}

		// Here bindMessages detaches messageObserver and liveStatusObserver.
		bindMessages(friendUid);
		getAppComponent().getImMessageReceiver().setTypeThreeObserver(null);
		// 清除送礼所用的资源
		if (giftPopup != null) {
			giftPopup.unregister();
		}

		// Unregisters the same receiver instance that was saved in registerReceivers.
		BroadcastHelper.unregisterFriendRemarkReceiver(this, receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// 清空当前聊天ID
		getAppComponent().setCurrentChattingUid(null);
		getAppComponent().getImMessageReceiver().setTypeSeventeenObserver(null);
		// 删除监听器
		getAppComponent().getImMessageReceiver().setTypeThirtyOneSecondObserver(null);

		getAppComponent().getImMessageReceiver().setTypeThreeSecondObserver(null);
		// 隐藏可能显示着的语音对话框
		if (voiceDialog != null) {
			// The voice dialog is only hidden here, so it is reused on return; onDestroy dismisses
			// it.
			voiceDialog.hide();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The silent icon shows when sound is turned off for this friend's uid.
		silentIconView.setVisibility(! SharedPrefs.isGroupSoundEnabled(this, friendUid)
				? View.VISIBLE : View.GONE);

		// 设置当前聊天ID
		getAppComponent().setCurrentChattingUid(friendUid);
		// The observers are installed on every resume, so they are active only while the screen is
		// in front.
		getAppComponent().getImMessageReceiver().setTypeSeventeenObserver(userUpdateObserver);
		getAppComponent().getImMessageReceiver().setTypeThirtyOneSecondObserver(sessionObserver);
		UserEntity.addLiveStatusChangeObs(liveStatusObserver);
		getAppComponent().getImMessageReceiver().setTypeThreeSecondObserver(messageListObserver);
		// 清除该聊天的未读消息数
		getAppComponent().getAlarmCache().resetUnread(4, friendUid, 0, true);
		// 显示实况标识
		refreshLiveStatus();
	}

	@Override
	protected void initListeners() {
		final FriendChattingActivity context = this;
		// The nickname, the status text and the more button all open the friend profile.
		View.OnClickListener onTitleClickListener = view ->
				openFriendProfile(context.getThisActivity(), friendUid, nickNameView.getText().toString());

		liveStatusView.setOnClickListener(onTitleClickListener);
		nickNameView.setOnClickListener(onTitleClickListener);
		seeMoreButton.setOnClickListener(onTitleClickListener);

		sendButton.setOnClickListener(view -> sendCurrentText());

		backButton.setOnClickListener(view -> finish());

		// Recording starts only after audio permission. The dialog is built lazily and reused
		// after that.
		voiceRecordButton.setOnClickListener(view -> PermissionHelper.requestAudioPermission(context.getThisActivity(), (o, arg) -> {
			adapter.scrollToBottom();
			if(voiceDialog == null) {
           voiceDialog = new SendVoiceDialog(context,
		   	         friendUid, 0);
			}
			voiceDialog.show();
		}, null));

		// bindListeners uses toolBoxHandler and faceBoard, so those must already exist from
		// initViews.
		bindListeners();
		super.setupMessageLongClick(this, listView, adapter);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		// The layout is set after super.initViews, and every findViewById below depends on it.
		setContentView(R.layout.chatting_list_view_friend);
		messageEdit = (EditText)findViewById(R.id.chatting_list_view_msgEdit);
		voiceRecordButton  = (Button) findViewById(R.id.chatting_list_view_voiceRecordBtn);
		sendButton = (Button)findViewById(R.id.chatting_list_view_sendBtn);
		plusButton = (Button) findViewById(R.id.chatting_list_view_plusBtn);
		nickNameView = (TextView)findViewById(R.id.chatting_list_view_nickNameView);
		silentIconView = (ImageView) findViewById(R.id.chatting_list_view_silentIconView);
		liveStatusView = (TextView)findViewById(R.id.chatting_list_view_liveStatusView);
		backButton = (Button)findViewById(R.id.chatting_list_view_backToFriendsBtn);
		seeMoreButton = (Button)findViewById(R.id.chatting_list_view_seeMoreBtn);
		rootLayout = (LinearLayout)findViewById(R.id.chatting_list_view_rootLL);
		bottomContentLayout = (FrameLayout) findViewById(R.id.chatting_list_view_bottomContentFL);
		// 获取ListView对像
		listView = (ListView)findViewById(R.id.chatting_list_view_listView);
		// 初始化ListView的适配器
		initListAdapter();
		// 写入Title栏中的信息
		loadFriendInfo();

		// Created after loadFriendInfo; sessionObserver below needs its option layout and the
		// state object itself.
		realTimeCallState = new CallStatus(this);
		sessionObserver = new VoiceCallRequestHandler(this,
				realTimeCallState.getOptionLayout(), realTimeCallState);

		if(fromNotification) {
			// 从系统通知进入时，超时则提示，否则直接响应请求
			if(System.currentTimeMillis() - requestTime > 26000L) {
				new AlertDialogBuilder(getThisActivity())
						.setTitle(getResourceString(R.string.general_prompt))
						.setMessage(getResourceString(R.string.real_time_chat_be_request_from_notification_timeout_hint))
						.setPositiveButton(getResourceString(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn),
								(dlg, i) -> sendMessage(getResourceString(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), false, null))
						.setNegativeButton(getResourceString(R.string.general_cancel), null)
						.show();
			} else {
				// 模拟收到对方的实时通话请求
				if (sessionObserver != null) {
					// A null observable with friendUid is passed to the handler as if the request
					// had just arrived.
					sessionObserver.update(null, friendUid);
				}
			}
		}

		// 初始化引用/@模块控制器
		quoteController = new ChatTempFiles(this, rootLayout, friendUid, 0);
		// 初始化toolBox操作类
		initToolBoxHandler();
		// 初始化表情工具栏
		initFaceBoard();
	}
}
