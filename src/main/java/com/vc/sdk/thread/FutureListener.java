/*
 * Callback that is handed a Future of type T when it is done.
 */
package com.vc.sdk.thread;

public abstract interface FutureListener<T>
{
	public abstract void onFutureDone(Future<T> future);
}
