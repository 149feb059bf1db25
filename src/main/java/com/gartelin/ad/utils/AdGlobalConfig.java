/*
 * Process-wide settings kept in mutable static fields, plus helpers that read the host's manifest
 * meta-data and decode images shipped on the class path.
 */
package com.gartelin.ad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * SDK 全局配置
 */
public class AdGlobalConfig {
    /**
     * userAgent and pkgName have no defaults and stay null until assigned.
     */
    public static String userAgent;
    public static String pkgName;
    /** 广告服务器地址，以 / 结尾 */
    public static String adServerUrl = "https://adserver.example/";

    /**
     * @return 接入方在 manifest 的 application 中声明的 meta-data，没有时为 null
     */
    public static Bundle getAdConfig(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 读取 jar 中随 SDK 提供的图片
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        // The leading slash resolves the name from the class-path root rather than from this
        // class's package; a missing file gives null.
        InputStream in = AdGlobalConfig.class.getResourceAsStream("/" + fileName);
        if (in == null) {
            return null;
        }
        try {
            // decodeStream returns null for data it cannot decode, and the finally block closes
            // the stream in every case.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
