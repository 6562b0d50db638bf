/*
 * Plain data holder for one gift's identifier, name, price, image resource name, dialogue text and
 * validity flag; every value is kept as a String, and validity starts as "1" until a setter
 * changes it.
 */
package com.selsatec.chat.logic.chat_friend.gift.model;

import util.StringUtils;

/**
 * 礼物的数据模型实体类.
 *
 *
 */
public class Gift
{
	/** 礼物标识 gift_ident */
	private String gift_ident					 ;
	/** 礼物名字 */
	private String gift_name					 ;
	/** 价格 */
	private String price						 ;
	/** 资源：礼物图片资源名 */
	private String res_drawable_id				 ;
	/** 显示对白 */
	private String res_dialogue				 ;
	/** 是否可用 */
	private String is_valid				 = "1"   ;

	public String getGift_ident()
	{
		return gift_ident;
	}
	public String getGift_name()
	{
		return gift_name;
	}
	public String getIs_valid()
	{
		return is_valid;
	}
	/**
	 * The price is stored as text but returned as an int, parsed through
	 * StringUtils.parseIntOrDefault with 0 as the fallback, so callers never handle the raw
	 * string.
	 */
	public int getPrice()
	{
		return StringUtils.parseIntOrDefault(price, 0);
	}
	public String getRes_dialogue()
	{
		return res_dialogue;
	}
	public String getRes_drawable_id()
	{
		return res_drawable_id;
	}
	public void setGift_ident(String gift_ident)
	{
		this.gift_ident = gift_ident;
	}
	public void setGift_name(String gift_name)
	{
		this.gift_name = gift_name;
	}
	public void setIs_valid(String is_valid)
	{
		this.is_valid = is_valid;
	}
	/**
	 * Accepts the raw text; parsing is deferred to getPrice, so unparsable input is not rejected
	 * here.
	 */
	public void setPrice(String price)
	{
		this.price = price;
	}
	public void setRes_dialogue(String res_dialogue)
	{
		this.res_dialogue = res_dialogue;
	}
	public void setRes_drawable_id(String res_drawable_id)
	{
		this.res_drawable_id = res_drawable_id;
	}
}
