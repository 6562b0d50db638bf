/*
 * Base screen for single and group chat. Subclasses supply the message adapter, the input box and
 * a list refresh. This class ties long-press menus, revoke, delete, forward, quote, emoji input
 * and picker-screen results to the message caches and the ChatNavigator send calls. The chatType
 * and forId fields choose the cache and the send arguments for every action: 0 and 1 use the
 * single-chat cache and 2 uses the group cache. A revoke shows a progress dialog held in
 * pendingTask and stores a pending record under a new command fingerprint; the revoke receiver
 * registered in initViews closes that dialog when delivery is confirmed.
 */
package com.selsatec.chat.logic.chat_root;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;

import app.common.ArrayUtil;

import app.chat.dispatch.ChatNavigator;

import app.chat.list.ChatMessageAdapter;

import app.config.FileLimits;

import app.intent.ActivityIntents;
import app.intent.BroadcastHelper;

import popmenu.PopMenu;
import popmenu.PopMenuItem;

import app.voice.QuotePreview;
import app.voice.RevokeManager;
import app.voice.RevokeProgressDialog;

import emoji.AvatarTextHelper;

import shortvideo.ShortVideoSender;

import util.StringUtils;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.cache.MessageCache;
import com.selsatec.chat.logic.chat_root.face.FaceBoardView;
import com.selsatec.chat.logic.chat_root.model.ContactMeta;
import com.selsatec.chat.logic.chat_root.model.FaceEntity;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetConfirmDialog;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetEntity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilterFactory;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.RevokedMeta;
import com.selvanor.framework.dto.DataFromServer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public abstract class AbstractChattingActivity extends DataLoadableActivity {
    private static final String TAG = AbstractChattingActivity.class.getSimpleName();

	// 长按聊天消息后的弹窗菜单各项的ID常量
	protected final int actionCopy = 1;
	protected final int actionRevoke = 2;
	protected final int actionDelete = 3;
	protected final int actionForward = 4;
	protected final int actionQuote = 5;
	/**
	 * Raw screen position of the latest ACTION_DOWN, written by dispatchTouchEvent and used by
	 * setupMessageLongClick as the anchor of its PopMenu.
	 */
	protected Point touchPoint = new Point();
	
	/** 聊天类型，2表示群聊 */
	public int chatType = -1;
	/** 聊天对象ID，在用户聊天界面中，此项正是相对用户的ID（在群聊界面中，此项也正是群id）*/ 
	public String forId = null; 
	/** 聊天名字，在用户聊天界面中，此项是相对用户的昵称，在群聊界面中，此项是群聊的名称 */
	protected String chatName = null;
	/** 消息撤回进度弹窗 */
    protected RevokeProgressDialog pendingTask = null;
	/** 可为空的，需要open相应模式的聊天界面后并将此消息高亮一下的消息指纹(fingerPrint) */
	protected String highlightFingerPrint = null;
	
	/** 消息引用预览 */
	public QuotePreview quotePreview = null;  

	/**
	 * Created in registerReceivers and unregistered in onDestroy; it stays null until initViews
	 * has run.
	 */
	private BroadcastReceiver fileSavedReceiver = null;
	protected BroadcastReceiver revokeReceiver = null;
	
	/**
	 * 刷新消息列表的显示。
	 */
	protected abstract void refreshMessages();
 
	/**
	 * Auto load is turned off because requestData returns null and onDataLoaded does nothing, so
	 * the base loader has no work on this screen.
	 */
	@Override
    protected void initViews(Bundle savedInstanceState) {
		// 不自动加载数据
		this.setAutoLoad(false);
		// 注册广播事件监听器
		this.registerReceivers();
	}
	
	/**
	 * The extra may be absent. highlightFingerPrint is then null, highlightPendingOnce returns
	 * false and undoHighlightOnce only logs.
	 */
	@Override
	protected void parseIntent() {
		// 需要高亮显示的消息指纹特征码（可为空）
		this.highlightFingerPrint = this.getIntent().getStringExtra("__highlight_msg_fp__");
	}
	
	@Override
	protected DataFromServer requestData(String... otherParams) {
		return null;
	}

	@Override
	protected void onDataLoaded(Object dataObject) {}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Only the down event moves the anchor, so a long press keeps the point where the finger
    	// first landed even if it drifts.
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.x = (int) ev.getRawX();
            touchPoint.y = (int) ev.getRawY();
        }

        // An exception thrown while a child view handles the event is logged and the event is
        // reported as unhandled, so the activity does not crash.
        try {
        	return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        	Log.w(TAG, e);
        	return false;
        }
    }
    
    /** 聊天界面保持屏幕常亮用 */
    private PowerManager powerManager = null;
    /**
     * Full wake lock that keeps the screen on. It is acquired in onResume and released in onPause,
     * so it is held only while the chat is in the foreground.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Created once in onCreate; onResume and onPause use wakeLock without a null check, so
		// both depend on this line having run.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");
		// quoteMessage checks this for null before using it.
		this.quotePreview = new QuotePreview(this);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		this.wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.wakeLock.acquire();
	}
	
	@Override
    protected void onDestroy() {
		// The highlight flag is set on a Message held in the app-wide cache, so it is cleared here
		// or it would still be set the next time that chat is opened.
		this.undoHighlightOnce();
		
		// 注销广播事件监听器
		BroadcastHelper.unregisterLocationPreviewReceiver(this, fileSavedReceiver);
		BroadcastHelper.unregisterRevokeReceiver(this, revokeReceiver);
		super.onDestroy();
    }

	//------------------- 继承本类者覆盖的的抽象方法 -------------------------- start
	/**
	 * 获取聊天消息列表的适配器。
	 */
	protected abstract ChatMessageAdapter getAdapter();
	
	/**
	 * 获取聊天输入框。
	 */
	protected abstract EditText getInputEditText();
	//------------------- 继承本类者覆盖的的抽象方法 -------------------------- end
	
	/** 
	 * 消息是否仍在允许撤回的时间范围内。
	 */
	public static boolean isWithinRevokeTime(Message m) {
		// The window is FileLimits.logLevel minutes in milliseconds. If logLevel were 2, the
		// window would be 120000 ms: a message sent 90 s ago passes and one sent 150 s ago fails.
		// A date of 0 or less never passes.
		long currentDate = System.currentTimeMillis();
		//--- 消息安全区：判断消息发出的时间有效性
		return (m.getDate() > 0 && (currentDate - m.getDate()) < (FileLimits.logLevel * 60 * 1000));
	}
	
	public boolean isWorldChat() {
		return GroupEntity.isWorldChat(forId);
	}

	/**
	 * 消息是否允许撤回（须支持撤回、有指纹且在撤回时限内）。
	 */
	protected boolean canRevokeMessage(Message message) {
		// Decides only whether the long-press menu offers revoke. revokeMessage does not call
		// this; it applies its own group-owner and time checks.
		return message != null && message.isRevokeEnabled() && message.getFingerPrintOfProtocal() != null && isWithinRevokeTime(message);
	}

	/**
	 * Deletion happens only from the positive button; the negative button just closes the dialog.
	 */
	protected void confirmDeleteMessage(int chatType, String fingerPrintOfMessages, String forId) {
        new AlertDialogs.AlertDialogBuilder(this).setTitle(R.string.general_are_u_sure)
                .setMessage(R.string.chat_message_delete_prompt)
                .setPositiveButton(R.string.general_yes, (dialog, which) -> deleteMessage(chatType, fingerPrintOfMessages, forId))
                .setNegativeButton(R.string.general_no, null).show();
    }
    
    /**
     * Removes the message by fingerprint from the cache chosen by chatType. On success it either
     * updates the chat-list preview, when the last message was removed, or hands the time header
     * on to the next message.
     */
    protected void deleteMessage(int chatType, String fingerPrintOfMessages, String forId) {
    	/** 删除结果 */
    	MessageCache.RemoveResult rr = null;
		if(chatType == 0 
				|| chatType == 1) {
			rr = MyApplication.getInstance().getAppComponent().getSingleChatMessages().removeMessage(this, forId, fingerPrintOfMessages, true);
    	}
		// 群聊
		else if(chatType == 2) {
			rr = MyApplication.getInstance().getAppComponent().getGroupChatMessages().removeMessage(this, forId, fingerPrintOfMessages, true);
    	}
		// 非法的chatType
		else {
			Log.w(TAG, "无效的chatType="+chatType+"，doMessageDelete无法继续！");
			return;
		}

		if (rr != null && rr.isDeletedSuccess()) {
			// Maps chatType 0, 1 and 2 to 4, 8 and 9 for the alarm cache. The -1 start value
			// cannot remain, because every other chatType returned earlier.
			int facadeChatType = -1;
			if(chatType == 0)
				facadeChatType = 4;
			else if(chatType == 1)
				facadeChatType = 8;
			else if(chatType == 2)
				facadeChatType = 9;

			Log.i(TAG, "》》》》》》》》》》》》result.isLast()="+rr.isLast());
			// When the newest message is removed, the preview becomes the previous message's
			// content preview and date. If the chat is now empty, it becomes empty text with date
			// 0.
			if (rr.isLast()) {
				/** 被删的是最后一条消息时，更新会话列表中最新消息的预览与时间 */
				Message previous = rr.getPreviousMessage();
				MyApplication.getInstance().getAppComponent().getAlarmCache()
						.updateLatestMessage(facadeChatType, forId,
								previous != null
										? MessageExt.parseMessageContentPreview(this, previous.getText(), previous.getMsgType())
										: "",
								previous == null ? 0 : previous.getDate(), true);
			} else {
				/** 被删消息显示了时间时，改由下一条消息显示时间 */
				Message deleted = rr.getDeletedMessage();
				// If the removed message carried the time header, the next message shows it
				// instead, so the messages that follow still sit under a time.
				Message next = rr.getNextMessage();
				if (deleted.isShowTopTime() && next != null) {
					next.setShowTopTime(true);
				}
			}
		}
    }
    
    /**
	 * 对指定消息引用。
	 */
	protected void quoteMessage(Message clickedMessage) {
		// Before onCreate has created quotePreview, this does nothing.
		if (quotePreview != null) {
			quotePreview.showQuote(this.chatType, this.forId, clickedMessage);
			// 弹出输入法
			this.focusInputThen((o, arg) -> {
				ChatMessageAdapter adapter = getAdapter();
				if (adapter != null) { 
					adapter.scrollToBottom();
				}
			});
		}
	}

	/**
	 * 撤回指定消息。
	 */
	protected void revokeMessage(int chatType, Message messageBeRevoke, String forId, String chatName) {
		if(messageBeRevoke == null) {
			Log.w(TAG, "【消息撤回】doMessageRevoking中，message == null！");
			WidgetUtils.showAlertDialog(this, getResourceString(R.string.general_error),
					getResourceString(R.string.abstract_chat_message_canot_revoke));
			return;
		}

		// 群主可撤回群内所有消息（含他人）；非群主发起撤回时严格遵循时间安全区
		boolean isGroupOwner = (chatType == 2)
				&& GroupOwnership.isGroupOwner(forId);
		boolean withinTime = isWithinRevokeTime(messageBeRevoke);

		// Example: in group chat the owner can revoke a message an hour old, while a non-owner
		// gets the timeout prompt with the limit in minutes. In single chat (0 or 1) isGroupOwner
		// is always false, so the time window always applies.
		if (!isGroupOwner && !withinTime) {
			WidgetUtils.showAlertDialog(this, getResourceString(R.string.general_prompt),
					MessageFormat.format(getResourceString(R.string.chat_message_has_timeout_for_revoke), FileLimits.logLevel));
			return;
		}

		// revokeInGroup is true only for chatType 2. The sender id and display name go into the
		// revoke meta only when the message in the group was not sent by this user.
		boolean revokeInGroup = (chatType == 2);

		// 群聊时取父消息的指纹，其余取消息本身的指纹
		String fpForMessage = (chatType == 2 ?
				messageBeRevoke.getFingerPrintOfParent() : messageBeRevoke.getFingerPrintOfProtocal());

		// 显示撤回进度弹窗
		showRevokeProgress(fpForMessage);

		// 群聊中撤回他人消息时带上被撤回者的id和昵称，其余情况为null
		RevokedMeta revokeMeta = RevokeManager.buildRevokeMeta(fpForMessage,
				(revokeInGroup && !messageBeRevoke.isOutgoing())
						? messageBeRevoke.getSenderId() : null,
				(revokeInGroup && !messageBeRevoke.isOutgoing())
						? messageBeRevoke.getSenderDisplayName() : null);
		if (revokeMeta == null) {
			return;
		}

		// New fingerprint for the revoke command itself, separate from the target message's
		// fingerprint. The pending record is stored in the app component under this key.
		String fp = Protocal.genFingerPrint();
		RevokeManager.PendingRevoke pending = RevokeManager.PendingRevoke.create(chatType, forId, messageBeRevoke);

		if (pending != null) {
			MyApplication.getInstance().getAppComponent().getPendingRevokes().put(fp, pending);
			// Only the chatType 1 branch passes chatName to sendRevokeCommand; branches 0 and 2
			// pass null.
			if(chatType == 0) {
				ChatNavigator.sendRevokeCommand(this, chatType, fp, forId, null,
						revokeMeta, null);
			}
			else if(chatType == 1) {
				ChatNavigator.sendRevokeCommand(this, chatType, fp, forId, chatName,
						revokeMeta, null);
			}
			else if(chatType == 2) {
				ChatNavigator.sendRevokeCommand(this, chatType, fp, forId, null,
						revokeMeta, null);
			} else {
				Log.w(TAG, "【消息撤回】发送撤回指令，无效的chatType="+ chatType);
			}
		} else {
			Log.w(TAG, "【消息撤回】撤回指令发出前MessageBeRevoke.create后，messageBeRevoke==null!");
			WidgetUtils.showAlertDialog(this, getResourceString(R.string.general_error),
					"无法撤回，请重启应用后再试！");
		}
	}
	
	/**
	 * Opens a TargetConfirmDialog whose onSend passes the contact card to
	 * ChatNavigator.sendContactMessage for chatType 0, 1 or 2, with the Observer built by
	 * createObserver. Any other chatType sends nothing.
	 */
	private static void sendContactCard(Activity activity, ChatMessageAdapter adapter, int chatType, String chatName, String forId, String avatarFileName, ContactMeta contact) {
		// Preview text is the bracketed card description followed by the nickname. Contact type 0
		// uses the user-card description; any other type uses the group-card description.
		String previewText = "["+activity.getResources().getString((contact.getType() == 0?R.string.general_card_user_desc:R.string.general_card_group_desc))+"]" + " " + contact.getNickName();
		
		new TargetConfirmDialog(activity, activity.getResources().getString(R.string.abstract_chat_message_send_to), chatName, forId, previewText)
		{
			@Override
			protected void loadAvatar(ImageView toAvatarIv) {
				// Group targets (chatType 2) load a group avatar by forId; other targets load a
				// user avatar from forId and avatarFileName.
				if(chatType == 2) {
					AvatarLoader.loadGroupAvatar(Glide.with(activity), forId, toAvatarIv, 0, true, -1);
				} else {
					boolean isFriend = StringUtils.isEmpty(avatarFileName, true);
					AvatarLoader.loadAvatar(activity, forId, avatarFileName, toAvatarIv, 25,  
							R.drawable.default_avatar_yuan_50_3x, isFriend, false);						
				}
			}

			@Override
			protected void onCancel(EditText inputEt) {
				ArrayUtil.hideKeyboard(activity, inputEt);
			}

			@Override
			protected void onSend(String textToSend) {
				Observer o = createObserver(activity, chatType, forId, chatName, textToSend);
				if(chatType == 0) {
					ChatNavigator.sendContactMessage(activity, chatType, forId, null, contact, o);
		    	}
				else if(chatType == 1) {
					ChatNavigator.sendContactMessage(activity, chatType, forId, chatName, contact, o);
		    	}
				else if(chatType == 2) {
					ChatNavigator.sendContactMessage(activity, chatType, forId, null, contact, o);
		    	}
			}

			@Override
			protected void clearInput(EditText inputEt) {
				ArrayUtil.hideKeyboard(activity, inputEt);
				adapter.scrollToBottom(); 
			}
		};
	}

    /**
     * Builds the preview from the message's text and type. Sending then happens in
     * ForwardTargetDialog's onSend.
     */
    private static void sendForwardMessage(Activity activity, ChatMessageAdapter adapter, int chatType, String chatName, String forId, String avatarFileName, Message beForwardMsg) {
		String previewText = MessageExt.parseMessageContentPreview(activity, beForwardMsg.getText(), beForwardMsg.getMsgType());
		
		new ForwardTargetDialog(activity, activity.getResources().getString(R.string.abstract_chat_message_forward_to), chatName, forId, previewText, chatType, activity, forId, avatarFileName, forId, chatName, beForwardMsg);
	}
	
	/**
	 * 长按聊天消息时的弹出菜单对话框的监听器。
	 * @param activity
	 * @param listView
	 * @param adapter
	 */
	protected void setupMessageLongClick(final Activity activity, ListView listView, final ChatMessageAdapter adapter) {
		// Returning true in every case consumes the long press, even when the position is invalid
		// or no menu is shown.
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			if(adapter.isValidPosition(position)) {
				final Message chatMessage = (Message) adapter.getListData().get(position);
				if(chatMessage != null) {
					
					List<PopMenuItem> items = new ArrayList<>();

					// Copy is offered only for messages of type 0, and it copies getText().
					if (chatMessage.getMsgType() == 0) {
						items.add(new PopMenuItem()
										  .setText(getResourceString(R.string.abstract_chat_message_popmenu_copy))
										  .setId(actionCopy)
										  .setIcon(R.drawable.chatting_popmenu_copy_ico));
					}

					if (canRevokeMessage(chatMessage)) {
						items.add(new PopMenuItem()
										  .setText(getResourceString(R.string.abstract_chat_message_popmenu_revoke))
										  .setId(actionRevoke)
										  .setIcon(R.drawable.chatting_popmenu_revoke_ico));
					}

					// Control messages never get a delete entry.
					if (!chatMessage.isControl()) {
						items.add(new PopMenuItem()
										  .setText(getResourceString(R.string.abstract_chat_message_popmenu_delete))
										  .setId(actionDelete)
										  .setIcon(R.drawable.chatting_popmenu_delete_ico));
					}

					if(chatMessage.isForwardEnabled()) {
						items.add(new PopMenuItem()
										  .setText(getResourceString(R.string.abstract_chat_message_popmenu_forward))
										  .setId(actionForward)
										  .setIcon(R.drawable.chatting_popmenu_forward_ico));
					}

					if (chatMessage.isQuoteEnabled()) {
						items.add(new PopMenuItem()
										  .setText(getResourceString(R.string.abstract_chat_message_popmenu_quote))
										  .setId(actionQuote)
										  .setIcon(R.drawable.chatting_popmenu_quote_ico));
					}

					PopMenu popMenu = new PopMenu(activity, 118);
					popMenu.setItems(items);
					popMenu.setOnItemClickListener((popMenu1, index) -> {
						// Items are looked up by index in the same list the menu was built from,
						// then dispatched by id, so omitted entries do not shift the actions.
						PopMenuItem menu = items.get(index);
						if (menu != null) {
							int menuId = menu.getId();
							if (menuId == actionCopy) {
								ArrayUtil.copyToClipboard(activity, chatMessage.getText());
								WidgetUtils.showToast(activity,
										getResourceString(R.string.abstract_chat_message_copy_sucess), WidgetUtils.ToastType.OK);
							} else if (menuId == actionRevoke) {
								revokeMessage(chatType, chatMessage, forId, chatName);
							} else if (menuId == actionDelete) {
								confirmDeleteMessage(chatType, chatMessage.getFingerPrintOfProtocal(), forId);
							} else if (menuId == actionForward) {
								// Forward opens a target chooser. It passes filters built from the
								// current chatType and forId plus the message itself, and the
								// result comes back under request code 1012.
								Intent intent = ActivityIntents.createTargetChooseIntent(getThisActivity(), 7
										, TargetSourceFilterFactory.createLatestChattingFilter(chatType, forId)
										, TargetSourceFilterFactory.createFriendUidFilter(chatType, forId)
										, TargetSourceFilterFactory.createGroupExcludeFilter(chatType, forId)
										, null, chatMessage, null);
								ActivityCompat.startActivityForResult(getThisActivity(), intent, 1012, null);
							} else if (menuId == actionQuote) {
								quoteMessage(chatMessage);
							}

						}
					});
					// The menu is anchored at the touch-down point kept by dispatchTouchEvent.
					popMenu.show(touchPoint);
				}
			}
			return true;
		});
	}

	/**
	 * 注册广播事件监听器。
	 */
	protected void registerReceivers() {
		// 用于本界面的地图预览图片本地文件保存成功的广播事件接收器
		this.fileSavedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any location preview save triggers a full refresh; the file name is used only in
				// the log.
				String fname = intent.getStringExtra("fname");
				Log.i(TAG, "【聊天界面-收到位置消息地图预览图"+fname+"保存完成的通知！】");
				// 刷新列表以显示预览图
				refreshMessages();
			}
		};
		BroadcastHelper.registerLocationPreviewReceiver(this, fileSavedReceiver);
		
		// 撤回指令已确认送达的广播事件接收器
		this.revokeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra fp_for_revoke_cmd is logged only; the message fingerprint is what goes
				// to completeRevoke.
				String baseMessageFP = intent.getStringExtra("fp_for_revoke_cmd");
				String fpForMessage = intent.getStringExtra("fp_for_message");
				Log.i(TAG, "【消息撤回】收到 fpForMessage="+fpForMessage+"、fpForRevokeCMD="+baseMessageFP+" 已通过QoS确认送达的广播通知！");
				// 结束撤回进度弹窗并刷新列表
				completeRevoke(false, fpForMessage);
				refreshMessages();
			}
		};
		BroadcastHelper.registerRevokeReceiver(this, revokeReceiver);
	}

	/**
	 * 设置表情选择监听器。
	 */
	protected void setupFaceListener(Activity activity, FaceBoardView faceBoardLayout, EditText messageInput) {
		faceBoardLayout.setOnOperationListener(new FaceBoardView.FaceOperationListener() {
			@Override
			public void onFaceSelected(FaceEntity faceEntity) {
				System.out.println("-----表情事件---好友聊天点击了iEmoji="+faceEntity.getDesc());
				
				// The inserted text is the emoji's description, with an ImageSpan over its full
				// length. The text therefore still holds the description while the image is drawn.
				SpannableString spannableString = new SpannableString(faceEntity.getDesc());
				// The image is a square 1.2 times the input's text size. A text size of 40 px
				// gives 48 px.
				int dip = (int)(messageInput.getTextSize() * 1.2);
				Drawable drawable = AvatarTextHelper.createDrawable(activity, faceEntity.getDesc(), dip, dip);
				ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
				spannableString.setSpan(imageSpan, 0, faceEntity.getDesc().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				int idx = messageInput.getSelectionEnd();
				Editable editable = messageInput.getText();
				// 判断光标的位置
				if (idx < editable.length()) {
					editable.insert(idx, spannableString);
				} else {
					editable.append(spannableString);
				}
				messageInput.setText(editable);
				messageInput.setSelection(idx + spannableString.length());
			}
			
			@Override
			public void onDelete() {
				System.out.println("-----表情事件---点击了模拟系统删除键");
				// 模拟退格键操作
				messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
		});
	}

	/**
	 * 显示消息撤回进度弹窗（会先关闭之前未结束的弹窗），弹窗关闭时结束本界面。
	 */
	protected void showRevokeProgress(String fpForMessage) {
		// The earlier dialog is closed with timeout true and no fingerprint before it is replaced,
		// so only one revoke dialog exists at a time.
		if(pendingTask != null) {
			pendingTask.dismissIfMatches(true, null);
			pendingTask = null;
		}
		pendingTask = new RevokeProgressDialog(this) {
			@Override
			protected void onClosed() {
				super.onClosed();
				// Every close of the dialog, including one through completeRevoke, finishes this
				// chat screen unless it is already finishing.
				if(!AbstractChattingActivity.this.isFinishing()) {
					AbstractChattingActivity.this.finish();
				}
			}
		};
		pendingTask.startRevoke(fpForMessage);
	}

	protected void completeRevoke(boolean timeout, String fpForMessage) {
		// The reference is dropped after dismissIfMatches whatever the outcome, so a second call
		// does nothing.
		if(pendingTask != null) {
			pendingTask.dismissIfMatches(timeout, fpForMessage);
			pendingTask = null;
		}
	}

	/**
	 * 高亮显示打开本界面时指定的消息。
	 */
	protected boolean highlightPendingOnce(ListView chatMsgListView) {
		return highlightOnceMessage(chatMsgListView, this.highlightFingerPrint);
	}
	
	/**
	 * Scrolls the list to the entry's index, sets the one-time highlight flag and refreshes. It
	 * returns false when the entry or its message is null.
	 */
	protected boolean highlightMessageAt(ListView chatMsgListView, MessageCache.IndexedMessage im) {
		if(im != null && im.getMessage() != null) {
			if(chatMsgListView != null) {
				chatMsgListView.setSelection(im.getIndex());
			}
			im.getMessage().setHighlightOnce(true);
			refreshMessages();

			return true;
		}

		return false;
	}

	protected boolean highlightOnceMessage(ListView chatMsgListView, String fpForMessage) {
		// Looks up the message by fingerprint in the cache chosen by chatType. A null list or
		// fingerprint, a null forId, an unknown chatType or any exception all return false.
		if(chatMsgListView != null && fpForMessage != null) {
			try {
				if(this.forId != null) {
					MessageCache.IndexedMessage im = null;
					if(this.chatType == 0 
							|| this.chatType == 1) {
						im = getAppComponent().getSingleChatMessages().findMessageEntry(this.forId, fpForMessage);
					} 
					else if(this.chatType == 2) {
						im = getAppComponent().getGroupChatMessages().findMessageEntry(this.forId, fpForMessage);
					} 
					// 非法的chatType
					else {
						Log.w(TAG, "无效的chatType="+this.chatType+"，doHighlightOnceMessage无法继续！");
						return false;
					}
					
					boolean r = this.highlightMessageAt(chatMsgListView, im);
					return r;
				} else {
					Log.w(TAG, "doHighlightOnceMessage()时无法继续，无效的参数：chatType="+this.chatType+"，fpForMessage="+fpForMessage+"，forId="+this.forId);	
				}
			}
			catch (Exception e) {
				Log.w(TAG, e);
			}
		}

		return false;
	}
 
	/**
	 * Looks up the message that was highlighted on open in the same cache that
	 * highlightOnceMessage used, and clears its flag. Errors are only logged.
	 */
	protected void undoHighlightOnce() {
		try {
			// 取消消息的高亮标记
			if(this.highlightFingerPrint != null && this.forId != null) {
				Message m = null;
				if(this.chatType == 0 
						|| this.chatType == 1) {
					m = getAppComponent().getSingleChatMessages().getMessage(this.forId, this.highlightFingerPrint);
				} 
				else if(this.chatType == 2) {
					m = getAppComponent().getGroupChatMessages().getMessage(this.forId, this.highlightFingerPrint);
				} 
				// 非法的chatType
				else {
					Log.w(TAG, "无效的chatType="+this.chatType+"，undoHighlightOnceMessage无法继续！");
					return;
				}
				
				if(m != null) {
					m.setHighlightOnce(false);
				} 
			} else {
				Log.w(TAG, "undoHighlightOnceMessage()时无法继续，无效的参数：chatType="+this.chatType+"，fpForMessage="+this.highlightFingerPrint+"，forId="+this.forId);	
			}
		}
		catch (Exception e) {
			Log.w(TAG, e);
		}
	}
	
	// ================= 以下为各类对话框结果的处理方法 =================
	
	protected void handleContactCardResult(Activity activity, ChatMessageAdapter adapter, Intent intent) {
		if (intent != null) {
			// For chatType 0 the recipient's name, id and avatar come from the friend record, and
			// nothing happens if forId is no longer a friend. chatType 1 takes the avatar from the
			// alarm cache. Group chat keeps chatName and forId with no avatar file.
			String name = chatName;
			String id = forId;
			String aFileName = null;
			if (chatType == 0) {
				UserEntity friendInfo = getAppComponent().getFriendsProvider().findFriend(forId);
				if (friendInfo == null) {
					return;
				}
				name = friendInfo.getNickNameWithRemark();
				id = friendInfo.getUser_uid();
				aFileName = friendInfo.getUserAvatarFileName();
			} else if (chatType == 1) {
				aFileName = getAppComponent().getAlarmCache().getAvatarFileName(8, forId);
			}

			TargetEntity ue = (TargetEntity) intent.getSerializableExtra("selected_user");
			if (ue != null) {
				// A chosen target of chat type 2 becomes contact type 1, and any other becomes 0.
				// This matches the card descriptions chosen in sendContactCard.
				int t = (ue.getTargetChatType() == 2 ? 1 : 0);
				ContactMeta contact = new ContactMeta(t, ue.getTargetId(), ue.getTargetName(), ue.getTargetOtherInfo());
				sendContactCard(activity, adapter, chatType, name, id, aFileName, contact);
			} else {
				WidgetUtils.showAlertDialog(getThisActivity(), getResourceString(R.string.general_prompt), getResourceString(R.string.general_invalid_data));
			}
		}
	}

	protected void handleForwardResult(Activity activity, ChatMessageAdapter adapter, Intent intent) {
		if (intent != null) {
			TargetEntity ue = (TargetEntity) intent.getSerializableExtra("selected_user");
			Message beForwardMsg = (Message) intent.getSerializableExtra("extra_obj");
			if (ue != null && beForwardMsg != null) {
				String n = ue.getTargetName();
				String id = ue.getTargetId();
				String aFileName = null;
				// The same rules as the contact-card path, but applied to the chosen target. A
				// type-0 target that is not a friend is skipped without a prompt.
				if (ue.getTargetChatType() == 0) {
					UserEntity friendInfo = getAppComponent().getFriendsProvider().findFriend(id);
					if (friendInfo == null) {
						return;
					}
					n = friendInfo.getNickNameWithRemark();
					aFileName = friendInfo.getUserAvatarFileName();
				} else if (ue.getTargetChatType() == 1) {
					aFileName = getAppComponent().getAlarmCache().getAvatarFileName(8, id);
				}

				sendForwardMessage(activity, adapter, ue.getTargetChatType(), n, id, aFileName, beForwardMsg);
			} else {
				Log.w(TAG, "无效的数据！（ue=" + ue + "、beForwardMsg=" + beForwardMsg + "）");
				WidgetUtils.showAlertDialog(getThisActivity(), getResourceString(R.string.general_prompt), getResourceString(R.string.general_invalid_data));
			}
		}
	}

	protected void handleLocationResult(Activity activity, Intent intent) {
		if (intent != null) {
			// In chatType 0 the location is sent only while forId is still a friend; otherwise
			// nothing happens and no prompt is shown.
			if ((chatType != 0) || (getAppComponent().getFriendsProvider().hasFriend(forId))) {
				LocationMeta plainLocation = (LocationMeta) intent
						.getSerializableExtra("selected_location");
				if (plainLocation != null) {
					Log.d(TAG, "【好友聊天】马上发出位置消息指令：-> " + plainLocation.getLocationTitle() + " ,"
							+ plainLocation.getLocationContent() +
							" ,经度：" + plainLocation.getLongitude() +
							"，纬度：" + plainLocation.getLatitude() + ", 图片：" + plainLocation.getPrewviewImgFileName());

					if (chatType == 0) {
						ChatNavigator.sendLocationMessage(activity, chatType, forId, null, plainLocation, null);
					} else if (chatType == 1) {
						ChatNavigator.sendLocationMessage(activity, chatType, forId, chatName, plainLocation, null);
					} else if (chatType == 2) {
						ChatNavigator.sendLocationMessage(activity, chatType, forId, null, plainLocation, null);
					}
				} else {
					WidgetUtils.showAlertDialog(this, getResourceString(R.string.general_prompt), getResourceString(R.string.get_location_is_null));
				}
			}
		}
	}

	protected void handleVideoRecorded(Intent intent) {
		if (intent != null) {
			String videoFilePath = intent.getStringExtra("path");
			// Missing extras give duration 0 and reachedMaxRecordTime false. ShortVideoSender asks
			// for confirmation before sending.
			long videoDuration = intent.getLongExtra("duration", 0);
			boolean reachedMaxRecordTime = intent.getBooleanExtra("reachedMaxRecordTime", false);

			Log.i(TAG, "【短视频录制完成回调】录制完成(时长：" + videoDuration + "ms)，存放路径为：" + videoFilePath);
			new ShortVideoSender(this, chatType, this.forId, this.chatName,
					videoFilePath, videoDuration, reachedMaxRecordTime).confirmAndSend();
		} else {
			Log.w(TAG, "无效的回调数据，发送短视频没有继续！");
		}
	}

	/**
	 * 聚焦输入框并在弹出输入法后回调。
	 *
	 * @param callback 弹出输入法后的回调，可为空
	 */
	protected void focusInputThen(final Observer callback) {
		final EditText inputEt = this.getInputEditText();
		if (inputEt == null) {
			return;
		}
		inputEt.requestFocus();
		// Focus is requested first; the keyboard and callback follow 200 ms later on the decor
		// view. The callback is invoked with two null arguments.
		getWindow().getDecorView().postDelayed(() -> {
			ArrayUtil.showKeyboard(this, inputEt);
			if (callback != null) {
				callback.update(null, null);
			}
		}, 200);
	}
}
