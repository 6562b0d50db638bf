/*
 * Holds the message chosen for quoting and its chat type until clear. buildQuoteMeta turns the
 * held message into a QuoteMeta when the next message is sent.
 */
package app.voice;

import android.app.Activity;
import android.content.Context;

import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.im.dto.QuoteMeta;

/**
 * 聊天界面中待发送的“引用”：用户选择引用某条消息后保存该消息，发送下一条文本时据此生成引用信息。
 */
public class QuotePreview {
	private final Activity activity;
	/** 当前被引用的消息（没有引用时为null） */
	private Message quoted = null;
	/**
	 * Stays -1 while nothing is quoted; the value 2 makes buildQuoteMeta use the parent
	 * fingerprint instead of the protocol fingerprint.
	 */
	private int quotedChatType = -1;

	public QuotePreview(Activity activity) {
		this.activity = activity;
	}

	/** 引用指定聊天中的一条消息（替换之前的引用） */
	public void showQuote(int chatType, String chatId, Message message) {
		this.quoted = message;
		this.quotedChatType = chatType;
	}

	/** 清除引用内容 */
	public void clear() {
		this.quoted = null;
		this.quotedChatType = -1;
	}

	/**
	 * @return 当前引用对应的引用信息，没有引用时返回null
	 */
	public QuoteMeta buildQuoteMeta(int chatType, String chatId) {
		// With no held message, no quote is attached to the outgoing message.
		if (quoted == null)
			return null;
		QuoteMeta qm = new QuoteMeta();
		qm.setQuote_content(quoted.getText());
		qm.setQuote_type(quoted.getMsgType());
		// 群聊消息以父消息指纹标识，其余以消息本身的指纹标识
		qm.setQuote_fp(quotedChatType == 2 ? quoted.getFingerPrintOfParent() : quoted.getFingerPrintOfProtocal());
		qm.setQuote_sender_uid(quoted.getSenderId());
		qm.setQuote_sender_nick(quoted.getSenderDisplayName());
		return qm;
	}

	/**
	 * 引用消息发送者的显示名：有昵称时用昵称，否则为null（只显示引用内容）。
	 */
	public static String resolveSenderName(Context context, int chatType, String chatFriendIdentify, String senderUid, String senderNick) {
		// An empty nick is treated like null, so the caller shows only the quoted content.
		return (senderNick != null && senderNick.length() > 0) ? senderNick : null;
	}
}
