/*
 * Static helpers for a random id, the app label and package, and the device's first non-loopback
 * IPv4 address.
 */
package com.gartelin.ad.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * 应用与设备工具
 */
public class AppUtils {

    /** 新的唯一请求 id */
    public static String generateId() {
        // Uses a random UUID, so each call returns a new value.
        return UUID.randomUUID().toString();
    }

    /** 应用名称 */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 应用 id，即包名 */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * @return 设备的 IPv4 地址（非回环），没有时为 null
     */
    public static String getIpAddress() {
        try {
            // Returns the first match in interface enumeration order; IPv6 and loopback addresses
            // are skipped, so a device with only those gives null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A socket error ends in null, the same as finding no address.
            e.printStackTrace();
        }
        return null;
    }
}
