package app.voice;

import android.content.Context;
import android.util.Log;

import app.config.AppComponents;
import app.database.GroupMessageDao;
import app.database.SearchDatabase;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.MessageCache;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.RevokedMeta;

/**
 * Message recall ("revoke", message type 91). A recalled message is replaced, in the chat's cache
 * and in the local database, by a type-91 notice whose text is the RevokedMeta JSON; messages that
 * quoted it get quote_status 1. In group chats a message is found by its parent fingerprint (the
 * sender's own one), elsewhere by its protocol fingerprint.
 */
public class RevokeManager
{
	private static final String TAG = "RevokeManager";

	/**
	 * @param beUid      whose message is recalled, when it is not the sender's own (group owner); else null
	 * @return null when nobody is logged in
	 */
	public static RevokedMeta buildRevokeMeta(String fpForMessage, String beUid, String beNickName)
	{
		// The recall is signed by the logged-in user, whose uid and nickname go into the meta.
		UserEntity me = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		if (me == null)
			return null;
		RevokedMeta meta = new RevokedMeta(me.getUser_uid(), me.getNickname(), fpForMessage);
		meta.setBeUid(beUid);
		meta.setBeNickName(beNickName);
		return meta;
	}

	/** A recall received from the peer (or group member): revokedMetaJson is the command's content. */
	public static void processIncomingRevoke(int chatType, String fingerPrint, String chatId, String revokedMetaJson)
	{
		RevokedMeta meta = RevokedMeta.fromJSON(revokedMetaJson);
		// Content that does not parse is logged and dropped; the cache and database are left
		// unchanged.
		if (meta == null)
		{
			Log.w(TAG, "无效的撤回指令，fp=" + fingerPrint + ", content=" + revokedMetaJson);
			return;
		}
		applyRevoke(MyApplication.getInstance(), chatType, chatId, meta);
	}

	/** Replaces the recalled message by its notice in memory and in the database. */
	public static void applyRevoke(Context context, int chatType, String chatId, RevokedMeta meta)
	{
		AppComponents app = MyApplication.from(context).getAppComponent();
		UserEntity me = app.getLocalUserInfo();
		String fp = meta.getFpForMessage();
		String json = RevokedMeta.toJSON(meta);

		// Chat type 2 is the group chat; every other type uses the single-chat cache.
		MessageCache cache = chatType == 2 ? app.getGroupChatMessages() : app.getSingleChatMessages();
		// Groups are searched by fingerprint and other chats read by key. fp is the parent
		// fingerprint for groups and the protocol fingerprint otherwise.
		Message m = chatType == 2 ? app.getGroupChatMessages().findMessageByFingerprint(chatId, fp) : cache.getMessage(chatId, fp);
		// If the message is not in the cache, the quoting messages and the database are still
		// updated.
		if (m != null)
		{
			// The message becomes a type-91 notice whose text is the meta JSON.
			m.setMsgType(91);
			m.setText(json);
		}
		// quote_status 1 marks quotes whose original message was recalled.
		for (Message q : cache.getQuoteMessages(chatId, fp))
			q.setQuote_status(1);
		// Observers are told before the database write, so the screen updates even when the write
		// fails or nobody is logged in.
		cache.notifyAllObservers();

		// Database rows are keyed by the logged-in uid; without a user, only memory is updated.
		if (me == null)
			return;
		try
		{
			// Each DAO is opened for this one write and closed in finally, even when the write
			// throws.
			if (chatType == 2)
			{
				GroupMessageDao db = GroupMessageDao.getInstance(context);
				db.open();
				try { db.markGroupRevoked(me.getUser_uid(), fp, meta); } finally { db.close(); }
			}
			else
			{
				SearchDatabase db = SearchDatabase.getInstance(context);
				db.open();
				try { db.markRevoked(me.getUser_uid(), fp, meta); } finally { db.close(); }
			}
		}
		catch (Exception e)
		{
			// Database errors are only logged; the change already made in memory stays.
			Log.w(TAG, e);
		}
	}

	/** A recall this user sent and that waits for the server's acknowledgement (keyed by the command's fingerprint). */
	public static class PendingRevoke
	{
		private final int chatType;
		private final String chatId;
		private final Message message;

		private PendingRevoke(int chatType, String chatId, Message message)
		{
			this.chatType = chatType;
			this.chatId = chatId;
			this.message = message;
		}

		/** @return null when there is no message */
		public static PendingRevoke create(int chatType, String chatId, Message message)
		{
			// A missing message yields null, so callers must check before use.
			return message == null ? null : new PendingRevoke(chatType, chatId, message);
		}

		public int getChatType() { return chatType; }

		public String getChatId() { return chatId; }

		public Message getMessage() { return message; }

		/** The same meta as the recall command carried (group: by parent fingerprint, with whose message it was when not one's own). */
		public RevokedMeta buildRevokeMeta()
		{
			// Only another member's group message records whose it was; for the user's own
			// message, beUid and beNickName stay null.
			boolean othersInGroup = chatType == 2 && !message.isOutgoing();
			// The result is null when nobody is logged in.
			return RevokeManager.buildRevokeMeta(chatType == 2 ? message.getFingerPrintOfParent() : message.getFingerPrintOfProtocal()
					, othersInGroup ? message.getSenderId() : null, othersInGroup ? message.getSenderDisplayName() : null);
		}
	}
}
