/*
 * Plain data holder for one record of a gift given from one user to another, keeping every value,
 * identifiers and timestamps included, as a String. Besides the stored fields it carries
 * display-only extras, a preformatted time, the giver's nickname, the price and the image resource
 * name, which nothing here fills in; callers must set them before use.
 */
package com.selsatec.chat.logic.chat_friend.gift.model;

/**
 * 礼物历史的数据模型实体类.
 *
 *
 */
public class GiftHistory
{
	/** 收到的礼物记录id */
	private String my_gift_rec_id				 ;
	/** 接收用户的uid */
	private String user_uid						 ;
	/** 赠送用户的uid */
	private String from_user_uid				 ;
	/** 礼物标识 */
	private String gift_ident					 ;
	/** 获得时间 */
	private String get_time;
	/** 来源消费记录ID */
	private String src_consume_id				 ;

	/** 便于显示的获得时间 */
	private String get_time2;
	/** 赠送人的昵称，默认为 null */
	private String friendNickName = null;

	/** 赠送价格，默认为null */
	private String price = null;

	/** 礼物图片资源名 */
	private String res_drawable_id				 ;


	/**
	 * Stays null until a caller sets it, so display code must allow for a missing nickname.
	 */
	public String getFriendNickName()
	{
		return friendNickName;
	}
	/**
	 * The giver's uid, distinct from user_uid, which is the receiver's.
	 */
	public String getFrom_user_uid() {
		return from_user_uid;
	}
	public String getGet_time()
	{
		return get_time;
	}
	/**
	 * Kept separately from get_time; nothing in this class derives one from the other, so both
	 * must be set independently.
	 */
	public String getGet_time2() {
		return get_time2;
	}
	public String getGift_ident()
	{
		return gift_ident;
	}
	public String getMy_gift_rec_id() {
		return my_gift_rec_id;
	}
	/**
	 * Unlike Gift.getPrice, this returns the raw, possibly null string with no parsing or default.
	 */
	public String getPrice()
	{
		return price;
	}
	public String getRes_drawable_id()
	{
		return res_drawable_id;
	}
	public String getSrc_consume_id() {
		return src_consume_id;
	}
	public String getUser_uid() {
		return user_uid;
	}
	public void setFriendNickName(String friendNickName)
	{
		this.friendNickName = friendNickName;
	}
	public void setFrom_user_uid(String from_user_uid) {
		this.from_user_uid = from_user_uid;
	}
	public void setGet_time(String get_time)
	{
		this.get_time = get_time;
	}
	public void setGet_time2(String get_time2) {
		this.get_time2 = get_time2;
	}
	public void setGift_ident(String gift_ident)
	{
		this.gift_ident = gift_ident;
	}
	public void setMy_gift_rec_id(String my_gift_rec_id) {
		this.my_gift_rec_id = my_gift_rec_id;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	public void setRes_drawable_id(String res_drawable_id)
	{
		this.res_drawable_id = res_drawable_id;
	}
	public void setSrc_consume_id(String src_consume_id) {
		this.src_consume_id = src_consume_id;
	}
	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
}
