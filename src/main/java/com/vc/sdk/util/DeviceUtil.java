/*
 * Decides whether this device may use video by comparing the build manufacturer and model,
 * ignoring case, against a fixed list of three device pairs. A match on both fields returns
 * DEVICE_NOT_SUPPORT. Any other device returns DEVICE_SUPPORT. The device fields are logged before
 * the check.
 */
package com.vc.sdk.util;

import android.os.Build;
import android.util.Log;

/**
 * 设备验证工具类，用于验证本地设备，如屏蔽某些视频功能需要做如下判断
 * @see #getDeviceVideoSupport()
 * @see #DEVICE_NOT_SUPPORT
 * @see #DEVICE_SUPPORT
 * @see #SDK_NOT_SUPPORT

 */
public class DeviceUtil {
    // 设备完全支持视频功能
    public static final int DEVICE_SUPPORT = 0;
    // 设备目前不支持视频功能
    public static final int DEVICE_NOT_SUPPORT = 1;

    // SDK版本不支持视频功能
    public static final int SDK_NOT_SUPPORT = 2;

    private static String TAG = "DeviceUtil";

    /** 设备验证接口
     * @see #DEVICE_NOT_SUPPORT
     * @see #DEVICE_SUPPORT
     * @see #SDK_NOT_SUPPORT
     * */
    public static int getDeviceVideoSupport() {
        String phoneModel = Build.MODEL;
        // Incremental build string rather than the API level; it feeds only the log line below.
        String phoneSDKVersion = Build.VERSION.INCREMENTAL;
        String phoneManufacturer = Build.MANUFACTURER;

        // 目前不支持的设备:
        // 1. 华为 C8500
        // 2. Samsung GT-I5508
        // 3. FIH SH8128U
        Log.d(TAG, "Model: " + phoneModel + "\n" + "Version: "
                + phoneSDKVersion + "\n" + "Manufacturer: "
                + phoneManufacturer);
        // Manufacturer and model must both match; e.g. a HUAWEI device with a model other than
        // C8500 falls through to DEVICE_SUPPORT.
        if (phoneManufacturer.equalsIgnoreCase("HUAWEI")
                && phoneModel.equalsIgnoreCase("C8500")) {
            Log.d(TAG, "DEVICE_NOT_SUPPORT");
            return DEVICE_NOT_SUPPORT;
        } else if (phoneManufacturer.equalsIgnoreCase("Samsung")
                && phoneModel.equalsIgnoreCase("GT-I5508")) {
            Log.d(TAG, "DEVICE_NOT_SUPPORT");
            return DEVICE_NOT_SUPPORT;
        } else if (phoneManufacturer.equalsIgnoreCase("FIH")
                && phoneModel.equalsIgnoreCase("SH8128U")) {
            Log.d(TAG, "DEVICE_NOT_SUPPORT");
            return DEVICE_NOT_SUPPORT;
        }

        // 可以支持
        return DEVICE_SUPPORT;
    }
}
