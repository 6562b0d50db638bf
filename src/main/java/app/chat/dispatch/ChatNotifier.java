package app.chat.dispatch;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;
import com.selvanor.chat.im.dto.QuoteMeta;

import app.config.AppComponents;
import app.intent.NotificationHelper2;
import app.intent.SharedPrefs;
import app.intent.SoundPlayer;
import app.voice.RevokeManager;

/**
 * The receiving side of the chat: turns an incoming message (live from the IM link, or fetched
 * offline) into a Message and puts it into its chat's message cache, which updates an open chat
 * screen and stores it. chatType 0 friend, 1 temp chat; the chat is keyed by the sender's uid.
 * The recent-chats entry is updated here too, and a friend's message shows a system notification
 * unless its chat is open. A recall (type 91) turns the recalled message into its notice.
 */
public class ChatNotifier
{
	/**
	 * @param sendTime the sender's time in ms, or 0 for "now"
	 * @param quote    the quote fields sent with the message (any MsgBody or OfflineMsgDTO), may be null
	 */
	public static Message showChatMessage(Context context, int chatType, String fingerPrint, String fromUid, String fromNickName
			, int msgType, String content, long sendTime, boolean showNotification, boolean playSound, QuoteMeta quote)
	{
		AppComponents app = MyApplication.from(context).getAppComponent();
		// Computed before the recall branch, because the recent-chats entry needs the preview in
		// both paths.
		String preview = MessageExt.parseMessageContentPreview(context, content, msgType);
		// 91: the peer recalled one of its messages; it turns into the recall notice in place
		if (msgType == 91)
		{
			RevokeManager.processIncomingRevoke(chatType, fingerPrint, fromUid, content);
			// A recall updates the recent-chats entry with no unread count and adds nothing to the
			// chat cache.
			app.getAlarmCache().addChatMessage(chatType == 1 ? 8 : 4, fromUid, fromNickName, preview, sendTime, 0, false);
			return null;
		}
		Message m = MessageExt.prepareChatMessageData_incoming(fromUid, fromNickName, content, context, sendTime, msgType);
		// null means the content could not be turned into a message. The recent-chats entry is
		// then left untouched.
		if (m == null)
			return null;
		m.setFingerPrintOfProtocal(fingerPrint);
		if (quote != null)
			m.setQuoteMeta(quote);
		// the recent-chats entry (4 friend, 8 temp chat); no unread while that chat is open
		boolean chatOpen = fromUid.equals(app.getCurrentChattingUid());
		app.getAlarmCache().addChatMessage(chatType == 1 ? 8 : 4, fromUid, fromNickName
				, preview, m.getDate(), chatOpen ? 0 : 1, false);
		// The sound setting is looked up by the sender's uid and gates both the sound and the
		// notification.
		boolean soundOn = SharedPrefs.isGroupSoundEnabled(context, fromUid);
		if (playSound && soundOn)
			SoundPlayer.playMsgSound(context);
		// the notification opens the friend chat (a temp chat has none)
		if (showNotification && !chatOpen && chatType == 0 && soundOn)
			NotificationHelper2.showTextChatMessageNotification(context, fromUid, fromNickName, preview);
		return ChatMessageBuilder.addMessage(context, chatType, fromUid, m);
	}

	/** A local text line in the chat with uid (e.g. "you are friends now"), shown as received from uid. */
	public static Message showTextMessage(Context context, int chatType, String uid, String nickName, String text
			, long sendTime, boolean showNotification, boolean playSound)
	{
		// null fingerprint and msgType 0. A local line has no protocol fingerprint for acks or
		// recalls to match.
		return showChatMessage(context, chatType, null, uid, nickName, 0, text, sendTime, showNotification, playSound, null);
	}
}
