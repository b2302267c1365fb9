/*
 * Returns a device identifier, taken from the telephony service first and from Settings.Secure
 * ANDROID_ID otherwise.
 */
package com.sybenex.fuxing.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备标识
 */
public class DevicesUtils {
    /**
     * 优先取IMEI，没有权限或系统不给时用ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        // Any exception here, such as a SecurityException when phone-state permission is missing,
        // is logged and counts as no IMEI.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            ZSLog.i("getDeviceId:" + e.getMessage());
        }
        // TextUtils.isEmpty covers both null and "", so either one falls through to ANDROID_ID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
}
