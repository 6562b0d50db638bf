/*
 * Extends Gift with a count of how many of that gift sit in the user's package, and can build such
 * an entry from a plain Gift.
 */
package com.selsatec.chat.logic.chat_friend.gift.model;

/**
 * 包裹中的礼品对象实体模型.
 *
 * @see Gift
 *
 */
public class GiftInPackage extends Gift
{
	/** 这种礼品在包裹中的数量(默认等于0) */
	private int quantity = 0;

	/**
	 * Copies all Gift fields except res_dialogue and sets quantity to 0. The price passes through
	 * Gift.getPrice, so unparsable text becomes "0".
	 */
	public static GiftInPackage cloneFromGift(Gift gift)
	{
		GiftInPackage gip = new GiftInPackage();
		gip.setGift_ident(gift.getGift_ident());
		gip.setGift_name(gift.getGift_name());
		gip.setIs_valid(gift.getIs_valid());
		gip.setPrice(String.valueOf(gift.getPrice()));
		gip.setQuantity(0);
		gip.setRes_drawable_id(gift.getRes_drawable_id());

		return gip;
	}

	public int getQuantity()
	{
		return quantity;
	}
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}
}
