/*
 * Chat screen for a conversation with a user who is not a friend, showing the shared message list
 * for that target and letting the user send text, voice, media, files, location and cards.
 * Whenever a send is attempted, the friend list is checked; if the target has become a friend, a
 * dialog offers to switch to the normal friend chat and close this screen. Setup runs in
 * initViews, then initListeners; loadMessages attaches an observer to the target's message
 * observable, and onDestroy detaches it. onResume and onPause register and clear this chat as the
 * current one and install or clear the refresh-only observer. Results of screens started from
 * here, including those from PlusMenuHandler, are routed by request code in onActivityResult.
 */
package com.selsatec.chat.logic.chat_guest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.ArrayUtil;
import app.common.BaseObserver;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.AbstractChattingActivity;
import com.selsatec.chat.logic.chat_root.face.FaceBoardView;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.im.dto.QuoteMeta;
import com.selsatec.chat.logic.chat_root.sendvoice.SendVoiceDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.chat.dispatch.ChatNavigator;
import app.chat.dispatch.MessageResender;

import app.chat.list.ChatMessageAdapter;

import app.voice.PlusFunctionsPager;
import app.voice.UnreadBadge;

import app.intent.ActivityIntents;
import app.intent.SharedPrefs;

import app.filesend.FileTransferSender;

import app.util.ChatTempFiles;
import permission.PermissionHelper;
import friend.AddFriendHelper;

/**
 * Chat screen for a temporary conversation with a user who is not yet a friend.
 */
public class TempChattingActivity extends AbstractChattingActivity {

	/**
	 * Bottom bar helper for album and camera; PlusMenuHandler calls it directly and it receives
	 * results for request codes 1001 and 1002.
	 */
	ChatTempFiles chatBottomBar = null;

	private Button backButton = null;
	private Button seeMoreButton = null;

	private Button sendVoiceButton;
	private EditText msgEdit;

	private Button sendButton;
	private Button plusButton;

	private Button openFaceButton;
	private TextView nickNameView;
	private TextView titleHintView;
	private ImageView silentIconView;
	private ListView listView;
	private SendVoiceDialog sendVoiceDialog = null;

	private LinearLayout rootLayout = null;
	private FrameLayout bottomContentLayout = null;
	private FaceBoardView faceBoardView;
	private PlusFunctionsPager plusMenu = null;
    private UnreadBadge unreadBallonButton = null;
	private ChattingListAdapter adapter;
	/**
	 * Holds a blank placeholder until loadMessages swaps in the target's shared observable.
	 */
	private ArrayListObservable messageObservable = null;

	/**
	 * Created in loadMessages and removed from the observable in onDestroy through
	 * bindMessageObservable.
	 */
	private BaseObserver messageObserver = null;

	private String targetId = null;
	private String nickName = null;
	/**
	 * Read from the intent and passed unchanged to the add-friend request.
	 */
	private int sourceType = 0;

	private BaseObserver notifyObserver = null;

	{
		// Built in the instance initializer so it already exists when onResume hands it to the
		// message receiver.
		notifyObserver = createNotifyObserver();
	}

	/**
	 * Returns true, after hiding the keyboard and showing a confirm dialog, when the target is now
	 * a friend; callers must stop their action on true. Confirming opens the friend chat and
	 * finishes this screen; cancelling only closes the dialog.
	 */
	final boolean handleAlreadyFriend() {
	if (isAlreadyFriend()) {
		ArrayUtil.hideKeyboard(getThisActivity(), msgEdit);
		
		WidgetUtils.showConfirmDialog(TempChattingActivity.this
				, MessageFormat.format(
						getResourceString(R.string.temp_chat_has_already_be_friend_confirm)
						, nickName)
				, getResourceString(R.string.temp_chat_has_already_be_friend_confirm_title)
				, t -> {

					// Since we're already friended
					// Change the current view from
					// Temp chatting to Friend chatting
					// View
					openUserProfile();
					TempChattingActivity.this.finish();
				}
				, null);
		
		return true;
	}
	else return false;
}
	
	/**
	 * 创建与当前聊天目标关联的消息观察者。
	 */
	private BaseObserver createMessageObserver() {
		// Each update refreshes the list, then decides on scrolling: an outgoing message always
		// scrolls to the bottom; another change scrolls only if the list is already at the bottom.
		// For example, if the user has scrolled up and an incoming message is added, the list
		// stays put and the unread badge goes up by 1.
		return new BaseObserver() {
			@Override
			public void onUpdate(Observable observable, Object data) {
				adapter.notifyDataSetChanged();

				if (data != null) {
					ArrayListObservable.ArrayUpdateEvent event = (ArrayListObservable.ArrayUpdateEvent) data;
					if (event.getItem() != null && ((Message) event.getItem()).isOutgoing()){
						if(adapter != null) adapter.scrollToBottom();
					} else {
						if(adapter.isAtBottom()){
							adapter.scrollToBottom();
						} else {
							// Only additions count toward the badge; other update types refresh
							// silently.
							if(event.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add
									&& unreadBallonButton != null) {
								unreadBallonButton.increment(1);
							}
						}
					}
				}
			}
		};
	}

	/**
	 * 创建只负责刷新列表的观察者。
	 */
	private BaseObserver createNotifyObserver() {
		return new BaseObserver() {
			@Override
			public void onUpdate(Observable observable, Object data) {
				adapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * 重新获取指定目标对应的消息 observable，并从中移除消息观察者。
	 */
	private void bindMessageObservable(String targetId) {
		// Looks up the observable for the target again, not the field, so the observer is removed
		// from the instance the message store currently holds for that id.
		messageObservable = getAppComponent().getSingleChatMessages().getObservable(this, targetId);
		if (messageObservable != null && messageObserver != null)
			messageObservable.removeChangeObserver(messageObserver);
	}
	
	private void openUserProfile() {
		startActivity(ActivityIntents.createFriendChattingIntent(this, targetId));
	}

	/**
	 * 绑定输入栏、工具栏、发送与列表区域的点击监听。
	 */
	private void bindClickListeners() {
		// 1. 加号按钮的点击事件
		plusButton.setOnClickListener(new View.OnClickListener() {
			private void b() {
				// 切换加号面板，然后把列表滚到底部。
				plusMenu.toggle();
				adapter.scrollToBottom();
			}

			@Override
			public void onClick(View view) {
				// 先收起软键盘和表情板。
				ArrayUtil.hideKeyboard(getThisActivity(), msgEdit);
				faceBoardView.hideToolbox();
				// When the panel is closed, the toggle is posted 50 ms later, after the keyboard
				// and face board were asked to hide; when it is open, it closes at once.
				if(!plusMenu.isShowing()){
					bottomContentLayout.postDelayed(()->b(), 50);
				} else {
					b();
				}
			}
		});
		
		// 2. Msg edit view
		// Click listener
		msgEdit.setOnClickListener(view -> {
			adapter.scrollToBottom();
			faceBoardView.hideToolbox();
			plusMenu.hide();
		});

		// 3. Msg edit view
		// Focus change listener
		msgEdit.setOnFocusChangeListener((view, hasFocus) -> {
			if(hasFocus){
				faceBoardView.hideToolbox();
				plusMenu.hide();
			}
		});

		// 4. Msg edit view
		// Text change listener
		msgEdit.addTextChangedListener(new TextWatcher() {
			// Shows the send button only while the input has text, and the plus button otherwise,
			// so exactly one of them is visible.
			private void updateSendButtons(){
				String content = msgEdit.getText().toString();
				if(content != null && content.length() > 0){
					sendButton.setVisibility(View.VISIBLE);
					plusButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					plusButton.setVisibility(View.VISIBLE);
				}
			}

			public void afterTextChanged(Editable s) {
				updateSendButtons();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				updateSendButtons();
			}

			public void onTextChanged(CharSequence s, int start, int before,int count) {
				updateSendButtons();
			}
		});

		// 5. Chatting list view
		// touch listeners
		listView.setOnTouchListener((v, event) -> {
			final int action = event.getAction();
			// DOWN and UP fall through to MOVE, so any of the three collapses the input area.
			switch (action) {
				case MotionEvent.ACTION_DOWN:

				case MotionEvent.ACTION_UP:

				case MotionEvent.ACTION_MOVE:
					// 只要用户碰到列表区域，就自动把输入态折叠起来，让聊天记录优先占据屏幕。
					ArrayUtil.hideKeyboard(this, msgEdit);
					plusMenu.hide();
					faceBoardView.hideToolbox();
					break;
			}
			// Returning false leaves the event unconsumed, so the list still scrolls and handles
			// item clicks.
			return false;
		});
	}

	private void createPlusMenu() {
		plusMenu = new PlusMenuHandler(this, this, bottomContentLayout);
	}

	/**
	 * 初始化表情板，并接上与工具栏切换一致的行为。
	 */
	private void initFaceBoard() {
		// Face tool box
		openFaceButton = (Button) findViewById(R.id.temp_chatting_list_view_openFaceBtn);
		faceBoardView = (FaceBoardView) findViewById(R.id.i_faceboard);
		faceBoardView.setInputEt(msgEdit);

		super.setupFaceListener(this, faceBoardView, msgEdit);
		// The face board and plus panel are kept mutually exclusive: showing the face board hides
		// the plus panel, and the button icon flips between face and keyboard.
		faceBoardView.setOnToolBoxListener(new FaceBoardView.ToolBoxListener() {

			@Override
			public void onHide() {
				adapter.scrollToBottom();
				openFaceButton.setBackgroundResource(R.drawable.chat_face_btn);
			}

			@Override
			public void onShow() {
				plusMenu.hide();
				adapter.scrollToBottom();
				openFaceButton.setBackgroundResource(R.drawable.chat_keyboard_btn);
			}
		});

		openFaceButton.setOnClickListener(faceBoardView.createToolboxClickListener(1));
	}

	/**
	 * 初始化消息列表、列表回调与“有未读内容时出现的底部提示按钮”。
	 */
	private void initListView() {
		// Gives the adapter a non-null data source until loadMessages replaces it.
		if (messageObservable == null) {
			messageObservable = new ArrayListObservable();
		}

		unreadBallonButton = new UnreadBadge(this
				, R.id.temp_chatting_list_view_unreadBallonBtn) {
			
			@Override
			protected void onBadgeClick() {
				if (adapter != null) {
					adapter.scrollToBottom();
				}
			}
		};

		adapter = new ChattingListAdapter(this, listView, chatType, forId);
		listView.setAdapter(adapter);
	}

	private class ChattingListAdapter extends ChatMessageAdapter {

		public ChattingListAdapter(Activity activity, ListView listView, int chatType, String targetId) {
			super(activity, listView, chatType, targetId, false);
		}

		@Override
		protected ArrayListObservable getDataSource() {
			// Reads the field on each call, so the adapter follows whichever observable
			// loadMessages installed.
			return messageObservable;
		}

		/**
		 * Loading older messages only clears the unread badge here.
		 */
		@Override
		protected void loadMore() {
			// Reset the unread ballon
			if (unreadBallonButton != null) {
				unreadBallonButton.reset();
			}
		}

		@Override
		protected void resendMessage(Message message) {
			// Forwarded outgoing messages go through the dispatch path with a flag set to true;
			// all others go through the normal resend with the current target and nickname.
			if (message.isForwardOutgoing()) {
				MessageResender.dispatchResend(
					(Activity) context
					, true
					, chatType
					, message
					, targetId
					, nickName
					, null);
			} else 
			MessageResender.resend(
					(Activity) context
					, chatType
					, message
					, targetId
					, nickName);
		}

		@Override
		protected void onItemUpdated(int type, boolean success, String messageId, String blockId) {
			if (success) {
				// Type 1 sends an image message and type 2 a voice message, both after the upload
				// succeeds. Failures and other types do nothing.
				if (type == 1) {
					ChatNavigator
					.sendImageMessage((Activity) context, chatType
							, targetId
							, nickName
							, messageId
							, blockId
							, null);
				} else if (type == 2) {
					ChatNavigator
					.sendVoiceMessage((Activity) context, chatType
							, targetId
							, nickName
							, messageId
							, blockId
							, null);
				}
			}
		}
	}

	/**
	 * Needs the adapter from initListView. Attaches the observer before handing the list to the
	 * adapter, then scrolls to the bottom unless the base class highlights a pending message
	 * instead.
	 */
	private void loadMessages() {
		nickNameView.setText(nickName);
		messageObserver = createMessageObserver();
		messageObservable = getAppComponent().getSingleChatMessages().getObservable(this, targetId);
		messageObservable.addChangeObserver(messageObserver);
		adapter.setListData(messageObservable.getDataList());
		adapter.notifyDataSetChanged();
		if (!highlightPendingOnce(listView)) {
			adapter.scrollToBottom();
		}
	}

	private boolean isAlreadyFriend() {
		return getAppComponent().getFriendsProvider().hasFriend(targetId);
	}
	
	//
	// 基类要求的钩子
	//

	@Override
	protected ChatMessageAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected EditText getInputEditText() {
		return msgEdit;
	}

	@Override
	protected void refreshMessages() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Attaches quote data only while a quote preview exists; the observer is passed through to be
	 * called back by the send.
	 */
	public void sendMessage(String toSend, Observer observer) {
		QuoteMeta quoteMeta = quotePreview != null ? quotePreview.buildQuoteMeta(chatType, forId) : null;
		ChatNavigator
			.sendTextMessage(this, chatType, targetId, nickName, toSend, quoteMeta, null, observer);
	}

	/**
	 * Sends the current input text as is; clearing the field is left to the observer supplied by
	 * the caller.
	 */
	protected void sendTextMessage(Observer observer) {
		sendMessage(msgEdit.getText().toString(), observer);
	}

	@Override
	protected void parseIntent() {
		super.parseIntent();
		
		// Reads positional args: index 0 target id, 1 nickname, 2 source type. forId and chatName
		// mirror them for the base class.
		ArrayList args = ActivityIntents.parseTempChattingArgs(getIntent());
		targetId = (String) args.get(0);
		nickName = (String) args.get(1);
		sourceType = (int) args.get(2);
		forId = targetId;
		chatName = nickName;
	}
	
	//
	// 基类要求的 override
	//

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		// Codes 1006, 1011 and 1015 are the ones PlusMenuHandler starts; 1004 goes to the file
		// picker result together with the target and nickname.
		if(requestCode == 1001
				|| requestCode == 1002) {
			chatBottomBar.handleActivityResult(requestCode, resultCode, intent);
		} else if (requestCode == 1004) {
			FileTransferSender.handleFilePickResult(
					this
					, requestCode
					, resultCode
					, intent
					, 1
					, targetId
					, nickName);
		} else if (requestCode == 1006) {
			super.handleVideoRecorded(intent);
		} else if (requestCode == 1011) {
			super.handleContactCardResult(this, adapter, intent);
		} else if (requestCode == 1012) {
			super.handleForwardResult(this, adapter, intent);
		} else if (requestCode == 1015) {
			super.handleLocationResult(this, intent);
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place for whatever the base class
		// runs during creation.
		chatType = 1;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		if (sendVoiceDialog != null) {
			sendVoiceDialog.dismiss();
		}

		// Stops any audio playback the adapter started before the screen goes away.
		if(adapter != null) adapter.stopPlaying();

		// Detaches the message observer so the shared observable no longer calls into this
		// destroyed screen.
		bindMessageObservable(targetId);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears what onResume registered, so the app no longer treats this chat as the open one
		// while it is in the background.
		getAppComponent().setCurrentChattingUid(null);
		getAppComponent().getImMessageReceiver().setTypeThreeSecondObserver(null);
		if (sendVoiceDialog != null) sendVoiceDialog.hide();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The silent icon is shown when sound is off for this target and hidden when it is on.
		silentIconView.setVisibility(
				SharedPrefs.isGroupSoundEnabled(this, targetId) ? View.GONE : View.VISIBLE);
		getAppComponent().setCurrentChattingUid(targetId);
		getAppComponent().getImMessageReceiver().setTypeThreeSecondObserver(notifyObserver);
		// Resets this target's unread count each time the chat comes to the front.
		getAppComponent().getAlarmCache().resetUnread(8
				, targetId
				, 0
				, true);
	}

	@Override
	protected void initListeners() {
		
		View.OnClickListener titleClick = view ->
			startActivity(ActivityIntents.createChatInfoIntent(getThisActivity()
					, targetId
					, nickNameView.getText().toString()));
		
		// 标题区点击后打开聊天信息页。
		nickNameView.setOnClickListener(titleClick);
		titleHintView.setOnClickListener(titleClick);
		seeMoreButton.setOnClickListener(titleClick);
		sendVoiceButton.setOnClickListener(view -> {
			// Voice and text sends both stop here if the target has become a friend.
			if(handleAlreadyFriend()) return;
			
			PermissionHelper.requestAudioPermission(getThisActivity(), (t, u) -> {	
				adapter.scrollToBottom();
				if(sendVoiceDialog == null) 
					sendVoiceDialog = new SendVoiceDialog(getThisActivity(), targetId, 1); 
				sendVoiceDialog.show();
			}, null);
		});
		sendButton.setOnClickListener(view -> {
			if(handleAlreadyFriend()) return;
			
			// The input and quote preview are cleared only in the send callback, not right after
			// the call.
			sendTextMessage((t, u) -> {
				msgEdit.setText("");
				if(quotePreview != null) quotePreview.clear();
			});
		});
		backButton.setOnClickListener(view -> finish());
		Button addFriendButton = 
		(Button) findViewById(R.id.temp_chatting_list_view_hint_addFriendBtn);
		
		// “加为好友”按钮带着当前临时会话的来源类型发起加好友。
		addFriendButton.setOnClickListener(view -> {
			AddFriendHelper.startAddFriend(
					getThisActivity(), targetId, nickName, sourceType);
		});

		// Must run after initViews, since these listeners use the views, adapter and panels
		// created there.
		bindClickListeners();

		super.setupMessageLongClick(this, listView, adapter);

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		// The layout is set after the base initViews, and every findViewById below depends on it.
		setContentView(R.layout.chatting_list_view_guest);
		
		// 获取各种控件对象
		msgEdit = (EditText) findViewById(R.id.temp_chatting_list_view_msgEdit);
		sendVoiceButton = (Button) findViewById(R.id.temp_chatting_list_view_sendVoiceBtn);
		sendButton = (Button) findViewById(R.id.temp_chatting_list_view_sendBtn);
		plusButton = (Button) findViewById(R.id.temp_chatting_list_view_plusBtn);
		nickNameView = (TextView) findViewById(R.id.temp_chatting_list_view_nickNameView);
		backButton = (Button) findViewById(R.id.temp_chatting_list_view_backBtn);
		seeMoreButton = (Button) findViewById(R.id.temp_chatting_list_view_seeMoreBtn);
		titleHintView = (TextView) findViewById(R.id.temp_chatting_list_view_titleHintView);
		silentIconView = (ImageView) findViewById(R.id.temp_chatting_list_view_silentIconView);
		listView = (ListView) findViewById(R.id.temp_chatting_list_view_listView);
		// Order matters: the adapter must exist before loadMessages, bottomContentLayout before
		// createPlusMenu, and msgEdit before initFaceBoard.
		initListView();
		rootLayout = (LinearLayout) findViewById(R.id.chatting_list_view_rootLL);
		bottomContentLayout = (FrameLayout) findViewById(R.id.temp_chatting_list_view_bottomContentFL);
		chatBottomBar = new ChatTempFiles(this, rootLayout, targetId, 1); 
		createPlusMenu();
		initFaceBoard();
		loadMessages();
		
	}
}
