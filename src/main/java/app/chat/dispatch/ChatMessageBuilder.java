package app.chat.dispatch;

import android.content.Context;

import app.config.AppComponents;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.MessageCache;
import com.selsatec.chat.logic.chat_root.model.Message;

/**
 * Puts chat messages into the message cache of their chat: chatType 0 (friend) and 1 (temp chat)
 * into the single-chat cache, 2 (group) into the group-chat cache, keyed by the peer uid or gid.
 */
public class ChatMessageBuilder
{
	public static MessageCache getMessageCache(Context context, int chatType)
	{
		AppComponents app = MyApplication.from(context).getAppComponent();
		// Any chatType other than 2, unknown values included, goes to the single-chat cache.
		return chatType == 2 ? app.getGroupChatMessages() : app.getSingleChatMessages();
	}

	/**
	 * Adds the message to its chat (which notifies the chat's observers and stores it) and returns it.
	 */
	public static Message addMessage(Context context, int chatType, String chatId, Message message)
	{
		getMessageCache(context, chatType).addMessage(context, chatId, message);
		// Returns the same instance it was given, so callers can chain on it.
		return message;
	}

	public static Message findMessage(Context context, int chatType, String chatId, String fingerPrint)
	{
		return getMessageCache(context, chatType).getMessage(chatId, fingerPrint);
	}
}
