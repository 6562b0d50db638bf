/*
 * Reads the device's addresses and connection type, and converts IPv4 addresses between dotted
 * text and the 32-bit form that WifiInfo uses, where the first octet is in the lowest byte. A
 * failure while reading an address is logged and returned as -1 or null.
 */
package com.vc.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.vc.core.VcConstants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络工具类。32位IP整数与WifiInfo.getIpAddress()相同：第一段在最低字节。
 */
public class NetworkUtil {
	private static String TAG = "NetworkUtil";

	/**
	 * 当前wifi的IP（32位整数），无wifi地址时返回-1。
	 */
	public static int getLocal32Ip(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
			// An address of 0 means wifi has none, so it is reported as -1 as well.
			if (info != null && info.getIpAddress() != 0) {
				return info.getIpAddress();
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return -1;
	}

	/**
	 * 第一个非回环的IPv4地址，没有时返回null。
	 */
	public static String getLocalIPAddress() {
		try {
			// Interfaces and their addresses are walked in the order the system lists them, and
			// the first non-loopback IPv4 address wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return null;
	}

	public static boolean isIp(String ip) {
		return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/**
	 * "a.b.c.d"转为32位整数，非法时返回-1。
	 */
	public static int ipToInt(String ip) {
		if (!isIp(ip)) {
			return -1;
		}
		String[] parts = ip.split("\\.");
		int value = 0;
		for (int i = 3; i >= 0; i--) {
			value = (value << 8) | Integer.parseInt(parts[i]);
		}
		return value;
	}

	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * 当前网络类型：VcConstants.NET_WIFI、NET_MOBILE，无网络时NET_NONE。
	 */
	public static int getApn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// A network that exists but is not connected counts as none.
		if (info == null || !info.isConnected()) {
			return VcConstants.NET_NONE;
		}
		// Every connected type other than wifi, not only cellular, is reported as NET_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? VcConstants.NET_WIFI : VcConstants.NET_MOBILE;
	}

	public static boolean isNetSupport(Context context) {
		return getApn(context) != VcConstants.NET_NONE;
	}
}
