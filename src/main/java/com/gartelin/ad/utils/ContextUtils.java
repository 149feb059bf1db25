/*
 * Values tied to the install: a user id kept in private shared preferences, the app's version
 * name, and a channel read from manifest meta-data.
 */
package com.gartelin.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 安装与应用信息
 */
public class ContextUtils {
    private static final String PREFS = "gartelin_ad";
    private static final String KEY_USER_ID = "user_id";
    /** 接入方在 manifest meta-data 中声明渠道所用的名字 */
    private static final String META_CHANNEL = "CHANNEL";

    /** 每次安装生成一次并保存的用户 id */
    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_USER_ID, null);
        // The first call generates and stores a UUID; later calls read it back, so the id stays
        // the same until the app's data is cleared.
        if (id == null) {
            id = AppUtils.generateId();
            prefs.edit().putString(KEY_USER_ID, id).apply();
        }
        return id;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields the empty string instead of null.
            return "";
        }
    }

    /** 接入方声明的渠道，没有时为空串 */
    public static String getChannel(Context context) {
        Bundle config = AdGlobalConfig.getAdConfig(context);
        // Any value type is accepted: a numeric meta-data value 3 becomes "3" through
        // String.valueOf.
        Object channel = config == null ? null : config.get(META_CHANNEL);
        return channel == null ? "" : String.valueOf(channel);
    }
}
