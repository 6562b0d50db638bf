/*
 * One chat message: sender, time, text, content type, protocol fingerprints, send and secondary
 * send status, and download state, extending QuoteMeta for quoted content. getTextObject and
 * getQuoteContentObject turn the text or the quoted content into a typed meta object chosen by the
 * content type. isForwardEnabled, isQuoteEnabled and isRevokeEnabled decide which actions are
 * allowed, based on type, direction and send status. Direction comes from comparing senderId with
 * the user id from AccountManager2, so these results depend on who is logged in.
 */
package com.selsatec.chat.logic.chat_root.model;

import com.selvanor.chat.http.logic.dto.TimeToolKit;
import com.selvanor.chat.im.dto.QuoteMeta;
import com.selvanor.chat.im.dto.RevokedMeta;

import account.AccountManager2;

import java.io.Serializable;

public class Message extends QuoteMeta implements Serializable {
	protected String senderId;
	protected String senderDisplayName;
	protected long date;
	protected String text;

	/**
	 * 消息内容类型
	 */
	protected int msgType = 0;

	protected String fingerPrintOfProtocal = null;
	protected String fingerPrintOfParent = null;

	/**
	 * Starts at sending. Forwarding or revoking one's own message requires beReceived.
	 */
	protected int sendStatus = SendStatus.sending;
	protected int sendStatusSecondary = SendStatusSecondary.none;
	/** 该属性仅在 sendStatusSecondary == SendStatusSecondary.processing 时有效 */
	protected int sendStatusSecondaryProgress = 0;
	/**
	 * Each message holds its own DownloadStatus, starting at NONE with progress 0.
	 */
	protected DownloadStatus downloadStatus = new DownloadStatus();

	protected boolean forwardOutgoing = false;
	/** 标识消息是否需要显示到聊天界面上方的时间戳显示，true表示需要，否则表示不需要 */
	protected transient boolean showTopTime = false;
	/** 一次性的高亮显示，本属性不参与序列化 */
	protected transient boolean highlightOnce = false;

	public interface SendStatus {
		int sending = 0;
		// 发送成功
		int beReceived = 1;
		// 发送失败
		int sendFaild = 2;
	}

	public interface SendStatusSecondary {
		// 无
		int none = 0;
		// 等待处理
		int pending = 1;
		// 处理中
		int processing = 2;
		// 处理成功
		int processOk = 3;
		// 处理失败
		int processFaild = 4;
	}

	public Message() {
	}

	/**
	 * 创建一条聊天消息项对象。
	 *
	 * @param senderId 聊天消息的发送者id
	 * @param senderDisplayName 聊天消息的发送者昵称（便于界面显示）
	 * @param date 消息时间（毫秒数）
	 * @param text 消息内容
	 * @param msgType 消息内容类型
	 */
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType) {
		// Delegates with sendStatusSecondary 0, which is SendStatusSecondary.none.
		this(senderId, senderDisplayName, date, text, msgType, 0);
	}

	/**
	 * 见{@link #Message(String, String, long, String, int)}方法的描述.
	 *
	 * @param sendStatusSecondary 二级发送状态
	 */
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType, int sendStatusSecondary) {
		super();
		this.senderId = senderId;
		this.senderDisplayName = senderDisplayName;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
		this.sendStatusSecondary = sendStatusSecondary;
	}

	/**
	 * Maps the content type to a parser: 5 and 6 both go to FileMeta, 7 to ContactMeta, 8 to
	 * LocationMeta, 91 to RevokedMeta and 9 to VoipRecordMeta. Any other type, and a null string,
	 * return the string itself, so callers must check the class of the result; for example, type 0
	 * text comes back as a String.
	 */
	private static Object parseTextObject(int msgType, String fingerPrint) {
		if (fingerPrint != null) {
			if (msgType == 5) {
				return FileMeta.fromJSON(fingerPrint);
			} else if (msgType == 6) {
				return FileMeta.fromJSON(fingerPrint);
			} else if (msgType == 7) {
				return ContactMeta.fromJSON(fingerPrint);
			} else if (msgType == 8) {
				return LocationMeta.fromJSON(fingerPrint);
			} else if (msgType == 91) {
				return RevokedMeta.fromJSON(fingerPrint);
			} else if (msgType == 9) {
				return VoipRecordMeta.fromJSON(fingerPrint);
			}
		}

		return fingerPrint;
	}

	//============== 以下为getter  ====================================================================

	public long getDate() {
		return date;
	}

	public String getDateHuman() {
		// TimeToolKit formats the millisecond date into display text.
		return TimeToolKit.getTimeStringAutoShort2(TimeToolKit.getDateTime(this.date), true, true);
	}

	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public String getFingerPrintOfParent() {
		return fingerPrintOfParent;
	}

	public String getFingerPrintOfProtocal() {
		return fingerPrintOfProtocal;
	}
	
	public int getMsgType() {
		return msgType;
	}
	
	public Object getQuoteContentObject() {
		// Uses the quote's own type rather than msgType, so a quoted file inside a text message
		// still parses as FileMeta.
		return parseTextObject(this.quote_type, this.getQuote_content());
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public int getSendStatusSecondary() {
		return sendStatusSecondary;
	}

	public int getSendStatusSecondaryProgress() {
		return sendStatusSecondaryProgress;
	}

	public String getSenderDisplayName() {
		return senderDisplayName;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getText() {
		return text;
	}

	public Object getTextObject() {
		return parseTextObject(this.msgType, this.getText());
	}

	/**
	 * 返回true表示本条消息是控制类消息（类型90或91），否则表示是普通消息。
	 *
	 * @return
	 */
	public boolean isControl() {
		// Types 90 and 91 count as control messages; type 91 also carries a RevokedMeta payload in
		// parseTextObject.
		return msgType == 90 || msgType == 91;
	}

	/** 
	 * 方法信息: 消息是否可转发. 1) 消息没发送成功的不可转发。 2) 控制类消息及类型9的消息不可转发。
	 *
	 * @return true表示可以转发，否则表示不可以。   
	 */
	public boolean isForwardEnabled() {
		// 1）控制类消息、类型9的消息都不可转发。
		// 2）发成功的消息、收到的别人的消息才可转发。
		return !this.isControl()
				&& this.msgType != 9
				&& ((this.sendStatus == SendStatus.beReceived && this.isOutgoing())
				|| !this.isOutgoing());
	}

	public boolean isOutgoing() {
        return isOutgoing(this.senderId);
    }

	public static boolean isOutgoing(String senderId) {
		// A null senderId counts as incoming. The comparison uses the account's user id at the
		// time of the call.
		return senderId != null && senderId.equals(AccountManager2.getInstance().getUserId());
	}

	public boolean isForwardOutgoing() {
		return forwardOutgoing;
	}

	/**
	 * 方法信息: 聊天列表界面上某条消息是否可被引用. 只要可以转发就可以引用。
	 *
	 * @return
	 */
	public boolean isQuoteEnabled() {
		// Same rule as forwarding. For example, one's own type-0 message gives false while sending
		// and true once beReceived, and any incoming message that is neither control nor type 9
		// gives true whatever its sendStatus.
		return this.isForwardEnabled();
	}


	/**
	 * 	方法信息: 消息是否可撤回.
	 * 1） 自已发送的消息才可以撤回
	 * 2） 只能撤回发成功的消息
	 * 3） 控制类消息不可撤回。
	 *
	 * @return true表示当前消息可以撤回。
	 */
	public boolean isRevokeEnabled() {
		// For example, one's own type-0 message with sendStatus beReceived can be revoked. The
		// same message while sending or after a failure cannot, and no incoming message can.
		return !this.isControl()
				&& this.isOutgoing()
				&& this.sendStatus == SendStatus.beReceived;
	}

	/**
	 * showTopTime and highlightOnce are transient, so Java serialization drops them and Gson skips
	 * them by default; restored messages come back with both false.
	 */
	public boolean isShowTopTime() {
		return showTopTime;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Message setFingerPrintOfParent(String fingerPrintOfParent) {
		this.fingerPrintOfParent = fingerPrintOfParent;
		return this;
	}

	public Message setFingerPrintOfProtocal(String fingerPrintOfProtocal) {
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
		return this;
	}

	public void setForwardOutgoing(boolean forwardOutgoing) {
		this.forwardOutgoing = forwardOutgoing;
	}

	public boolean isHighlightOnce() {
		return highlightOnce;
	}

	public void setHighlightOnce(boolean highlightOnce) {
		this.highlightOnce = highlightOnce;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setSendStatusSecondary(int sendStatusSecondary) {
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public void setSendStatusSecondaryProgress(int sendStatusSecondaryProgress) {
		this.sendStatusSecondaryProgress = sendStatusSecondaryProgress;
	}
	
	public void setSenderDisplayName(String senderDisplayName) {
		this.senderDisplayName = senderDisplayName;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setShowTopTime(boolean showTopTime) {
		this.showTopTime = showTopTime;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Lists the main fields for logging; send status, progress and download state are left
		// out.
		return new StringBuffer().append("[")
				.append("senderId=").append(senderId).append(", ")
				.append("senderDisplayName=").append(senderDisplayName).append(", ")
				.append("date=").append(date).append(", ")
				.append("text=").append(text).append(", ")
				.append("msgType=").append(msgType).append(", ")
				.append("fingerPrintOfProtocal=").append(fingerPrintOfProtocal).append(", ")
				.append("fingerPrintOfParent=").append(fingerPrintOfParent).append(", ")
				.append("highlightOnce=").append(highlightOnce).append(", ")
				.append("forwardOutgoing").append(forwardOutgoing)
				.append("]")
				.toString();
	}

	public interface SendStatusSecondaryResult {
		void processing();
		void processOk();
		void processFaild();
	}

	/**
	 * Download state, one of the four constants, plus a progress value; both are plain fields and
	 * the setters apply no range checks.
	 */
	public static class DownloadStatus implements Serializable {
		public final static int NONE = 0;
		public final static int PROCESSING = 1;
		public final static int PROCESS_OK = 2;
		public final static int PROCESS_FAILD = 3;

		private int status = NONE;
		private int progress = 0;

		public int getProgress() {
			return progress;
		}

		public int getStatus() {
			return status;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public void setStatus(int status) {

			this.status = status;
		}
	}
}
