package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Addresses and identifiers of this device; null where one can't be had.
 */
public class DeviceIdUtil {

    public static String getGatewayAddress(Context context) {
        WifiManager wm = wifi(context);
        if (wm == null || wm.getDhcpInfo() == null || wm.getDhcpInfo().gateway == 0) {
            return null;
        }
        return ip(wm.getDhcpInfo().gateway);
    }

    public static String getLocalAddress(Context context) {
        WifiManager wm = wifi(context);
        WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
        if (info == null || info.getIpAddress() == 0) {
            return null;
        }
        return ip(info.getIpAddress());
    }

    /** The IMEI; null without READ_PHONE_STATE or where the system refuses it. */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** kind 1: ANDROID_ID; kind 2: the Wi-Fi hardware address. */
    public static String getIdentifier(Context context, int kind) {
        if (kind == 1) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (kind == 2) {
            WifiManager wm = wifi(context);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : null;
        }
        return null;
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** An address in the platform's int form (little-endian) as dotted text. */
    private static String ip(int a) {
        return (a & 0xff) + "." + ((a >> 8) & 0xff) + "." + ((a >> 16) & 0xff) + "." + ((a >> 24) & 0xff);
    }
}
