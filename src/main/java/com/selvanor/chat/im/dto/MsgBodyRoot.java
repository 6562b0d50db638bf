package com.selvanor.chat.im.dto;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

//发送到服务器的格式  {"f":"01","t":"00", "ty":0, "m":"helloworld"}
//收到服务器端的格式  {"f":"01","t":"00", "ty":0, "m":"helloworld"}

public class MsgBodyRoot extends QuoteMeta implements MsgType, ChatType {
	// 好友发给好友的示例
	// {"f":"2404","t":"2403","m":"abc 123456"}
	// 示例中的f是发送者user_uid，t是接收者user_uid，m为payload数据

	// 用G-SON进行MsgBody的json序列化和反序列化
	public static final Gson GSON = new Gson();

	/**
	 * A syntax error returns null and is not rethrown. The result is a plain MsgBodyRoot, so JSON
	 * keys belonging only to subclasses, such as nickName, are dropped. Gson instances are
	 * thread-safe, so the shared GSON can serve every caller.
	 */
	public static MsgBodyRoot parseFromSender(String rawJSON) {
		MsgBodyRoot msgObj = null;
		try {
			msgObj = GSON.fromJson(rawJSON, MsgBodyRoot.class);
		} catch (JsonSyntaxException e) {
		}
		return msgObj;
	}

	protected String f = null;
	protected String t = null;
	protected String m = null;
	protected String m2 = null;
	protected String m3 = null;
	// cy代表聊天模式（好友聊天、陌生人聊天、群聊）
	protected int cy = 0;
	// ty代表消息类型（图片、音频、视频、文本等）
	protected int ty = 0;

	/**
	 * Both mode fields default to 0, which is friend chat and TYPE_TEXT. A JSON body missing both
	 * keys decodes as a friend text message.
	 */
	public int getCy() {
		return cy;
	}

	/**
	 * @return the f
	 */
	public String getF() {
		return f;
	}

	/**
	 * @return the m
	 */
	public String getM() {
		return m;
	}

	/**
	 * @return the m2
	 */
	public String getM2() {
		return m2;
	}

	public String getM3() {
		return m3;
	}

	/**
	 * @return the t
	 */
	public String getT() {
		return t;
	}

	/**
	 * @return the ty
	 */
	public int getTy() {
		return ty;
	}

	public void setCy(int cy) {
		this.cy = cy;
	}

	/**
	 * @param f
	 *            the f to set
	 */
	public void setF(String f) {
		this.f = f;
	}

	/**
	 * @param m
	 *            the m to set
	 */
	public void setM(String m) {
		this.m = m;
	}

	/**
	 * @param m2
	 *            the m2 to set
	 */
	public void setM2(String m2) {
		this.m2 = m2;
	}

	/**
	 * @param m3
	 *            the m3 to set
	 */
	public void setM3(String m3) {
		this.m3 = m3;
	}

	/**
	 * @param t
	 *            the t to set
	 */
	public void setT(String t) {
		this.t = t;
	}

	/**
	 * @param ty
	 *            the ty to set
	 */
	public void setTy(int ty) {
		this.ty = ty;
	}
}
