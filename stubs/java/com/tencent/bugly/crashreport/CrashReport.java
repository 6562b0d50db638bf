// Stand-in for the Bugly crash reporting SDK (com.tencent.bugly.crashreport.CrashReport).
// It does nothing: crash reports are not uploaded anywhere; the app's own crash handler still runs.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
