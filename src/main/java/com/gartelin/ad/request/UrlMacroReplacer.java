package com.gartelin.ad.request;

import android.content.Context;

import com.gartelin.ad.utils.AppUtils;

/**
 * 宏替换器
 */
public class UrlMacroReplacer {

    /**
     * 替换url中的__APP__宏
     *
     * @param url     原始url
     * @param context Context
     * @return 替换__APP__宏后的url
     */
    public static String replaceAppMacro(Context context, String url) {
        String app = AppUtils.getAppId(context);

        // Both arguments are regex strings, so a "$" or "\" in the app id is interpreted rather
        // than copied literally.
        return url.replaceAll("__APP__", app);
    }

}
