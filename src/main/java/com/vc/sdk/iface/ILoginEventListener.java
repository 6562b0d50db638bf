/*
 * Callbacks for the login outcome, each passing the local id and raw login bytes.
 */
package com.vc.sdk.iface;

public interface ILoginEventListener
{
	public void onLoginSucc(long selfId, byte[] loginInfo);
	public void onLoginFail(long selfId, byte[] loginInfo);
}
