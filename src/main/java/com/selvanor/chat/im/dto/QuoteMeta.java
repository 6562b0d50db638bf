package com.selvanor.chat.im.dto;

/**
 * Base class of MsgBodyRoot, so these quote fields travel with every message body. Without a
 * quote, the strings are null and status and type are 0.
 */
public class QuoteMeta {
	protected String quote_fp; // 引用指纹
	protected String quote_sender_uid;// 引用发送者uid
	protected String quote_sender_nick;// 引用发送者nick
	protected int quote_status;// 引用内容的状态
	protected int quote_type; // 引用的消息体类型
	protected String quote_content;// 引用内容

	/**
	 * @return the quote_content
	 */
	public String getQuote_content() {
		return quote_content;
	}

	/**
	 * @return the quote_fp
	 */
	public String getQuote_fp() {
		return quote_fp;
	}

	/**
	 * @return the quote_sender_nick
	 */
	public String getQuote_sender_nick() {
		return quote_sender_nick;
	}

	/**
	 * @return the quote_sender_uid
	 */
	public String getQuote_sender_uid() {
		return quote_sender_uid;
	}

	public int getQuote_status() {
		return quote_status;
	}

	public int getQuote_type() {
		return quote_type;
	}

	/**
	 * Copies all six quote fields. A null argument leaves the current values untouched; it does
	 * not clear them.
	 */
	public void setQuoteMeta(QuoteMeta quoteMeta) {
		if (quoteMeta != null) {
			this.quote_fp = quoteMeta.getQuote_fp();
			this.quote_sender_uid = quoteMeta.getQuote_sender_uid();
			this.quote_sender_nick = quoteMeta.getQuote_sender_nick();
			this.quote_status = quoteMeta.getQuote_status();
			this.quote_content = quoteMeta.getQuote_content();
			this.quote_type = quoteMeta.getQuote_type();
		}
	}

	/**
	 * @param quote_content
	 *            the quote_content to set
	 */
	public void setQuote_content(String quote_content) {
		this.quote_content = quote_content;
	}

	/**
	 * @param quote_fp
	 *            the quote_fp to set
	 */
	public void setQuote_fp(String quote_fp) {
		this.quote_fp = quote_fp;
	}

	/**
	 * @param quote_sender_nick
	 *            the quote_sender_nick to set
	 */
	public void setQuote_sender_nick(String quote_sender_nick) {
		this.quote_sender_nick = quote_sender_nick;
	}

	/**
	 * @param quote_sender_uid
	 *            the quote_sender_uid to set
	 */
	public void setQuote_sender_uid(String quote_sender_uid) {
		this.quote_sender_uid = quote_sender_uid;
	}

	/**
	 * @param quote_status
	 *            the quote_status to set
	 */
	public void setQuote_status(int quote_status) {
		this.quote_status = quote_status;
	}

	/**
	 * @param quote_type
	 *            the quote_type to set
	 */
	public void setQuote_type(int quote_type) {
		this.quote_type = quote_type;
	}
}
