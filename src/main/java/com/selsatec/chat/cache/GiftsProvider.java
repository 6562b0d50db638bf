package com.selsatec.chat.cache;

import java.util.Observer;

/**
 * 收到礼物时要通知的界面观察者（通讯录页、礼物面板在前台时设置，离开时设为null）；
 * 收到礼物消息的处理把它作为新消息观察者，以Object[]{礼物id, 礼物包元数据}通知。
 */
public class GiftsProvider
{
	private Observer giftReceivedObserver = null;

	public Observer getGiftReceivedObserver()
	{
		return giftReceivedObserver;
	}

	public void setGiftReceivedObserver(Observer giftReceivedObserver)
	{
		this.giftReceivedObserver = giftReceivedObserver;
	}
}
