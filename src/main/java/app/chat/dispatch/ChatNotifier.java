package app.chat.dispatch;

import android.content.Context;

import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;
import com.selvanor.chat.im.dto.QuoteMeta;

/**
 * The receiving side of the chat: turns an incoming message (live from the IM link, or fetched
 * offline) into a Message and puts it into its chat's message cache, which updates an open chat
 * screen and stores it. chatType 0 friend, 1 temp chat; the chat is keyed by the sender's uid.
 * (The system notification and the recent-chats entry are not made here yet: their classes come
 * with the chat screens.)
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
		Message m = MessageExt.prepareChatMessageData_incoming(fromUid, fromNickName, content, context, sendTime, msgType);
		if (m == null)
			return null;
		m.setFingerPrintOfProtocal(fingerPrint);
		if (quote != null)
			m.setQuoteMeta(quote);
		return ChatMessageBuilder.addMessage(context, chatType, fromUid, m);
	}

	/** A local text line in the chat with uid (e.g. "you are friends now"), shown as received from uid. */
	public static Message showTextMessage(Context context, int chatType, String uid, String nickName, String text
			, long sendTime, boolean showNotification, boolean playSound)
	{
		return showChatMessage(context, chatType, null, uid, nickName, 0, text, sendTime, showNotification, playSound, null);
	}
}
