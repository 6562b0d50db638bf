/*
 * Holds one user's profile, session token, friend-specific display data and online status, and
 * reports status changes to a static observer list. Every status change, whether through online(),
 * offline(), setLiveStatus or cloning, synchronously calls update on each registered Observer with
 * the user's nickname, new status and uid. clone makes a new instance and fills it through
 * doClone, which a subclass can reuse by passing in its own instance. Several setters return this
 * so calls can be chained.
 */
package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import util.StringUtils;

public class UserEntity implements Serializable {

	/**
	 * The two values isOnline, online() and offline() work with; setLiveStatus itself accepts any
	 * int.
	 */
	public final static int LIVE_STATUS_OFFLINE = 0;
	public final static int LIVE_STATUS_ONLINE = 1;
	// 默认的无效uid值
	public final static String DEFAULT_INVALID_UID_VALUE = "-1";
	protected String user_uid;
	protected String user_mail;
	protected String register_time;
	protected String latest_login_ip;
	protected String latest_login_time;
	protected String mustVersion4A;
	protected String mustVersionDesc4A;
	protected String maxFriend;
	protected String userType;
	protected String userDesc;
	protected String nickname;
	protected String user_sex;
	// token值
	protected String token = null;
	/**
	 * Compared against user_sex by isMan; any other value, including null, counts as not a man.
	 */
	public final static String SEX_MAN = "1";
	public final static String SEX_WOMAN = "0";
	protected int liveStatus = LIVE_STATUS_OFFLINE;
	/**
	 * 好友的备注名
	 */
	protected String friendRemark;
	/**
	 * 好友移动电话号码
	 */
	protected String friendMobileNum;
	/**
	 * 好友的描述信息
	 */
	protected String friendMoreDesc;
	/**
	 * 好友头像文件的文件名
	 */
	protected String friendPicFileName;
	/**
	 * 用户的头像文件的文件名
	 */
	protected String userAvatarFileName;
	/**
	 * 个性签名
	 */
	protected String whatsUp;
	// =========以下是一些预留字段
	/**
	 * 预留字段1
	 */
	protected String ex1;
	protected String ex10;
	protected String ex11;
	protected String ex12;
	protected String ex13;
	protected String ex14;
	protected String ex15;

	/**
	 * 用于存放观察者的静态成员
	 */
	protected static transient List<Observer> liveStatusChangeObss = new ArrayList<Observer>();

	/**
	 * 添加一个观察者
	 * 
	 * @param newObs
	 */
	public static void addLiveStatusChangeObs(Observer newObs) {
		// Null is ignored, but duplicates are not: an observer added twice is notified twice per
		// status change.
		if (newObs != null)
			liveStatusChangeObss.add(newObs);
	}

	/**
	 * 取得当前的观察者对象
	 * 
	 * @return the liveStatusChangeObss
	 */
	public static List<Observer> getLiveStatusChangeObss() {
		// Returns the live list itself, so changes a caller makes to it affect later
		// notifications.
		return liveStatusChangeObss;
	}

	/**
	 * 删除一个观察者
	 * 
	 * @param removeObs
	 */
	public static void removeLiveStatusChangeObs(Observer removeObs) {
		// List.remove drops only the first matching entry, so an observer added twice needs two
		// removals.
		if (removeObs != null)
			liveStatusChangeObss.remove(removeObs);
	}

	/**
	 * clone 本对象
	 */
	@Override
	public Object clone() {
		// The copy is built through doClone on a new instance, so its status setter notifies the
		// observers.
		return doClone(new UserEntity());
	}

	/**
	 * 把本类里定义的各个字段复制进传入的新对象里
	 * 
	 * @param newObj
	 * @return
	 */
	protected UserEntity doClone(UserEntity newObj) {
		// A null target is returned unchanged with nothing copied.
		if (newObj != null) {
			newObj.setEx1(this.ex1);
			newObj.setEx10(this.ex10);
			newObj.setEx11(this.ex11);
			newObj.setEx12(this.ex12);
			newObj.setEx13(this.ex13);
			newObj.setEx14(this.ex14);
			newObj.setEx15(this.ex15);

			newObj.setMustVersion4A(this.mustVersion4A);
			newObj.setMustVersionDesc4A(this.mustVersionDesc4A);
			newObj.setUserAvatarFileName(this.userAvatarFileName);
			newObj.setWhatsUp(this.whatsUp);

			newObj.setMaxFriend(this.maxFriend);
			newObj.setUserDesc(this.userDesc);
			newObj.setUserType(this.userType);
			newObj.setUser_uid(this.user_uid);
			newObj.setUser_mail(this.user_mail);
			newObj.setNickname(this.nickname);
			newObj.setUser_sex(this.user_sex);
			newObj.setRegister_time(this.register_time);
			newObj.setLatest_login_time(this.latest_login_time);
			// Runs after nickname and uid are copied, so the notification this call fires carries
			// the copy's nickname and uid rather than nulls.
			newObj.setLiveStatus(this.liveStatus);
			newObj.setToken(this.token);

			newObj.setFriendRemark(this.friendRemark);
			newObj.setFriendMobileNum(this.friendMobileNum);
			newObj.setFriendMoreDesc(this.friendMoreDesc);
			newObj.setFriendPicFileName(this.friendPicFileName);
		}
		return newObj;
	}

	public String getEx1() {
		return ex1;
	}

	public String getEx10() {
		return ex10;
	}

	public Object getEx11() {
		return ex11;
	}

	public String getEx12() {
		return ex12;
	}

	public String getEx13() {
		return ex13;
	}

	public String getEx14() {
		return ex14;
	}

	public String getEx15() {
		return ex15;
	}

	/**
	 * @return the friendMobileNum
	 */
	public String getFriendMobileNum() {
		return friendMobileNum;
	}

	/**
	 * @return the friendMoreDesc
	 */
	public String getFriendMoreDesc() {
		return friendMoreDesc;
	}

	/**
	 * @return the friendPicFileName
	 */
	public String getFriendPicFileName() {
		return friendPicFileName;
	}

	/**
	 * @return the friendRemark
	 */
	public String getFriendRemark() {
		return friendRemark;
	}

	public String getLatest_login_ip() {
		return latest_login_ip;
	}

	public String getLatest_login_time() {
		return latest_login_time;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public String getMaxFriend() {
		return maxFriend;
	}

	public String getMustVersion4A() {
		return mustVersion4A;
	}

	public String getMustVersionDesc4A() {
		return mustVersionDesc4A;
	}

	/**
	 * Returns the remark when StringUtils.isEmpty with the true flag rejects it as non-empty,
	 * otherwise the nickname; e.g. remark null and nickname n gives n.
	 */
	public String getNickNameWithRemark() {
		if (StringUtils.isEmpty(this.friendRemark, true))
			return nickname;
		return this.friendRemark;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRegister_time() {
		return register_time;
	}

	public String getToken() {
		return token;
	}

	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	public String getUserDesc() {
		return userDesc;
	}

	public String getUserType() {
		return userType;
	}

	public String getUser_mail() {
		return user_mail;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public String getWhatsUp() {
		return whatsUp;
	}

	public boolean isMan() {
		// The constant is the receiver, so a null user_sex gives false instead of throwing; "1"
		// gives true, "0" gives false.
		return SEX_MAN.equals(this.user_sex) ? true : false;
	}

	public boolean isOnline() {
		return this.liveStatus == LIVE_STATUS_ONLINE ? true : false;
	}

	/**
	 * Goes through setLiveStatus, so observers hear about it even if the user was already offline.
	 */
	public void offline() {
		setLiveStatus(LIVE_STATUS_OFFLINE);
	}

	public void online() {
		setLiveStatus(LIVE_STATUS_ONLINE);
	}

	public void setEx1(String ex1) {
		this.ex1 = ex1;
	}

	public void setEx10(String ex10) {
		this.ex10 = ex10;
	}

	public void setEx11(String ex11) {
		this.ex11 = ex11;
	}

	public void setEx12(String ex12) {
		this.ex12 = ex12;
	}

	public void setEx13(String ex13) {
		this.ex13 = ex13;
	}

	public void setEx14(String ex14) {
		this.ex14 = ex14;
	}

	public void setEx15(String ex15) {
		this.ex15 = ex15;
	}

	/**
	 * @param friendMobileNum
	 *            the friendMobileNum to set
	 */
	public void setFriendMobileNum(String friendMobileNum) {
		this.friendMobileNum = friendMobileNum;
	}

	/**
	 * @param friendMoreDesc
	 *            the friendMoreDesc to set
	 */
	public void setFriendMoreDesc(String friendMoreDesc) {
		this.friendMoreDesc = friendMoreDesc;
	}

	/**
	 * @param friendPicFileName
	 *            the friendPicFileName to set
	 */
	public void setFriendPicFileName(String friendPicFileName) {
		this.friendPicFileName = friendPicFileName;
	}

	/**
	 * @param friendRemark
	 *            the friendRemark to set
	 */
	public void setFriendRemark(String friendRemark) {
		this.friendRemark = friendRemark;
	}

	public void setLatest_login_ip(String latest_login_ip) {
		this.latest_login_ip = latest_login_ip;
	}

	public void setLatest_login_time(String latest_login_time) {
		this.latest_login_time = latest_login_time;
	}

	/**
	 * Notifies with a null Observable and an array of nickname, status as text and uid; online()
	 * on a user with nickname n and uid u sends {n, "1", u}. Observers are called in list order on
	 * the caller's thread, and an exception from one propagates here and stops the rest.
	 */
	public UserEntity setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
		// 通知所有观察者：昵称、新的在线状态、uid
		if (getLiveStatusChangeObss().size() > 0) {
			for (Observer o : getLiveStatusChangeObss()) {
				o.update(null, new String[] { this.nickname,
						"" + liveStatus, this.user_uid });
			}
		}
		return this;
	}


	public void setMaxFriend(String maxFriend) {
		this.maxFriend = maxFriend;
	}

	public void setMustVersion4A(String mustVersion4A) {
		this.mustVersion4A = mustVersion4A;
	}

	public void setMustVersionDesc4A(String mustVersionDesc4A) {
		this.mustVersionDesc4A = mustVersionDesc4A;
	}

	/**
	 * Returns this so it can be chained with the other fluent setters.
	 */
	public UserEntity setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}

	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public UserEntity setUser_mail(String user_mail) {
		this.user_mail = user_mail;
		return this;
	}

	public UserEntity setUser_sex(String user_sex) {
		this.user_sex = user_sex;
		return this;
	}

	public UserEntity setUser_uid(String user_uid) {
		this.user_uid = user_uid;
		return this;
	}

	public void setWhatsUp(String whatsUp) {
		this.whatsUp = whatsUp;
	}

	/**
	 * Shows the nickname alone, which may be null.
	 */
	@Override
	public String toString() {
		return nickname;
	}
}
