/*
 * Concrete application that keeps the base startup unchanged and names its TCP process.
 */
package com.selsatec.chat.app;

import com.selsatec.chat.MyApplication;

public class YourApplication extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public String getTcpProcessName() {
		return "com.nt.test.tcp";
	}
}
