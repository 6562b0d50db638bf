/*
 * Wraps one Wi-Fi lock that is created on the first lock() call from the stored context, type and
 * tag, and is reused afterwards. lock() acquires only when the lock is not held, and unlock()
 * releases only when it is held.
 */
package com.vc.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class VideoWifiLock
{
	private Context context;
    /**
     * Stays null until lock() first runs.
     */
    private WifiManager.WifiLock _wifiLock = null;
    private int lockType;
    private String lockTag;
	
    public VideoWifiLock(Context context, int lockType, String lockTag)
    {
        this.context = context;
        this.lockType = lockType;
        this.lockTag = lockTag;
    }
	
	public boolean isLocked()
    {
		return (_wifiLock != null && _wifiLock.isHeld());
	}
	
	public boolean lock()
    {
		if (_wifiLock == null)
		{
			_wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(lockType, lockTag);
		}
		
		if (_wifiLock != null)
		{
			// Skipping acquire when already held keeps repeated lock() calls from acquiring twice.
			if (!_wifiLock.isHeld())
			{
				_wifiLock.acquire();
			}
			
			return true;
		}
		
		return false;
	}
	
	public void unlock()
    {
		if (isLocked())
		{
			_wifiLock.release();
		}
	}
}
