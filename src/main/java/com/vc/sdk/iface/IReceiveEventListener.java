/*
 * Single callback that delivers an event code, an id and a raw payload.
 */
package com.vc.sdk.iface;

public interface IReceiveEventListener
{
	public void onReceiveEvent(int eventId, long id, byte[] data);
}
