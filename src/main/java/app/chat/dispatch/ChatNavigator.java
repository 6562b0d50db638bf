package app.chat.dispatch;

import android.content.Context;
import android.util.Log;

import app.im.CommandClient;

import com.google.gson.Gson;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.chat_root.model.ContactMeta;
import com.selsatec.chat.logic.chat_root.model.FileMeta;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.MsgBody4Friend;
import com.selvanor.chat.im.dto.MsgBody4Group;
import com.selvanor.chat.im.dto.MsgBody4Guest;
import com.selvanor.chat.im.dto.MsgBodyRoot;
import com.selvanor.chat.im.dto.MsgType;
import com.selvanor.chat.im.dto.QuoteMeta;
import com.selvanor.chat.im.dto.RevokedMeta;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.util.List;
import java.util.Observer;

/**
 * The sending side of the chat: builds the IM body for the chat type and sends it with QoS
 * (chatType 0 friend: typeu 3 straight to the friend; 1 temp chat: typeu 42 and 2 group chat:
 * typeu 44, both to the server "0", which relays them as 43/45). Where a method builds the
 * outgoing message itself, it is put into the chat's message cache first. The observer, if any,
 * gets the send result (Integer, 0 = sent) on the calling thread.
 */
public class ChatNavigator
{
	private static final String TAG = "ChatNavigator";

	/**
	 * Sends a text message. quoteOrResend is either the quote to attach, or the earlier outgoing
	 * Message itself when that message is sent again (then it is not added once more, it keeps its
	 * fingerprint and goes back to "sending").
	 *
	 * @param at uids mentioned in a group message ("0" = everyone); ignored for other chats
	 */
	public static void sendTextMessage(Context context, int chatType, String toId, String toName
			, String text, QuoteMeta quoteOrResend, List<String> at, Observer observer)
	{
		Message m;
		// A Message in the quote slot means resend. This check comes first so that the message is
		// not attached as a quote of itself.
		if (quoteOrResend instanceof Message)
		{
			m = (Message) quoteOrResend;
			m.setSendStatus(Message.SendStatus.sending);
			// back in the QoS ghost queue (a lost message left it), so the server's ack marks it received
			ChatMessageBuilder.getMessageCache(context, chatType).getGhostMessages().put(m.getFingerPrintOfProtocal(), m);
		}
		else
		{
			m = MessageExt.createChatMsgEntity_OUTGO_TEXT(text, Protocal.genFingerPrint());
			if (quoteOrResend != null)
				m.setQuoteMeta(quoteOrResend);
			ChatMessageBuilder.addMessage(context, chatType, toId, m);
		}
		// m itself is passed as the quote, so its own quote fields go out. send attaches them only
		// when quote_fp is set.
		send(context, chatType, toId, MsgType.TYPE_TEXT, text, m, m.getFingerPrintOfProtocal(), at, observer);
	}

	/** 图片消息（消息已由调用方放入缓存，图片已上传） */
	public static void sendImageMessage(Context context, int chatType, String toId, String toName
			, String imageFileName, String fingerPrint, Observer observer)
	{
		// Media carries no quote and no mentions. An immediate failure can be marked only if the
		// caller cached the message under this fingerprint.
		send(context, chatType, toId, MsgType.TYPE_IMAGE, imageFileName, null, fingerPrint, null, observer);
	}

	/** 语音消息（消息已由调用方放入缓存，语音文件已上传） */
	public static void sendVoiceMessage(Context context, int chatType, String toId, String toName
			, String voiceFileName, String fingerPrint, Observer observer)
	{
		send(context, chatType, toId, MsgType.TYPE_VOICE, voiceFileName, null, fingerPrint, null, observer);
	}

	/** 大文件消息（消息已由调用方放入缓存，文件已上传） */
	public static void sendFileMessage(Context context, int chatType, String toId, String toName
			, FileMeta fileMeta, String fingerPrint, Observer observer)
	{
		send(context, chatType, toId, MsgType.TYPE_FILE, new Gson().toJson(fileMeta), null, fingerPrint, null, observer);
	}

	/** 短视频消息（消息已由调用方放入缓存，文件已上传） */
	public static void sendShortVideoMessage(Context context, int chatType, String toId, String toName
			, FileMeta fileMeta, String fingerPrint, Observer observer)
	{
		send(context, chatType, toId, MsgType.TYPE_SHORTVIDEO, new Gson().toJson(fileMeta), null, fingerPrint, null, observer);
	}

	/** 送礼物 */
	public static void sendGiftMessage(Context context, int chatType, String toId, String toName
			, String giftIdent, Observer observer)
	{
		String fp = Protocal.genFingerPrint();
		// Added before sending, so an immediate failure in send can find this message and mark it
		// failed.
		ChatMessageBuilder.addMessage(context, chatType, toId, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$SEND(giftIdent, fp));
		send(context, chatType, toId, MsgType.TYPE_GIFT$SEND, giftIdent, null, fp, null, observer);
	}

	/** 索要礼物 */
	public static void sendWantGiftMessage(Context context, int chatType, String toId, String toName
			, String giftIdent, Observer observer)
	{
		String fp = Protocal.genFingerPrint();
		ChatMessageBuilder.addMessage(context, chatType, toId, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$GET(giftIdent, fp));
		send(context, chatType, toId, MsgType.TYPE_GIFT$GET, giftIdent, null, fp, null, observer);
	}

	/** 名片（个人或群） */
	public static void sendContactMessage(Context context, int chatType, String toId, String toName
			, ContactMeta contact, Observer observer)
	{
		String fp = Protocal.genFingerPrint();
		ChatMessageBuilder.addMessage(context, chatType, toId, MessageExt.createChatMsgEntity_OUTGO_CONTACT(contact, fp));
		send(context, chatType, toId, MsgType.TYPE_CONTACT, new Gson().toJson(contact), null, fp, null, observer);
	}

	/** 位置 */
	public static void sendLocationMessage(Context context, int chatType, String toId, String toName
			, LocationMeta location, Observer observer)
	{
		String fp = Protocal.genFingerPrint();
		ChatMessageBuilder.addMessage(context, chatType, toId, MessageExt.createChatMsgEntity_OUTGO_LOCATION(location, fp));
		send(context, chatType, toId, MsgType.TYPE_LOCATION, new Gson().toJson(location), null, fp, null, observer);
	}

	/** 音视频通话记录 */
	public static void sendVoipRecord(Context context, int chatType, String toId, String toName
			, VoipRecordMeta record, Observer observer)
	{
		String fp = Protocal.genFingerPrint();
		ChatMessageBuilder.addMessage(context, chatType, toId, MessageExt.createChatMsgEntity_OUTGO_VOIPRECORD(record, fp));
		send(context, chatType, toId, MsgType.TYPE_VOIP$RECORD, new Gson().toJson(record), null, fp, null, observer);
	}

	/**
	 * 撤回指令：以新指纹码fingerPrint发出（不进入消息列表），内容为被撤回消息的RevokedMeta。
	 */
	public static void sendRevokeCommand(Context context, int chatType, String fingerPrint, String toId, String toName
			, RevokedMeta revokedMeta, Observer observer)
	{
		// The revoke is not cached, so on failure the lookup in send finds nothing and only the
		// observer learns the code.
		send(context, chatType, toId, MsgType.TYPE_REVOKE, new Gson().toJson(revokedMeta), null, fingerPrint, null, observer);
	}

	/**
	 * Builds the body for the chat type, sends it with QoS and reports the result code.
	 * A message whose send failed at once is marked failed (sendStatus 2).
	 */
	private static void send(Context context, int chatType, String toId, int msgType, String content
			, QuoteMeta quote, String fingerPrint, List<String> at, Observer observer)
	{
		UserEntity me = MyApplication.from(context).getAppComponent().getLocalUserInfo();
		// With no local user, the body goes out with a null sender uid.
		String myUid = me != null ? me.getUser_uid() : null;
		MsgBodyRoot body;
		String to;
		int typeu;
		if (chatType == 2)
		{
			// The body carries the sender's nickname in this group. The at list becomes an array,
			// or null when there are no mentions.
			body = MsgBody4Group.constructGroupChatMsgBody(msgType, myUid, GroupOwnership.getGroupNickname(context, toId)
					, toId, content, null, at != null ? at.toArray(new String[0]) : null);
			to = "0";
			typeu = 44;
		}
		else if (chatType == 1)
		{
			// Carries the sender's own nickname, which is null when no local user is known.
			body = MsgBody4Guest.constructGuestChatMsgBody(msgType, myUid, me != null ? me.getNickname() : null, toId, content);
			to = "0";
			typeu = 42;
		}
		else
		{
			// This constructor takes msgType last, unlike the group and guest ones.
			body = MsgBody4Friend.constructFriendChatMsgBody(myUid, toId, content, msgType);
			to = toId;
			typeu = 3;
		}
		// A quote without quote_fp is treated as no quote.
		if (quote != null && quote.getQuote_fp() != null)
			body.setQuoteMeta(quote);

		// true asks for QoS. fingerPrint is the key that the server's ack and the resend path both
		// use.
		int code = CommandClient.sendCommand(to, new Gson().toJson(body), true, fingerPrint, typeu);
		if (code != 0)
		{
			Log.w(TAG, "消息发送失败，code=" + code + ", fp=" + fingerPrint);
			// Only a message already cached under fingerPrint in this chat can be marked. Anything
			// the caller did not cache is left alone.
			Message m = ChatMessageBuilder.findMessage(context, chatType, toId, fingerPrint);
			if (m != null)
				m.setSendStatus(Message.SendStatus.sendFaild);
		}
		// The observer is called on success and failure alike, and callers read 0 as sent.
		if (observer != null)
			observer.update(null, code);
	}
}
