/*
 * Feeds a chat ListView with message rows. Each row's layout is chosen by message type and
 * direction, inflated once, kept in a MessageViewHolder and rebound on every getView call.
 * Subclasses supply the message list, paging, resending and update handling through the abstract
 * methods. Click listeners stored in the holder read the row's current position to open images,
 * play voice, show files, video, contacts, locations or call records, or to resend. A scroll
 * listener records whether the last row is visible and asks for more data when it is. One
 * VoicePlayerController shares the playing message with this adapter.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.MainIntents;

import com.bumptech.glide.Glide;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.AsyncImageLoader;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.chat_root.model.ContactMeta;
import com.selsatec.chat.logic.chat_root.model.FileMeta;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selsatec.chat.logic.more.UserActivity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.RevokedMeta;

import app.filesend.DownloadPaths;
import app.intent.ActivityIntents;
import app.voice.VoicePlayerController;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import emoji.AvatarTextHelper;
import chattask.UserProfileLauncher;
import shortvideo.StorageDirs;
import session.SessionIds;
import files.FileHelper;
import app.location.LocationUtils;
import util.StringUtils;

public abstract class ChatMessageAdapter extends ArrayListAdapter
{
	private final static String TAG = "ChatMessageAdapter";
	
	protected ListView listView;
	/**
	 * Set by the scroll listener on every scroll callback. It starts true, so a list that has not
	 * scrolled yet counts as being at the bottom.
	 */
	private boolean atBottom = true;
	/**
	 * Image loader rooted at the image directory, handed to ChatMessageHelper.bindMessageContent
	 * for each row.
	 */
	protected AsyncImageLoader loader = null;
	private VoicePlayerController voicePlayer = null;
	
	// 当前正在播放的语音消息
	private Message currentMessage = null;

	/**
	 * Chooses the message store for quoted voice lookups: 0 and 1 use the single-chat messages and
	 * 2 the group messages. It is also passed to bindMessageContent.
	 */
	protected int chatType;
	protected String chatId;
	
	/**
	 * Passed as the decrypt flag of each QuoteClickListener, which forwards it to
	 * FileHelper.getFileUri and to playVoice.
	 */
	private boolean isGroup;
	
	public ChatMessageAdapter(Activity context, ListView listView
			, int chatType, String chatId, boolean isGroup)
	{
		super(context, -1);
		
		this.listView = listView;

		this.chatType = chatType;
		this.chatId = chatId;
		this.isGroup = isGroup;

		this.loader = new AsyncImageLoader(LocationUtils.getImageDirPath());
		
		// The two overrides route the controller's playing message to currentMessage on this
		// adapter, so the player, updateVoiceAnimation and the voice click all work from one
		// field.
		this.voicePlayer = new VoicePlayerController(context, this)
		{
			@Override
			protected Message getPlayingMessage()
			{
				return ChatMessageAdapter.this.currentMessage;
			}

			@Override
			protected void setPlayingMessage(Message message)
			{
				ChatMessageAdapter.this.currentMessage = message;
			}
		};

		// Without a ListView no scroll listener is set, so atBottom stays true and loadMore is
		// never triggered from here.
		if(this.listView != null)
		{
			this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// 最后一条可见时即认为已滚动到底部
					if(firstVisibleItem + visibleItemCount == totalItemCount)
					{
						// Example: firstVisibleItem 10 with visibleItemCount 5 and totalItemCount
						// 15 gives 15 == 15, so the list is at the bottom. This runs on every
						// scroll callback while the last row is visible, so loadMore can be called
						// many times in a row.
						setAtBottom(true);
						loadMore();
					}
					else
					{
						setAtBottom(false);
					}
				}
			});
		}


	}

	private void setAtBottom(boolean atBottom)
	{
		this.atBottom = atBottom;
	}

	/**
	 * Tells whether file is baseDir itself or lies under it. It compares canonical paths, so ".."
	 * segments and symbolic links are resolved first. The separator is appended before the prefix
	 * test so that a sibling such as /img2/a.jpg does not match a base of /img. Any IOException
	 * from canonicalisation yields false.
	 */
	private static boolean isInsideDir(String baseDir, File file)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * The observer is handed to handleSendPictureStatus. It expects arg to be an Object[] with the
	 * message fingerprint at index 0 and the message id at index 1, and it always reports result
	 * true to onItemUpdated together with the msgType captured here.
	 */
	protected Observer createUpdateObserver(final int msgType)
	{
		return new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				Object[] propertys = (Object[])arg;
				onItemUpdated(msgType, true, (String)propertys[0], (String)propertys[1]);
			}
		};
	}

	public void stopPlaying()
	{
		this.voicePlayer.stop();
	}

	public boolean isAtBottom()
	{
		return atBottom;
	}
	
	/**
	 * Subclasses return true to show the sender's display name above incoming messages. getView
	 * still hides the name when StringUtils.isEmpty reports it empty.
	 */
	protected boolean shouldShowSenderName()
	{
		return false;
	}
	
	public void refresh()
	{
		super.notifyDataSetChanged();
	}

	/**
	 * 点击音视频通话记录消息时触发。
	 * 默认实现只记录一条警告日志，子类可按需覆写本方法。
	 */
	protected void onVoipRecordClicked(VoipRecordMeta meta) {
		Log.w(TAG, "请子类实现本方法，默人什么也不做！");
	}

	@Override
	public ArrayList getListData() {
		return getDataSource().getDataList();
	}

	/**
	 * Only incoming messages of type 2 use the bar. Download status 1 shows it with the current
	 * progress, and statuses 0, 2 and 3 hide it. Any other status leaves the bar as the recycled
	 * view had it.
	 */
	protected void updateDownloadProgress(Message entity, ProgressBar progressBar) {
		if(!entity.isOutgoing() && entity.getMsgType() == 2) {
			int status = entity.getDownloadStatus().getStatus();
			switch (status) {
				case 0:
				case 2:
				case 3:
					progressBar.setVisibility(View.GONE);
					break;
				case 1:
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(entity.getDownloadStatus().getProgress());
					break;
			}
		}
	}

	protected void loadAvatar(Message entity, ImageView avatarView)
	{
		if(avatarView == null)
			return;

		// Cancels any Glide load still pending on this recycled view and shows the default avatar
		// first, so a previous row's image is not left on this one while the new avatar loads.
		Glide.with(this.activity).clear(avatarView);

		int defaultAvatarResId = R.drawable.default_avatar_for_chattingui_40_3x;
		avatarView.setImageResource(defaultAvatarResId);

		String userUid = entity.getSenderId();

		String userAvatarFileName = null;
		boolean latestOne = false;

		// The file name comes from the local user for outgoing messages, from the friends list for
		// known senders, and otherwise from the alarm cache. Only that last case passes latestOne
		// true to AvatarLoader.
		if(entity.isOutgoing()) {
			UserEntity currentUserInfo = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
			userAvatarFileName = currentUserInfo != null ? currentUserInfo.getUserAvatarFileName() : null;
			latestOne = false;
		} else {
			UserEntity userInfo = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(userUid);
			if(userInfo != null) {
				userAvatarFileName = userInfo.getUserAvatarFileName();
				latestOne = false;
			} else {
				userAvatarFileName = MyApplication.getInstance().getAppComponent().getAlarmCache().getAvatarFileName(8, userUid);
				latestOne = true;
			}
		}

		AvatarLoader.loadAvatar(getContext(), userUid, userAvatarFileName, avatarView, 20, defaultAvatarResId, latestOne, false);
	}

	protected void updateVoiceAnimation(Message entity, ImageView contentIcon)
	{
		boolean incoming = !entity.isOutgoing();

		// Only type 2 rows get the voice icon. A playing message gets the left or right frame
		// animation started, and any other message gets the static icon for its side.
		if(entity.getMsgType() == 2)
		{
			if(this.voicePlayer.isPlaying(entity))
			{
				int anim_int = incoming?R.drawable.chatting_voice_playing_anim_l:R.drawable.chatting_voice_playing_anim_r;

				// 播放中：显示并启动语音帧动画
				if(anim_int != 0)
				{
					contentIcon.setImageResource(anim_int);
					AnimationDrawable frameAnimation = (AnimationDrawable)contentIcon.getDrawable();
					frameAnimation.start();
				}
			}
			else
			{
				contentIcon.setImageResource(incoming?R.drawable.chatting_voice_normal_l:R.drawable.chatting_voice_normal_r);
			}
		}
	}

	protected void updateSendStatus(Message entity, ImageView sendFailIcon)
	{
		// Incoming messages leave sendFailIcon as the recycled view had it. For outgoing messages
		// status 2 shows the error icon, 1 hides the icon, and any other value shows the loading
		// icon.
		if(entity.isOutgoing())
		{
			int sendStatus = entity.getSendStatus();
			//发送错误
			if(sendStatus == 2)
			{
				sendFailIcon.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
				sendFailIcon.setVisibility(View.VISIBLE);
			}
			//发送成功
			else if(sendStatus == 1)
			{
				sendFailIcon.setImageDrawable(null);
				sendFailIcon.setVisibility(View.GONE);
			}
			//正在处理（发送中）
			else
			{
				sendFailIcon.setImageResource(R.drawable.common_loading_small1);
				sendFailIcon.setVisibility(View.VISIBLE);
			}

			// 图标为帧动画时启动它
			if(sendFailIcon.getDrawable() != null && sendFailIcon.getDrawable() instanceof  AnimationDrawable)
			{
				// The success branch clears the drawable, so only the error or loading image can
				// be started here, and only if its resource is a frame animation.
				AnimationDrawable frameAnimation = (AnimationDrawable)sendFailIcon.getDrawable();
				frameAnimation.start();
			}
		}
	}

	/**
	 * Supplies the messages that getItemViewType, getView and getListData index by position.
	 */
	protected abstract ArrayListObservable getDataSource();

	/**
	 * Called from the scroll listener whenever the last row is visible.
	 */
	protected abstract void loadMore();
	// 重发消息方法
	protected abstract void resendMessage(Message entity);

	/**
	 * Receives the results reported by the observers built in createUpdateObserver.
	 */
	protected abstract void onItemUpdated(int msgType, boolean result, String messageFingerPrint, String messageId);
	
	public void scrollToBottom()
	{
		// Selects the last row. With an empty list the index passed is -1.
		listView.setSelection(listView.getCount()-1);
	}

	@Override
	public int getItemViewType(int position)
	{
		// MsgTypeManager gives incoming and outgoing messages of the same type separate view
		// types, so ListView only recycles a row into one of the same type and side.
		Message entity = (Message)getDataSource().get(position);
		return MsgTypeManager.getInstance().getViewType(entity.getMsgType(), entity.isOutgoing());

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MessageViewHolder holder;

		Message entity = (Message)getDataSource().get(position);

		final int msgType = entity.getMsgType();
		boolean outgoing = entity.isOutgoing();

		// A new row is inflated only when ListView offers no view of this view type to reuse. The
		// holder and its listeners are built once here and reused on every later bind.
		if(convertView==null)
		{
			//根据type加载不同的Layout
			convertView = ChatMessageHelper.inflateItemLayout(LayoutInflater.from(this.context), msgType, outgoing);
			if(convertView == null)
			{
				// When no layout exists for this type and side, null is returned to the ListView.
				return null;
			}
			//创建holder
			if(msgType == 90)
			{
				// Types 90 and 91 only bind a time and a text, so their holders get no click
				// listeners and keep msgType 0.
				holder = new MessageViewHolder();
				holder.timeText = (TextView)convertView.findViewById(R.id.mv_sendtime2020);
				holder.contentText = (TextView)convertView.findViewById(R.id.mv_chatcontent);
			}
			else if(msgType == 91)
			{
				holder = new MessageViewHolder();
				holder.timeText = (TextView)convertView.findViewById(R.id.mv_sendtime2020);
				holder.contentText = (TextView)convertView.findViewById(R.id.mv_chatcontent);
			}
			else
			{
				holder = new MessageViewHolder();

				holder.msgType = msgType;
				holder.timeText = (TextView)convertView.findViewById(R.id.mv_sendtime2020);
				holder.contentLayout = (ViewGroup)convertView.findViewById(R.id.mv_chatcontent_main_layout);
				holder.contentText = (TextView)convertView.findViewById(R.id.mv_chatcontent);
				holder.contentIcon = (ImageView)convertView.findViewById(R.id.mv_chatcontent_icon);
				holder.contentDesc = (TextView)convertView.findViewById(R.id.mv_chatcontent_desc);
				holder.sendFailIcon = (ImageView)convertView.findViewById(R.id.mv_chat_send_faild);
				holder.avatarView = (ImageView)convertView.findViewById(R.id.mv_userhead);
				holder.nameText = (TextView)convertView.findViewById(R.id.mv_username);

				//** 引用相关
				holder.quoteLayout = (View)convertView.findViewById(R.id.chatting_list_item_quote_ll);
				holder.quoteTypeIcon = (ImageView)convertView.findViewById(R.id.mv_chatcontent_type_icon_forQuote);
				holder.quoteIconLayout = (View)convertView.findViewById(R.id.mv_chatcontent_icon_layout_forQuote);

				//** 发送状态
				holder.secondaryStatusLayout = convertView.findViewById(R.id.ev_sendstatus_sencondary_ll);
				holder.secondaryHintText = (TextView)convertView.findViewById(R.id.ev_sendstatus_sencondary_viewHint);

				//** 礼物相关
				holder.giftView = (ImageView)convertView.findViewById(R.id.ev_chatcontent_gift_rotate_efectView);
				//** 名片相关
				holder.contactTypeText = (TextView)convertView.findViewById(R.id.ev_chatcontent_type_forContact);
				//** 文件传输相关
				holder.progressBar = (ProgressBar)convertView.findViewById(R.id.ev_chatcontent_Progress);

				// Every other layout must contain contentLayout and avatarView, because their
				// listeners are set without null checks. quoteLayout and sendFailIcon are
				// optional.
				QuoteClickListener contentlistener = new QuoteClickListener(false, isGroup);
				holder.contentLayout.setOnClickListener(contentlistener);
				holder.contentClickListener = contentlistener;

				//** 如果quoteLayout有，即说明有该View
				if(holder.quoteLayout != null)
				{
					QuoteClickListener quoteListener = new QuoteClickListener(true, isGroup);
					holder.quoteLayout.setOnClickListener(quoteListener);
					holder.quoteClickListener = quoteListener;
				}

				AvatarClickListener avatarlistener = new AvatarClickListener();
				holder.avatarView.setOnClickListener(avatarlistener);
				holder.avatarClickListener = avatarlistener;

				if(holder.sendFailIcon != null)
				{
					ResendClickListener resendlistener = new ResendClickListener();
					holder.sendFailIcon.setOnClickListener(resendlistener);
					holder.resendClickListener = resendlistener;
				}
			}

			//保存holder
			convertView.setTag(holder);
		}
		else
		{
			// Recycled rows carry the holder that was set as their tag when they were inflated.
			holder = (MessageViewHolder)convertView.getTag();
		}

		// Type 90 shows its text as it is. Type 91 parses the text as a RevokedMeta and shows a
		// preview built from it. Both return here, before the highlight step.
		if(msgType == 90)
		{
			//绑定时间
			holder.timeText.setText(entity.getDateHuman());
			holder.timeText.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);

			//绑定内容
			holder.contentText.setText(entity.getText());
			return convertView;
		}
		else if(msgType == 91)
		{
			//绑定时间
			holder.timeText.setText(entity.getDateHuman());
			holder.timeText.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);

			//绑定内容
			holder.contentText.setText(MessageExt.getMessageContentPreviewForRevoked(activity,
					RevokedMeta.fromJSON(entity.getText())));
			return convertView;
		}
		else
		{
			//** 更新各点击监听器对应的列表位置
			((QuoteClickListener)holder.contentClickListener).setPosition(position);
			// The listeners stay with this view across rebinds, so their positions are reset on
			// every bind. Without this, a click would act on whichever message the view showed
			// first.
			if(holder.quoteLayout != null)
			{
				((QuoteClickListener)holder.quoteClickListener).setPosition(position);
			}
			((AvatarClickListener)holder.avatarClickListener).setPosition(position);
			if(holder.sendFailIcon != null)
			{
				((ResendClickListener)holder.resendClickListener).setPosition(position);
			}

			//绑定时间
			holder.timeText.setText(entity.getDateHuman());
			holder.timeText.setVisibility(entity.isShowTopTime()?View.VISIBLE:View.GONE);

			//绑定发送名字
			if(!entity.isOutgoing())
			{
				if (shouldShowSenderName() && !StringUtils.isEmpty(entity.getSenderDisplayName(), true))
				{
					holder.nameText.setVisibility(View.VISIBLE);
					holder.nameText.setText(entity.getSenderDisplayName());
				}
				else
				{
					holder.nameText.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.nameText.setVisibility(View.GONE);
			}

			//显示发送状态
			updateSendStatus(entity, holder.sendFailIcon);
			//显示语音动画
			updateVoiceAnimation(entity, holder.contentIcon);
			// 显示文件下载进度
			updateDownloadProgress(entity, holder.progressBar);
			//绑定内容
			ChatMessageHelper.bindMessageContent(this.activity, this, holder
					, this.chatType, this.chatId
					, entity.getText(), entity.getMsgType(), this.loader, entity.isOutgoing(), entity);

			//** 显示辅助发送状态（仅本人发出的消息）
			if (outgoing && (entity.getMsgType() == 1 || entity.getMsgType() == 2))
			{
				// For outgoing messages of types 1 and 2, ChatMessageHelper drives the secondary
				// status view with a fresh observer that reports back through onItemUpdated.
				ChatMessageHelper.handleSendPictureStatus(activity, entity
						, holder.secondaryStatusLayout, holder.secondaryHintText
						, createUpdateObserver(entity.getMsgType()), entity.getMsgType());
			}

			if (outgoing && entity.getMsgType() == 5)
			{
				ChatMessageHelper.updateSendStatusView(entity, holder);
			}

			if (outgoing && entity.getMsgType() == 6)
			{
				ChatMessageHelper.updateSendProgressText(entity, holder);
			}

			//绑定头像
			loadAvatar(entity, holder.avatarView);

			if(!outgoing && entity.getMsgType() == 3)
			{//** 启动礼物的动画效果（只对收到的消息有效）
				((AnimationDrawable)holder.giftView.getBackground()).start();
			}
		}

		// 需要高亮一次的消息进行高亮处理
		if(entity.isHighlightOnce())
		{
			// Types 90 and 91 return earlier, so only the other types are highlighted.
			WidgetUtils.highlightMessage(entity, convertView);
		}

		return convertView;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Twice the number of stored MsgType values, one view type per value for each side. It
		// must cover every value getItemViewType returns.
		return MsgTypeManager.getInstance().getTypeCount();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 重发消息处理listener。
	 */
	private class ResendClickListener implements View.OnClickListener
	{
		/**
		 * Reset by getView on each bind. The message is looked up by this position only when the
		 * click happens.
		 */
		private int position = 0;
		
		public void setPosition(int position)
		{
			this.position = position;
		}
		
		@Override
		public void onClick(View view)
		{
			final Message entity = (Message)getItem(this.position);
			if (entity == null)
			{
				Log.w(TAG, "entity是null，消息重发不能继续哦。");
				return;
			}

			// 发出去的消息才能重发噢
			if(entity.isOutgoing())
			{
				// Resending starts only after the user confirms. The cancel button has no
				// listener, so it just closes the dialog.
				AlertDialogs.AlertDialogBuilder dialog = new AlertDialogs.AlertDialogBuilder(
						ChatMessageAdapter.this.activity);
				dialog.setTitle(ChatMessageAdapter.this.activity.getResources().getString(R.string.chat_resend_prompt_title))
						.setMessage(ChatMessageAdapter.this.activity.getResources().getString(R.string.chat_resend_prompt_msg))
						.setPositiveButton(ChatMessageAdapter.this.activity.getResources().getString(R.string.general_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										ChatMessageAdapter.this.resendMessage(entity);
									}
								})
						.setNegativeButton(ChatMessageAdapter.this.activity.getResources().getString(R.string.general_cancel),
								null).show();
			}
		}
		
	}
	
	/**
	 * 点击头像时触发的Listener。自己发出的消息打开本人信息界面，否则根据消息的senderUid打开对应用户的信息界面。
	 */
	private class AvatarClickListener implements View.OnClickListener
	{
		private int position = 0;
		
		public void setPosition(int position)
		{
			this.position = position;
		}
		
		@Override
		public void onClick(View view)
		{
			final Message entity = (Message)getItem(this.position);

			if(entity.isOutgoing())
			{
				Intent it = new Intent(ChatMessageAdapter.this.activity, UserActivity.class);
				ChatMessageAdapter.this.activity.startActivity(it);
			}
			else
			{
				// 进入用户详细页
				UserProfileLauncher.openUserPage((Activity) ChatMessageAdapter.this.activity
						, entity.getSenderId(), null);
			}
		}
	}
	
	/**
	 * 点击消息内容或其引用内容时触发的Listener，按消息类型打开对应的查看界面。
	 */
	private class QuoteClickListener implements View.OnClickListener
	{
		private int position = 0;
		private boolean isQuote = false;
		/**
		 * getView sets this from the adapter's isGroup.
		 */
		private boolean decrypt = false;

		// isQuote为true时操作被引用的内容，否则操作消息本身
		public QuoteClickListener(boolean isQuote, boolean decrypt)
		{
			this.isQuote = isQuote;
			this.decrypt = decrypt;
		}

		public void setPosition(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			// 取出被点击的消息
			final Message entity = (Message)getItem(this.position);

			// A quoted message whose quote status is 1 shows an alert instead of opening anything.
			if(this.isQuote)
			{

				if(entity.getQuote_status() == 1)
				{
					WidgetUtils.showAlertDialog(activity, activity.getResources().getString(R.string.general_prompt), "原消息已被撤回，无法查看！");
					return;
				}
			}

			// 取出引用或消息本身的类型，按类型决定点击后的操作
			int quoteOrTextType = -1;
			// Quote clicks switch on the quoted type and read the quote content or quote object.
			// Content clicks switch on the message's own type and read its text or text object.
			if(this.isQuote)
				quoteOrTextType = entity.getQuote_type();
			else
				quoteOrTextType = entity.getMsgType();

			if(quoteOrTextType == 1)
			{
				String fileUri = this.isQuote? entity.getQuote_content():entity.getText();
				if(fileUri != null) {
					// The value is first appended to the image cache directory, so "/a.jpg" under
					// base "/img" gives "/img/a.jpg". That file opens as a local image only when
					// it exists and stays inside the directory after canonicalisation. Otherwise
					// FileHelper builds a URI from the raw value.
					String baseDir = String.valueOf(LocationUtils.getImageDirPath());
					File cacheFile = new File(baseDir + fileUri);
					if (isInsideDir(baseDir, cacheFile) && cacheFile.exists()) {
						activity.startActivity(MainIntents.createLocalImageViewIntent(activity
								, cacheFile.getAbsolutePath()));
					} else {
						activity.startActivity(MainIntents.createImageViewIntent(activity
								, FileHelper.getFileUri(activity, fileUri, decrypt)
								, FileHelper.getMimeType()));
					}
				}
			}
			else if(quoteOrTextType == 2)
			{
				// For a quote, the voice message is fetched by the quote fingerprint from the
				// single-chat store for chatType 0 or 1 and from the group store for 2. Any other
				// chatType leaves it null, which shows the alert.
				Message message = null;
				if(this.isQuote)
				{
					// 尝试取出被引用的语音消息
					switch (ChatMessageAdapter.this.chatType)
					{
						case 0:
						case 1:
							message = MyApplication.getInstance().getAppComponent().getSingleChatMessages()
									.getMessage(ChatMessageAdapter.this.chatId, entity.getQuote_fp());
							break;
						case 2:
							message = MyApplication.getInstance().getAppComponent().getGroupChatMessages()
									.getMessage(ChatMessageAdapter.this.chatId, entity.getQuote_fp());
							break;
						default:
							break;
					}

					if (message == null)
					{
						WidgetUtils.showAlertDialog(activity, activity.getResources().getString(R.string.general_prompt), "原语音消息内容已不存在（可能被删除），无法查看！");
						return;
					}
				}

				// Clicking the message that is playing calls release. Otherwise the message goes
				// to updateMessage with true and is then played, and the controller refreshes if
				// playVoice returns false.
				if(ChatMessageAdapter.this.voicePlayer.isPlaying(this.isQuote?message:entity))
				{
					ChatMessageAdapter.this.voicePlayer.release();
				}
				else
				{
					ChatMessageAdapter.this.voicePlayer.updateMessage(this.isQuote?message:entity, true);

					if (!ChatMessageAdapter.this.voicePlayer.playVoice(this.isQuote?message:entity, decrypt)) {
						ChatMessageAdapter.this.voicePlayer.refresh(true);
					}
				}
			}
			else if(quoteOrTextType == 5)
			{
				// The path stored in the meta is only logged. The viewer gets the parent of the
				// download storage directory plus the file name, along with the name, MD5 and
				// length from the meta. Any exception is logged, and the click does nothing more.
				FileMeta meta = (FileMeta) (this.isQuote ? entity.getQuoteContentObject() : entity.getTextObject());
				if(meta != null)
				{
					try
					{
							String quote_content1 = meta.getFileName();
							String quote_content2 = meta.getFileMd5();
							long quote_content3 = meta.getFileLength();
							String filePath = meta.getFilePath();

							Log.w(TAG, "getQuote_content1="+entity.getQuote_content()+", filePath="+filePath);

							filePath = DownloadPaths.getStorageDirWithSlash()+meta.getFileName();

							Log.w(TAG, "getQuote_content2="+entity.getQuote_content()+", filePath="+filePath);

							String fileRealSaveDir = new File(filePath).getParentFile().getAbsolutePath();
							Intent it = ActivityIntents.createBigFileViewerIntent(activity, quote_content1, fileRealSaveDir, quote_content2, quote_content3, true);
							activity.startActivity(it);
					}
					catch (Exception e)
					{
						Log.w(TAG, e);
					}
				}
			}
			else if(quoteOrTextType == 6)
			{
				// Uses the meta's path, or the short-video save directory plus the file name when
				// that path is empty. Example: a meta length of 1048576 with a local file of
				// 524288 bytes counts as incomplete, so the download screen opens with a URL built
				// from the name and MD5. A matching length plays the file directly.
				FileMeta meta = (FileMeta) (this.isQuote ? entity.getQuoteContentObject() : entity.getTextObject());
				if(meta != null)
				{
					try
					{
							String quote_content1 = meta.getFileName();
							String quote_content2 = meta.getFileMd5();
							long quote_content3 = meta.getFileLength();


							String filePath = meta.getFilePath();
							if(StringUtils.isEmpty(filePath, true))
							{
								filePath = StorageDirs.getShortVideoSaveDir() + meta.getFileName();
							}

							File fileImpl = new File(filePath);
							String fileRealSaveDir = fileImpl.getParentFile().getAbsolutePath();

							// 判断文件是否存在且完整
							if (!fileImpl.exists()|| fileImpl.length()!=quote_content3) {
								Log.d(TAG, "点击的视频文件："+quote_content1+"不存在或不完整，播放前可能需要下载哦。。。");
								Intent it = MainIntents.createVideoDownloadIntent(activity, StorageDirs.getFileDownloadUrl(activity, quote_content1, quote_content2), fileRealSaveDir);
								activity.startActivity(it);
							} else {
								Log.d(TAG, "点击的视频文件："+quote_content1+"已经存在，直接播放之！");
								activity.startActivity(MainIntents.createVideoPlayIntent(activity, filePath));
							}
					}
					catch (Exception e)
					{
						Log.w(TAG, e);
					}
				}
			}
			else if(quoteOrTextType == 7)
			{
				ContactMeta meta = (ContactMeta) (this.isQuote ? entity.getQuoteContentObject() : entity.getTextObject());
				if(meta != null) {
					// Contact type 0 opens a user page. Any other type builds a session id from
					// the contact uid and the sender id and opens the join-group screen with it.
					if (meta.getType() == 0) {
						// 进入用户详细页
						UserProfileLauncher.openUserPage((Activity) activity, meta.getUid(), null);
					} else {
						String groupId = SessionIds.buildSessionId(meta.getUid(), entity.getSenderId());
						Intent it = ActivityIntents.createJoinGroupIntent(activity, groupId, 1);
						activity.startActivity(it);
					}
				}
			}
			else if(quoteOrTextType == 8)
			{
				LocationMeta meta = (LocationMeta) (this.isQuote ? entity.getQuoteContentObject() : entity.getTextObject());
				if(meta != null) {
					Intent it = ActivityIntents.createViewLocationIntent(activity, meta);
					activity.startActivity(it);
				}
			}
			else if(quoteOrTextType == 9)
			{
				VoipRecordMeta meta = (VoipRecordMeta) (this.isQuote ? entity.getQuoteContentObject() : entity.getTextObject());
				if(meta != null)
				{
					ChatMessageAdapter.this.onVoipRecordClicked(meta);
				}
			}
			// 被引用的文本消息：弹窗显示其内容
			else if(this.isQuote && quoteOrTextType == 0
					&& !StringUtils.isEmpty(entity.getQuote_content()))
			{
				// Only quote clicks reach here, and only when the quoted content is not empty. The
				// content is shown as a spannable built by AvatarTextHelper.
				String quoteContent = this.isQuote ? entity.getQuote_content() : entity.getText();

				SpannableString contentSpannable = AvatarTextHelper.buildSpannable(activity, quoteContent, 50, 50, 0);

				WidgetUtils.showAlertDialog(activity, "被引用的消息内容"
						, contentSpannable
				);
			}
		}
	}
}
