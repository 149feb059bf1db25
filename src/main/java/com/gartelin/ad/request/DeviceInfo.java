/*
 * Collects device and network properties into a DeviceBean for ad requests. Screen size, Android
 * ID and IMEI are kept in static fields after the first successful lookup, so later calls skip the
 * system services; an IMEI that came back empty is looked up again each time. Identifiers that
 * need a runtime permission fall back to an empty or fixed default value when that permission is
 * missing.
 */
package com.gartelin.ad.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.gartelin.ad.model.bid.request.DeviceBean;
import com.gartelin.ad.utils.AdGlobalConfig;
import com.gartelin.ad.utils.AppUtils;
import com.gartelin.ad.utils.Md5Encoder;
import com.gartelin.ad.utils.NetworkUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Build设备信息类
 */
public class DeviceInfo {

    /**
     * Static caches shared by all callers; 0, null or empty means the value has not been read yet.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static String androidId = null;
    private static String imei = null;

    /**
     * 获取DeviceBean
     */
    public static DeviceBean createDeviceBean(Context context) {
        DeviceBean bean = new DeviceBean();
        // Cleared here and filled at the end from AppUtils.getIpAddress.
        bean.ip = null;
        bean.devicetype = 3;
        bean.model = Build.MODEL;
        bean.make = Build.MANUFACTURER;
        bean.os = "Android";
        bean.osv = Build.VERSION.RELEASE;
        // Screen sizes come from the default display on the first call and then stay cached, so a
        // later rotation is not reflected.
        bean.h = getScreenHeight(context);
        bean.w = getScreenWidth(context);

        bean.connectiontype = NetworkUtils.getConnectionType(context);
        bean.aidplain = getAndroidId(context);
        bean.imeimd5 = getImeiMd5(context);
        // getImei returns an empty string rather than null when no ID is available.
        bean.imeiplain = getImei(context).toUpperCase();
        bean.carrier = 1;
        bean.macplain = getMacAddress(context);
        bean.ua = AdGlobalConfig.userAgent;
        bean.ip = AppUtils.getIpAddress();

        return bean;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // 0 marks an unread value, so a display that reports 0 is queried again on every call.
        if (screenHeight == 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            screenHeight = display.getHeight();
        }

        return screenHeight;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
        }

        return screenWidth;
    }

    /**
     * 设备默认广告宽度，即屏幕宽度
     */
    public static int getDefaultAdWidth(Context context) {
        return getScreenWidth(context);
    }

    /**
     * 设备默认广告高度，即屏幕高度
     */
    public static int getDefaultAdHeight(Context context) {
        return getScreenHeight(context);
    }

    /**
     * 获取Android ID
     */
    public static String getAndroidId(Context context) {
        // Cached only once non-empty, so a null or empty ID is fetched again on the next call.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    /**
     * 获取国际移动设备ID，需要READ_PHONE_STATE权限，无权限或设备没有ID时为空串
     */
    public static String getImei(Context context) {
        // An empty cached value triggers a new lookup, so a permission granted later takes effect
        // on the next call.
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                imei = telephonyManager.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
            } else {
                imei = "";
            }
        }

        return imei;
    }

    /**
     * 获取国际移动设备ID的Md5值
     */
    public static String getImeiMd5(Context context) {
        // Hashes whatever getImei returns, including the empty string when no IMEI is available.
        Md5Encoder md5Encoder = new Md5Encoder();
        return md5Encoder.encode(getImei(context)).toUpperCase();
    }

    /**
     * 判断是否有指定权限
     */
    public static boolean hasPermission(Context context, String permission) {
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permission, context.getPackageName());
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress(Context context) {
        // Fixed fallback, returned whenever the address cannot be read.
        String mac = "02:00:00:00:00:00";
        // From API 23 onward the address is read from the network interfaces, and both location
        // permissions are required; without them the fallback is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //适配安卓6.0
            if (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                try {
                    // Replaces the fallback with the result of getWlanMacAddress, which is null
                    // when no wlan0 address is found.
                    mac = getWlanMacAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                mac = wifiManager.getConnectionInfo().getMacAddress();
                if (mac == null) {
                    mac = "02:00:00:00:00:00";
                }
            }
        }

        return mac;
    }

    /**
     * 获取无线局域网的Mac地址
     */
    public static String getWlanMacAddress() throws SocketException {
        // Walks every interface and formats each hardware address, but keeps only the one named
        // exactly wlan0; returns null if there is none.
        String result = null;

        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            //获取硬件地址
            byte[] bytes = ni.getHardwareAddress();

            if (bytes != null && bytes.length != 0) {
                StringBuilder builder = new StringBuilder();
                for (byte bt : bytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, and a byte of -1
                    // prints as FF, so {0x0A, -1} builds "0A:FF:" before the trailing colon is
                    // removed.
                    builder.append(String.format("%02X:", bt));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                String address = builder.toString();
                if (ni.getName().equals("wlan0")) {
                    result = address;
                }
            }
        }

        return result;
    }
}
